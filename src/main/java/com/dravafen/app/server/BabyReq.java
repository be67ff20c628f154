/*
 * Loads the baby's event timeline and sleep summary from the server with Volley string requests.
 * Responses are parsed into a shared event list and a reused BabySleepInfo. Completion is reported
 * on the EventBus tags "refresh_latest_event" and "refresh_sleep_info". Every request adds a
 * Bearer header carrying the access token held by the AccountReq that the RequestManager supplies
 * at construction. pullAllActivitiesAndLastEvents joins two requests through a caller-owned
 * counter, and success or failure is posted when the counter reaches zero.
 */
package com.dravafen.app.server;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.baby.BabySleepInfo;
import com.dravafen.app.model.baby.BabyTag;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class BabyReq {

	private RequestManager mRequestManager;
	/**
	 * This list is the same instance returned by both getters, so callers holding it see the
	 * clears, appends and demo replacement made here.
	 */
	private ArrayList<com.dravafen.app.model.DravaFenData> mDravaFenDatas = new ArrayList<com.dravafen.app.model.DravaFenData>();
	private BabySleepInfo mBabySleepInfo = new BabySleepInfo();
	/**
	 * After each parse this holds the from or start_time of the last array element read, whatever
	 * that element's status type.
	 */
	private String fromtime = null;
	/**
	 * Read once in the constructor, so the RequestManager must already hold its AccountReq when
	 * BabyReq is built.
	 */
	private final AccountReq mAccountReq;

	protected BabyReq(RequestManager rm) {
		mRequestManager = rm;
		mAccountReq = mRequestManager.getmAccountReq();

	}

	public BabySleepInfo getmBabySleepInfo() {
		return mBabySleepInfo;
	}

	public ArrayList<DravaFenData> getmDravaFenDatas() {
		return mDravaFenDatas;
	}

	/**
	 * Replaces the contents of the shared list with one sample entry, so an earlier server result
	 * is lost.
	 */
	public ArrayList<DravaFenData> getmDemoDravaFenDatas() {
		mDravaFenDatas.clear();
		mDravaFenDatas.add(getData());
		return mDravaFenDatas;
	}

	/**
	 * Builds a fixed sample sleep entry. The three part durations use the smaller white style, and
	 * the total is built from the values those calls return, in the large black style.
	 */
	private DravaFenData getData() {
		int paint1 = 0, paint2 = 0, paint3 = 0;
		Resources res = DravaFenApplication.INSTANCE.getResources();
		paint1 = res.getColor(R.color.black);
		paint2 = res.getDimensionPixelSize(R.dimen.font_large);
		paint3 = res.getColor(R.color.sense_white1);
		int paint4 = res.getDimensionPixelSize(R.dimen.font_normal);
		DravaFenData u = new DravaFenData();
		u.status_type_id = R.drawable.ic_sleep;
		u.status_type = 8;

		u.status_time = "2015-09-05 21:46:14";
		u.from = "2015-09-05 21:46:14";
		u.to = "2015-09-06 08:28:26";

		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
		int m1 = SpannableResources.getSpecialTimeDigitIgnoreSeconds(mSpannableStringBuilder, 8699, paint3, paint4,
				false);
		u.desc_left = res.getString(R.string.deep_sleep);
		u.value_left = mSpannableStringBuilder;
		mSpannableStringBuilder = new SpannableStringBuilder();
		int m2 = SpannableResources.getSpecialTimeDigitIgnoreSeconds(mSpannableStringBuilder, 27137, paint3, paint4,
				false);
		u.desc_center = res.getString(R.string.shallow_sleep);
		u.value_center = mSpannableStringBuilder;
		mSpannableStringBuilder = new SpannableStringBuilder();
		int m3 = SpannableResources.getSpecialTimeDigitIgnoreSeconds(mSpannableStringBuilder, 2696, paint3, paint4,
				false);
		u.desc_right = res.getString(R.string.th_get_up);
		u.value_right = mSpannableStringBuilder;
		mSpannableStringBuilder = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(mSpannableStringBuilder, (m1 + m2 + m3) * 60, paint1,
				paint2, false);

		u.desc_duration = mSpannableStringBuilder;
		u.desc_status = res.getString(R.string.status_type_sleep);
		// desc_from becomes the start and stop times as "HH:mm-HH:mm". A ParseException leaves
		// desc_from unset.
		if (u.from != null && u.to != null) {
			SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date startDate;
			Date stopDate;
			try {
				startDate = dfDateFormat.parse(u.from);
				stopDate = dfDateFormat.parse(u.to);
				u.desc_from = sdf.format(startDate) + "-" + sdf.format(stopDate);
			} catch (ParseException e) {

			}

		}
		return u;
	}

	/**
	 * With no network, Error is posted and a toast is shown, and no request is made. A null
	 * currentTime uses the current time in the SDF2 format. On failure only reportError runs and
	 * nothing is posted on "refresh_latest_event". isAdd is passed through so that paging appends
	 * rather than replaces.
	 */
	public void get_latest_events(final String currentTime, final boolean isAdd) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(BabyTag.ServerStatus.Error, "refresh_latest_event");
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		String url = null;
		if (currentTime == null) {
			String time = TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF2, true);
			try {
				// The time is URL-encoded because it is sent as a query value. If the encoding
				// fails, url stays null.
				url = "https://m.vendor.example/api/baby/get-events?status_time=" + URLEncoder.encode(time, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {

			try {
				url = "https://m.vendor.example/api/baby/get-events?status_time="
						+ URLEncoder.encode(currentTime, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		StringRequest babyevents = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parse_latest_events(response, isAdd);

				EventBus.getDefault().post(BabyTag.ServerStatus.Success, "refresh_latest_event");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Authorization", "Bearer " + mAccountReq.getmAcceessToken());
				return map;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(babyevents, getClass().getName());
	}

	/**
	 * The caller owns RequestNum and must set it to the number of requests still outstanding,
	 * which is two here. Each response or error decrements it, and only the callback that reaches
	 * zero posts the final state. For example, starting at 2, sleep info succeeding leaves 1, and
	 * events failing leaves 0 and posts Error.
	 */
	public void pullAllActivitiesAndLastEvents(final String currentTime, final AtomicInteger RequestNum) {
		if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
			EventBus.getDefault().post(BabyTag.ServerStatus.Error, "refresh_latest_event");
			ToastUtil.showCenter(R.string.check_network);
			return;
		}
		String url = null;
		if (currentTime == null) {
			TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(), TimeZoneUtils.DravaFenDateFormate.SDF1, true);
			String time = TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(),
					TimeZoneUtils.DravaFenDateFormate.SDF2, true);
			try {
				url = "https://m.vendor.example/api/baby/get-events?status_time=" + URLEncoder.encode(time, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {

			try {
				url = "https://m.vendor.example/api/baby/get-events?status_time="
						+ URLEncoder.encode(currentTime, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The sleep summary request takes no time parameter, unlike the events request.
		String sleepinfourl = "https://m.vendor.example/api/baby/get-comm-stat";
		StringRequest babysleepinfo = new StringRequest(sleepinfourl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parse_sleep_info(response);
				if (RequestNum.decrementAndGet() == 0) {
					EventBus.getDefault().post(BabyTag.ServerStatus.Success, "refresh_latest_event");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
				if (RequestNum.decrementAndGet() == 0) {
					EventBus.getDefault().post(BabyTag.ServerStatus.Error, "refresh_latest_event");
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Authorization", "Bearer " + mAccountReq.getmAcceessToken());
				return map;
			}
		};
		StringRequest babyevents = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Always replaces the list, since this combined refresh never pages.
				parse_latest_events(response, false);

				EventBus.getDefault().post(BabyTag.ServerStatus.Success, "refresh_latest_event");
				if (RequestNum.decrementAndGet() == 0) {
					EventBus.getDefault().post(BabyTag.ServerStatus.Success, "refresh_latest_event");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
				if (RequestNum.decrementAndGet() == 0) {
					EventBus.getDefault().post(BabyTag.ServerStatus.Error, "refresh_latest_event");
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Authorization", "Bearer " + mAccountReq.getmAcceessToken());
				return map;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(babysleepinfo, getClass().getName());
		DravaFenApplication.INSTANCE.addToRequestQueue(babyevents, getClass().getName());
	}

	/**
	 * Null results from the parsers are dropped here.
	 */
	private void addDravaFenData(DravaFenData data) {
		if (data != null) {
			// Relies on DravaFenData.equals to skip duplicates when appending pages.
			if (mDravaFenDatas.indexOf(data) == -1) {
				mDravaFenDatas.add(data);
			}
		}
	}

	/**
	 * When isAdd is false the list is cleared first; when true, new events are appended. An empty
	 * page with isAdd posts NoMoreData, then parses nothing. Only status types 8 and 6 become
	 * entries, and others are skipped. A JSONException stops the loop and keeps the items already
	 * added.
	 */
	private void parse_latest_events(String json, boolean isAdd) {
		if (isAdd) {
			if (json == null || json.equalsIgnoreCase("[]")) {
				EventBus.getDefault().post(BabyTag.ServerStatus.NoMoreData, "refresh_latest_event");
			}
		}
		if (!isAdd) {
			mDravaFenDatas.clear();
		}
		try {
			JSONArray ary2 = new JSONArray(json);
			if (ary2.length() > 0) {
				for (int i = 0; i < ary2.length(); i++) {
					JSONObject ep = ary2.getJSONObject(i);
					int status_type = ep.getInt("status_type");
					if (ep.has("from")) {
						fromtime = ep.getString("from");
					} else {
						fromtime = ep.getString("start_time");
					}
					// 8: sleep, 6: motion
					if (status_type == 8) {
						addDravaFenData(DravaFenData.parseBabySleep(ep));
					} else if (status_type == 6) {
						addDravaFenData(DravaFenData.parseBabyMotion(ep));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The info is cleared first, so an empty "[]" response leaves it empty and posts NoMoreData.
	 * Sleep time is compared with the profile's standard. When there is no account it is compared
	 * with 18. With an account but no baby profile, sleep time stays cleared. A missing key throws
	 * a JSONException, which is swallowed, so the info is left partly filled and no event is
	 * posted.
	 */
	private void parse_sleep_info(String json) {
		mBabySleepInfo.clear();
		if (json == null || json.equalsIgnoreCase("[]")) {
			EventBus.getDefault().post(BabyTag.ServerStatus.NoMoreData, "refresh_sleep_info");
		} else {
			try {
				JSONObject dt = new JSONObject(json);
				Account mAccount = mAccountReq.getAccount();
				mBabySleepInfo.setActivity_time(dt.getInt("active_time"));
				if (mAccount != null) {
					ProfileForBaby babyprofile = mAccount.getmProfileForBaby();
					if (babyprofile != null) {
						mBabySleepInfo.setSleep_time(dt.getInt("sleep_time"), babyprofile.getStandardSleepTime());
					}
				} else {
					mBabySleepInfo.setSleep_time(dt.getInt("sleep_time"), 18);
				}
				mBabySleepInfo.setSleep_posture(dt.getInt("max_posture"));
				EventBus.getDefault().post(BabyTag.ServerStatus.Success, "refresh_sleep_info");
			} catch (JSONException e) {

			}
		}
	}

	public String getFromtime() {
		return fromtime;
	}
}
