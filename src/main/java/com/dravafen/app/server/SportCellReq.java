/*
 * Fetches one day's activity records, sums calories per activity type and spreads them over
 * 20-minute buckets for a daily chart with a scaled Y axis. get_sport_stat_detail sends an
 * authorized Volley GET. Its listener clears the per-type sums, parse_sport_info refills
 * mSportDetailPackages and mSumSparseArray, and the SportDetailData observer is told of success or
 * failure for mCurPos. computeSportDetail must run after a successful parse, since it rebuilds the
 * buckets from the parsed packages and derives mMaxCal and mAxisY from them.
 */
package com.dravafen.app.server;

import android.util.SparseArray;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.SportDetailData;
import com.dravafen.app.model.SportDetailPackage;
import com.dravafen.app.model.SportIntervalInfo;
import com.dravafen.app.model.SportTypeSum;
import com.dravafen.app.util.TimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SportCellReq {
	/**
	 * These are fixed tick labels; nothing here computes them from the bucket range.
	 */
	public static final String[] mAxisX = new String[] { "06:30", "09:30",
			"12:30", "15:30", "18:30", "21:30" };

	/**
	 * Bucket width is in seconds (20 minutes), so the 06:00 to 22:00 window holds 16 * 3600 / 1200
	 * = 48 buckets.
	 */
	private final static int TimeInterval = 20 * 60;
	private final static int STARTH = 6;
	private final static int ENDH = 22;

	private final static int STARTM = 0;
	private final static int ENDM = 0;

	/**
	 * Window bounds are in seconds since the epoch and are set by getTimeInterval.
	 */
	private long mStartTime;
	private long mEndTime;

	private List<SportDetailPackage> mSportDetailPackages = new ArrayList<SportDetailPackage>();
	private List<SportIntervalInfo> mSportIntervalInfo = new ArrayList<SportIntervalInfo>();

	/**
	 * Holds the calorie total per activity type, keyed by each package's mType.
	 */
	private SparseArray<SportTypeSum> mSumSparseArray = new SparseArray<SportTypeSum>();

	/**
	 * Five Y-axis ticks run from 0 to mMaxCal in four equal steps.
	 */
	private int[] mAxisY = new int[5];
	private final SportDetailData mSportDetailData;
	private int mCurPos;

	private final RequestManager mRequestManager;

	public SportCellReq(RequestManager requestManager, SportDetailData sdd,
			int curpos) {
		mSportDetailData = sdd;
		mCurPos = curpos;
		mRequestManager = requestManager;
	}

	public int[] getmAxisY() {
		return mAxisY;
	}

	public SparseArray<SportTypeSum> getmSumSparseArray() {
		return mSumSparseArray;
	}

	public List<SportIntervalInfo> getmSportIntervalInfo() {
		return mSportIntervalInfo;
	}

	public void computeSportDetail() {
		// Rebuilding the buckets first resets their calories, so calling this twice does not
		// double the totals.
		getTimeInterval();
		for (SportDetailPackage sdp : mSportDetailPackages) {
			fillTimeInterval(sdp);
		}
		// mMaxCalorie is reset only by a non-empty parse, so the peak is the largest bucket seen
		// since then.
		for (SportIntervalInfo sii : mSportIntervalInfo) {
			if (mMaxCalorie < sii.mCalories)
				mMaxCalorie = sii.mCalories;
		}

		// Rounds up past the peak to the next hundred: a peak of 237.5 gives 300, exactly 200 also
		// gives 300, and 0 gives 100. With 300, aver is 75 and the ticks are 0, 75, 150, 225, 300.
		mMaxCal = ((int) (mMaxCalorie / 100) + 1) * 100;
		int aver = mMaxCal / 4;
		for (int i = 0; i < 5; ++i) {
			mAxisY[i] = aver * i;
		}
	}

	private double mMaxCalorie;

	public int getmMaxCal() {
		return mMaxCal;
	}

	private int mMaxCal;

	private void fillTimeInterval(SportDetailPackage package1) {
		// The start time must be in seconds, the same unit as the window; records outside the
		// window are dropped.
		long longTime = package1.getmLongStartTime();
		if (longTime < mStartTime || longTime > mEndTime)
			return;
		// A record at 07:05 is 3900 s after 06:00, giving bucket 3, which covers 07:00 to 07:20.
		int interval = (int) ((longTime - mStartTime) / TimeInterval);
		// A record at exactly mEndTime maps to index 48, one past the last bucket, and is skipped
		// here.
		if (interval < mSportIntervalInfo.size()) {
			mSportIntervalInfo.get(interval).mCalories += package1.mCalorie;
		}
	}

	private void getTimeInterval() {
		mSportIntervalInfo.clear();
		String ymd = TimeZoneUtils.getlastdayTime(Integer.MAX_VALUE - 1 - mCurPos,
				TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		// The day start from TimeZoneUtils is divided by 1000, treating it as milliseconds, before
		// the hour offset in seconds is added.
		mStartTime = (TimeZoneUtils.getLongTimeByString(ymd, TimeZoneUtils.DravaFenDateFormate.SDF1, true) / 1000)
				+ STARTH * 3600 + STARTM * 60;
		mEndTime = (TimeZoneUtils.getLongTimeByString(ymd, TimeZoneUtils.DravaFenDateFormate.SDF1, true) / 1000)
				+ ENDH * 3600 + ENDM * 60;
		long time = mStartTime;
		// Sixteen hours divide evenly by 20 minutes, so the last bucket ends exactly at mEndTime.
		while (time < mEndTime) {
			com.dravafen.app.model.SportIntervalInfo sportIntervalInfo = new SportIntervalInfo();
			sportIntervalInfo.mFrom = time;
			time += TimeInterval;
			sportIntervalInfo.mTo = time;
			mSportIntervalInfo.add(sportIntervalInfo);
		}
	}

	public void get_sport_stat_detail() {
		// The list is created with the object and never set to null, so this sends a success
		// notice on every call, before the new request is queued.
		if (mSportDetailPackages != null) {
			mSportDetailData.notifyObserverSuccees(mCurPos);
		}

		String url = "https://m.wearapp.example/api/biz/get-comm-stat-with-more?ymd="
				+ TimeZoneUtils.getlastdayTime(Integer.MAX_VALUE - 1 - mCurPos,
						TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Sums are cleared before parsing, so the totals come only from this response.
				mSumSparseArray.clear();
				if (parse_sport_info(response))
					mSportDetailData.notifyObserverSuccees(mCurPos);
				else
					mSportDetailData.notifyObserverError(mCurPos, 1,
							"parse json error!");
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
				mSportDetailData
						.notifyObserverError(mCurPos, 0, "Server Error!");
			}
		};
		StringRequest stringReq = new StringRequest(url, listener,
				errorlistener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "
						+ mRequestManager.getmAccountReq().getmAcceessToken());

				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(stringReq,
				this.getClass().getName());
	}

	private boolean parse_sport_info(String response) {
		SportDetailPackage sportDetailPackage;
		mSportDetailPackages.clear();
		// For a null or "[]" body the observer is notified here. The listener then sends its own
		// parse error as well, so two error notices arrive.
		if (response != null && !response.equals("[]")) {
			try {
				JSONArray jsonRoot = new JSONArray(response);
				// An empty array written other than "[]", such as with spaces, reaches this check
				// and returns false without the extra notice.
				if (jsonRoot.length() > 0) {

					mMaxCalorie = 0;
					for (int i = 0; i < jsonRoot.length(); i++) {
						sportDetailPackage = SportDetailPackage
								.parseJsonObject(jsonRoot.getJSONObject(i));
						mSportDetailPackages.add(sportDetailPackage);
						SportTypeSum sportTypeSum = mSumSparseArray
								.get(sportDetailPackage.mType);
						// The first record of a type creates its sum starting at that record's
						// calories; later records of that type add to it.
						if (sportTypeSum == null) {
							sportTypeSum = new SportTypeSum();
							sportTypeSum.type = sportDetailPackage.mType;
							sportTypeSum.mSum = 0;
							sportTypeSum.mSum += sportDetailPackage.mCalorie;
							mSumSparseArray.append(sportDetailPackage.mType,
									sportTypeSum);
						} else {
							sportTypeSum.mSum += sportDetailPackage.mCalorie;
						}
					}
					return true;
				}
			} catch (JSONException e) {
				// A malformed element leaves the packages and sums added before it in place.
				e.printStackTrace();
			}
		} else {
			mSportDetailData.notifyObserverError(mCurPos, 1,
					"response is null!");
		}
		return false;
	}

}
