/*
 * Fetches one day's sitting-posture statistics for the list position mCurPos, keeps the parsed
 * counts in mSitPostureInfo and turns them into a single three-column display row in mArrayList.
 * get_sit_stat sends an authorized Volley GET. Its listener runs parse_sit_info and then reports
 * success or failure to the shared SitDetailData observer, keyed by mCurPos so the observer knows
 * which cell changed. Callers read the results through the two getters after a success notice.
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
import com.dravafen.app.model.SitDetailData;
import com.dravafen.app.model.SitPostureInfo;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SitCellReq {
	/**
	 * Holds at most one row after a successful parse, with keys leftshow/leftinfo,
	 * centershow/centerinfo and rightshow/rightinfo, each label paired with its styled value.
	 */
	private ArrayList<Map<String, Object>> mArrayList = new ArrayList<Map<String, Object>>();
	private final SitDetailData mSitDetailData;

	private SitPostureInfo mSitPostureInfo;
	/**
	 * The day sent to the server is derived from this position as Integer.MAX_VALUE - 1 - mCurPos.
	 */
	private int mCurPos;
	private final RequestManager mRequestManager;

	public SitCellReq(RequestManager requestManager, SitDetailData sdd,
			int curpos) {
		mSitDetailData = sdd;
		mCurPos = curpos;
		mRequestManager = requestManager;
	}

	public SitPostureInfo getmSitPostureInfo() {
		return mSitPostureInfo;
	}

	public ArrayList<Map<String, Object>> getListData() {
		return mArrayList;
	}

	public void get_sit_stat() {
		// When an earlier fetch already filled the info, the observer is notified at once so the
		// cell can show the held values while a fresh request runs.
		if (mSitPostureInfo != null) {
			mSitDetailData.notifyObserverSuccees(mCurPos);
		}

		String url = "https://m.wearapp.example/api/biz/get-posture-stat?ymd="
				+ TimeZoneUtils.getlastdayTime(Integer.MAX_VALUE - 1 - mCurPos,
						TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// Error code 1 marks an unparseable body; code 0 below marks a network or server
				// failure.
				if (parse_sit_info(response))
					mSitDetailData.notifyObserverSuccees(mCurPos);
				else
					mSitDetailData.notifyObserverError(mCurPos, 1,
							"parse json error!");

			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
				mSitDetailData.notifyObserverError(mCurPos, 0, "Server Error!");
			}
		};
		StringRequest stringReq = new StringRequest(url, listener,
				errorlistener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + mRequestManager.getmAccountReq().getmAcceessToken());

				return headers;
			}
		};

		// The class name is the queue tag, shared by every request from this class.
		DravaFenApplication.INSTANCE.addToRequestQueue(stringReq,
				this.getClass().getName());

	}

	private boolean parse_sit_info(String response) {
		try {
			if (response != null) {
				// A null body skips this block and falls through to return false, the same result
				// as a JSON error.
				JSONObject jsonRoot = new JSONObject(response);
				mSitPostureInfo = new SitPostureInfo();
				mSitPostureInfo.sitok = jsonRoot.getInt("ok");
				mSitPostureInfo.sitnotok = jsonRoot.getInt("ng");
				mSitPostureInfo.sittotal = jsonRoot.getInt("total");
				// The list is cleared only after all three counts have parsed, so a missing key
				// leaves the previous row in place.
				mArrayList.clear();
				Map<String, Object> map;
				SpannableStringBuilder sb;
				Resources resource = DravaFenApplication.INSTANCE.getResources();
				int normalcolor = DravaFenApplication.INSTANCE.getResources()
						.getColor(R.color.black);
				int txtSize = DravaFenApplication.INSTANCE.getResources()
						.getDimensionPixelSize(R.dimen.font_small);
				// Digits are drawn at 1.4 times the small font, truncated; a 20 px font gives 28
				// px.
				int digitsize = (int) (txtSize * 1.4);
				// 上面的数字信息
				map = new HashMap<String, Object>();

				map.put("leftshow", resource.getString(R.string.day_sitok_time));
				sb = new SpannableStringBuilder();
				// Each value is formatted as a time with seconds dropped, in the normal black
				// colour.
				SpannableResources.getSpecialTimeDigitIgnoreSeconds(sb,
						mSitPostureInfo.sitok, normalcolor, digitsize, false);
				map.put("leftinfo", sb);
				
				map.put("centershow", resource
						.getString(R.string.day_sit_time));
				sb = new SpannableStringBuilder();
				SpannableResources.getSpecialTimeDigitIgnoreSeconds(sb,
						mSitPostureInfo.sittotal, normalcolor, digitsize, false);
				map.put("centerinfo", sb);
				

				map.put("rightshow", resource.getString(R.string.up_number));
				sb = new SpannableStringBuilder();
				SpannableResources.getSpecialTimeDigitIgnoreSeconds(sb,
						mSitPostureInfo.sitnotok, normalcolor, digitsize, false);
				map.put("rightinfo", sb);

				mArrayList.add(map);
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
}
