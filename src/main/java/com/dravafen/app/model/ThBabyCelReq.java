/*
 * Turns one server response into pixel-space chart data for one cell, keyed by a position in a
 * ThBabyDetailData. get_sleep_stat_with_more queues an authorised GET request. Its listener calls
 * parseJson, which refills the raw samples and the posture totals and tells the owner's observers
 * whether it succeeded. After that, computeThAxisPoints and computeSleep scale the samples into
 * points, limit lines and segments for a view of a given size. Both read mStart and mEnd, so they
 * need a successful parse first; the getters return the live lists, not copies.
 */
package com.dravafen.app.model;

import android.content.res.Resources;
import android.graphics.PointF;
import android.text.SpannableStringBuilder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.TimeZoneUtils.DravaFenDateFormate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThBabyCelReq {

	/**
	 * Window bounds taken from the response's "from" and "to" fields, in the SDF2 format; every x
	 * position is measured from mStart across to mEnd.
	 */
	private String mStart;
	private String mEnd;
	/**
	 * Earliest and latest "th" record times in milliseconds, found while parsing.
	 */
	private long mRealStart;
	private long mRealEnd;

	/**
	 * Screen points, rebuilt by computeThAxisPoints: x is pixels from the window start and y is
	 * pixels from the top of the view.
	 */
	private ArrayList<PointF> mPointsTemp = new ArrayList<PointF>();
	private ArrayList<PointF> mPointsHumidity = new ArrayList<PointF>();

	private ArrayList<SleepData> mSleepDatas = new ArrayList<SleepData>();
	private ArrayList<TemperatureHumidity> mTemperatureHumidities = new ArrayList<TemperatureHumidity>();

	/**
	 * Run-length segments built by computeSleep, one list for sleep type and one for posture type,
	 * each with a start pixel, a pixel width and the run's type.
	 */
	private ArrayList<TimeWidthSeg> mSleepPoses = new ArrayList<TimeWidthSeg>();
	private ArrayList<TimeWidthSeg> mSleepPosturePoses = new ArrayList<TimeWidthSeg>();

	/**
	 * Two rows for a two-column table, each map holding the keys leftshow, leftinfo, rightshow and
	 * rightinfo.
	 */
	private ArrayList<Map<String, Object>> mArrayListPosture = new ArrayList<Map<String, Object>>();

	/**
	 * Lowest and highest temperature seen in the last parsed "th" array; they set the vertical
	 * axis range.
	 */
	private double mLowTemp = 0;
	private double mHighTemp = 0;

	/**
	 * Pixel y of the two limit lines; a temperature limit outside the axis range is stored as -1.
	 */
	private int[] mTempVirtual = new int[2];
	private int[] mHumidityVirtual = new int[2];

	/**
	 * Key under which the owner stores this cell; every notification carries it back to observers.
	 */
	private int mCurSeletPos = 0;

	private final RequestManager mRequestManager;

	public int getmCurSeletPos() {
		return mCurSeletPos;
	}

	public int[] getmTempVirtual() {
		return mTempVirtual;
	}

	public int[] getmHumidityVirtual() {
		return mHumidityVirtual;
	}

	public double getmLowTemp() {
		return mLowTemp;
	}

	public double getmHighTemp() {
		return mHighTemp;
	}

	public ArrayList<Map<String, Object>> getmArrayListPosture() {
		return mArrayListPosture;
	}

	public String getmStart() {
		return mStart;
	}

	public String getmEnd() {
		return mEnd;
	}

	/**
	 * Reformats mStart from SDF2 to the SDHM local display format.
	 */
	public String getShowStart() {
		return TimeZoneUtils.convertDateFormateLocal1(mStart,
				DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}

	public String getShowEnd() {
		return TimeZoneUtils.convertDateFormateLocal1(mEnd,
				DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}

	public ArrayList<SleepData> getmSleepDatas() {
		return mSleepDatas;
	}

	public ArrayList<TemperatureHumidity> getmTemperatureHumidities() {
		return mTemperatureHumidities;
	}

	public ArrayList<TimeWidthSeg> getmSleepPoses() {
		return mSleepPoses;
	}

	public ArrayList<TimeWidthSeg> getmSleepPosturePoses() {
		return mSleepPosturePoses;
	}

	public ArrayList<PointF> getmPointsTemp() {
		return mPointsTemp;
	}

	public ArrayList<PointF> getmPointsHumidity() {
		return mPointsHumidity;
	}

	/**
	 * Owner whose observers hear about success or failure.
	 */
	private final ThBabyDetailData mThDetailData;
	/**
	 * Posture durations read from "posture_stat"; computeSleep labels index 3 right side, 0 on
	 * back, 2 left side and 1 on stomach.
	 */
	private long[] mPostureStat = new long[4];

	public ThBabyCelReq(final RequestManager requestmanager, ThBabyDetailData thData, int curPos) {
		mThDetailData = thData;
		mCurSeletPos = curPos;
		mRequestManager = requestmanager;
	}

	public void computeThAxisPoints(int viewWidth, int viewHegiht) {

		// Times drop to whole seconds as int, so x positions have one-second resolution.
		int starttime = (int) (TimeZoneUtils.getLongTimeByString(mStart,
				DravaFenDateFormate.SDF2, false) / 1000);
		int endtime = (int) (TimeZoneUtils.getLongTimeByString(mEnd,
				DravaFenDateFormate.SDF2, false) / 1000);

		int tempSpan = endtime - starttime;

		// The axis runs from the rounded-down low to the rounded-up high; temperatures 31.2 to
		// 33.7 give lower 30 and higher 35.
		int higher = getCeil(mHighTemp);
		int lower = getFloor(mLowTemp);

		// With a width of 600 and an 8-hour window (28800 s), each second is about 0.021 px; with
		// a height of 300 and a 30–35 range, each degree is 60 px.
		float widthUnitTemp = viewWidth * 1.0f / tempSpan;
		float heightUnitTemp = viewHegiht * 1.0f / (higher - lower);

		// Limit lines and points are both placed relative to the rounded lower bound. A limit
		// outside the axis range gets -1, which means it is not
		// drawn.
		if (ThDetailData.TempLimit[0] >= lower
				&& ThDetailData.TempLimit[0] <= higher) {
			// With the numbers above, the limit at 32 lands at 300 - 60*2 = 180 and the limit at
			// 34 at 60.
			mTempVirtual[0] = (int) (viewHegiht - heightUnitTemp
					* (ThDetailData.TempLimit[0] - lower));
		} else {
			mTempVirtual[0] = -1;
		}

		if (ThDetailData.TempLimit[1] >= lower
				&& ThDetailData.TempLimit[1] <= higher) {
			mTempVirtual[1] = (int) (viewHegiht - heightUnitTemp
					* (ThDetailData.TempLimit[1] - lower));
		} else {
			mTempVirtual[1] = -1;
		}

		// Humidity limits are ratios of the full height, so 0.5 and 0.6 on a 300 px view give y =
		// 150 and 120.
		mHumidityVirtual[0] = (int) (viewHegiht * (1 - ThDetailData.HumidityLimit[0]));
		mHumidityVirtual[1] = (int) (viewHegiht * (1 - ThDetailData.HumidityLimit[1]));

		// With no samples, the previous points are left as they were.
		if (mTemperatureHumidities != null && mTemperatureHumidities.size() > 0) {
			mPointsTemp.clear();
			mPointsHumidity.clear();

			for (TemperatureHumidity th : mTemperatureHumidities) {
				PointF tempPointF = new PointF();
				long currentSec = TimeZoneUtils.getLongTimeByString(
						th.getRecord_time(), DravaFenDateFormate.SDF2, false);
				int currentSecInt = (int) (currentSec / 1000);

				// A sample 3600 s after the start at 0.021 px per second sits at about x = 75.
				tempPointF.x = (currentSecInt - starttime) * widthUnitTemp;
				tempPointF.y = viewHegiht - (float) (heightUnitTemp
						* (th.getTemperature() - lower));
				mPointsTemp.add(tempPointF);

				PointF tempHumidtyPointF = new PointF();
				tempHumidtyPointF.x = tempPointF.x;
				// Only ratios from 0 to 1 are scaled to the view height; out-of-range ratios take
				// the fixed y of 1 or 0.
				if (th.getHunmidity() > 1) {
					tempHumidtyPointF.y = 1;
				} else if (th.getHunmidity() < 0) {
					tempHumidtyPointF.y = 0;
				} else {
					tempHumidtyPointF.y = (float) (viewHegiht - viewHegiht
							* th.getHunmidity());
				}

				mPointsHumidity.add(tempHumidtyPointF);
			}
		}
	}

	/**
	 * Builds the y-axis labels from the same rounded bounds that computeThAxisPoints uses.
	 */
	public ArrayList<String> getTempList() {

		int higher = getCeil(mHighTemp);
		int lower = getFloor(mLowTemp);
		ArrayList<String> ltemp = new ArrayList<String>();
		if (higher == lower) {
			for (int i = 0; i < 6; i++) {
				ltemp.add(String.valueOf(i) + "℃");
			}
		} else {
			// The step is a fifth of the span in whole degrees: lower 25 and higher 40 give a step
			// of 3 and labels 25, 28, 31, 34, 37, 40.
			int tempSpace = (int) ((higher - lower) / 5);

			for (int i = lower; i <= higher; i += tempSpace) {
				ltemp.add(String.valueOf(i) + "℃");
			}
		}
		return ltemp;
	}

	/**
	 * Fixed labels that match the 0-to-1 humidity scale used for points and limit lines.
	 */
	public ArrayList<String> getHumidityList() {

		ArrayList<String> ltemp = new ArrayList<String>();
		ltemp.add("0%");
		ltemp.add("20%");
		ltemp.add("40%");
		ltemp.add("60%");
		ltemp.add("80%");
		ltemp.add("100%");
		return ltemp;
	}

	/**
	 * Collapses consecutive sleep samples into runs and scales each run to pixels. It then builds
	 * the posture table rows, which are built even when there are no samples.
	 */
	public void computeSleep(int viewWidth, int viewHegiht) {

		mArrayListPosture.clear();

		mSleepPoses.clear();
		mSleepPosturePoses.clear();

		if (mSleepDatas != null && mSleepDatas.size() > 0) {
			SleepData slastdata = mSleepDatas.get(0);

			TimeZoneUtils.getLongTimeByString(
					slastdata.getStart_time(), DravaFenDateFormate.SDF2, false);

			// Segment positions use window bounds in milliseconds, so alltime is the window length
			// in ms.
			long tall = TimeZoneUtils.getLongTimeByString(mStart,
					DravaFenDateFormate.SDF2, true);

			long tend = TimeZoneUtils.getLongTimeByString(mEnd,
					DravaFenDateFormate.SDF2, true);

			long alltime = tend - tall;

			// slastdata opens the current sleep-type run and sTempdata the current posture run;
			// both start at the first sample.
			SleepData sd = slastdata;
			SleepData sTempdata = slastdata;

			for (int i = 1; i < mSleepDatas.size(); i++) {
				sd = mSleepDatas.get(i);
				// A run closes at the first sample whose type differs, and that sample opens the
				// next run.
				if (sd.getSleep_type() != slastdata.getSleep_type()) {
					TimeWidthSeg twd = new TimeWidthSeg();
					long tlast = TimeZoneUtils.getLongTimeByString(
							slastdata.getStart_time(), DravaFenDateFormate.SDF2,
							true);

					long tcur = TimeZoneUtils.getLongTimeByString(
							sd.getStart_time(), DravaFenDateFormate.SDF2, true);
					// Example: a 0–8 h window, a width of 800 and a change at 2 h give startPos 0
					// and width 200 for the first run.
					twd.setStartPos((int) ((tlast - tall) * viewWidth / alltime));

					twd.setWidth((int) ((tcur - tlast) * viewWidth / alltime));
					twd.setType(slastdata.getSleep_type());
					mSleepPoses.add(twd);

					slastdata = sd;
				}

				// Posture runs are tracked separately, so a posture change does not split a
				// sleep-type run.
				if (sd.getPosture_type() != sTempdata.getPosture_type()) {

					TimeWidthSeg twd = new TimeWidthSeg();
					long tlast = TimeZoneUtils.getLongTimeByString(
							sTempdata.getStart_time(), DravaFenDateFormate.SDF2,
							true);

					long tcur = TimeZoneUtils.getLongTimeByString(
							sd.getStart_time(), DravaFenDateFormate.SDF2, true);
					twd.setStartPos((int) ((tlast - tall) * viewWidth / alltime));
					twd.setWidth((int) ((tcur - tlast) * viewWidth / alltime));
					twd.setType(sTempdata.getPosture_type());
					mSleepPosturePoses.add(twd);

					sTempdata = sd;
				}
			}

			// The last open run is closed at tend.
			if (slastdata != null) {
				TimeWidthSeg twd = new TimeWidthSeg();
				long tlast = TimeZoneUtils.getLongTimeByString(
						slastdata.getStart_time(), DravaFenDateFormate.SDF2, true);

				twd.setStartPos((int) ((tlast - tall) * viewWidth / alltime));
				twd.setWidth((int) ((tend - tlast) * viewWidth / alltime));
				twd.setType(slastdata.getSleep_type());
				mSleepPoses.add(twd);
			}

			// The posture run still open after the loop also ends at tend.
			if (sTempdata != null) {
				TimeWidthSeg twd = new TimeWidthSeg();
				long tlast = TimeZoneUtils.getLongTimeByString(
						sTempdata.getStart_time(), DravaFenDateFormate.SDF2, true);

				twd.setStartPos((int) ((tlast - tall) * viewWidth / alltime));
				twd.setWidth((int) ((tend - tlast) * viewWidth / alltime));
				twd.setType(sTempdata.getPosture_type());
				mSleepPosturePoses.add(twd);
			}

		}

		// Values are drawn in black at 1.4 times the font_small size; the durations are cast to
		// int for the formatter.
		Resources resource = DravaFenApplication.INSTANCE.getResources();
		int normalcolor = resource.getColor(R.color.black);
		double middle_text_size = resource
				.getDimensionPixelSize(R.dimen.font_small);
		int mNewSize = (int) (middle_text_size * 1.4);

		// First row: right side against on back; the second row below is left side against on
		// stomach.
		Map<String, Object> map = new HashMap<String, Object>();

		SpannableStringBuilder mBackup = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(mBackup,
				(int) mPostureStat[3], normalcolor, mNewSize, false);

		map.put("leftshow", resource.getString(R.string.th_posture_right_side));
		map.put("leftinfo", mBackup);

		mBackup = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(mBackup,
				(int) mPostureStat[0], normalcolor, mNewSize, false);

		map.put("rightshow", resource.getString(R.string.th_posture_on_back));
		map.put("rightinfo", mBackup);

		mArrayListPosture.add(map);

		map = new HashMap<String, Object>();

		mBackup = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(mBackup,
				(int) mPostureStat[2], normalcolor, mNewSize, false);
		map.put("leftshow", resource.getString(R.string.th_posture_left_side));
		map.put("leftinfo", mBackup);

		map.put("rightshow",
				resource.getString(R.string.th_posture_on_stomach));
		mBackup = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(mBackup,
				(int) mPostureStat[1], normalcolor, mNewSize, false);
		map.put("rightinfo", mBackup);
		mArrayListPosture.add(map);
	}
	
	/**
	 * Shows cached data at once, then refetches this position's day from the server.
	 */
	public void get_sleep_stat_with_more() {
		
		// If any computed lists already hold data, observers are told to redraw from them before
		// the request goes out.
		if(mPointsTemp.size() > 0 || mPointsHumidity.size() > 0 || mSleepPoses.size() > 0 || mSleepPosturePoses.size() > 0) {
			mThDetailData.notifyObserverSuccees(mCurSeletPos);
		}
		
		// The offset passed is 0 for the default position Integer.MAX_VALUE - 1 and grows by one
		// for each position below it.
		String ymd = TimeZoneUtils.getlastdayTime(Integer.MAX_VALUE-1-mCurSeletPos, DravaFenDateFormate.SDF1, true);				
		String url = ThBabyDetailData.api + "ymd=" + ymd;
		String saveURL = "https://m.sleepband.example/api/" + url;
		
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A parse failure is reported as error type 1; a transport failure below is type
				// 0.
				if (parseJson(response)) {					
					mThDetailData.notifyObserverSuccees(mCurSeletPos);
				} else {
					mThDetailData.notifyObserverError(mCurSeletPos, 1, "parse json error!");					
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestManager.reportError(error);
				mThDetailData.notifyObserverError(mCurSeletPos, 0, "Server Error!");
			}
		};
		// Each request sends the current account's access token as a Bearer Authorization header.
		StringRequest request = new StringRequest(saveURL, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + mRequestManager.getmAccountReq().getmAcceessToken());
				return headers;
			}
		};
		// Requests are tagged with this class name in the application's queue.
		DravaFenApplication.INSTANCE.addToRequestQueue(request, getClass().getName());
	}

	/**
	 * 解析返回数据
	 */
	private synchronized boolean parseJson(String json) {
		// Returns false without touching state for null or an empty array "[]". Otherwise it
		// clears everything and reloads it, so derived points and segments must be recomputed
		// after a successful parse.
		if (json != null && !json.equals("[]")) {
			
			// Computed points and segments are cleared too, so they never mix with the new raw
			// data.
			mPointsTemp.clear();
			mPointsHumidity.clear();
			mTemperatureHumidities.clear();
			mSleepDatas.clear();
			mSleepPoses.clear();
			mSleepPosturePoses.clear();
			mArrayListPosture.clear();
			
			for (int i = 0; i < 4; i++) {
				mPostureStat[i] = 0;
			}
			
			try {
				JSONObject SleepObject = new JSONObject(json);

				mStart = SleepObject.getString("from");
				mEnd = SleepObject.getString("to");

				JSONArray th = SleepObject.getJSONArray("th");
				// The first sample seeds both temperature extremes and both time extremes; the
				// later samples only widen them.
				if (th.length() > 0) {
					mTemperatureHumidities.clear();

					TemperatureHumidity tempTemperatureHumidity0 = TemperatureHumidity
							.parseBabyJsonObject(th.getJSONObject(0));
					mTemperatureHumidities.add(tempTemperatureHumidity0);

					mLowTemp = tempTemperatureHumidity0.getTemperature();
					mHighTemp = tempTemperatureHumidity0.getTemperature();

					mRealStart = TimeZoneUtils.getLongTimeByString(
							tempTemperatureHumidity0.getRecord_time(),
							DravaFenDateFormate.SDF2, false);
					mRealEnd = mRealStart;

					for (int i = 1; i < th.length(); i++) {
						TemperatureHumidity tempTemperatureHumidity = TemperatureHumidity
								.parseBabyJsonObject(th.getJSONObject(i));
						mTemperatureHumidities.add(tempTemperatureHumidity);

						if (mLowTemp > tempTemperatureHumidity.getTemperature()) {
							mLowTemp = tempTemperatureHumidity.getTemperature();
						} else if (mHighTemp < tempTemperatureHumidity
								.getTemperature()) {
							mHighTemp = tempTemperatureHumidity
									.getTemperature();
						}
						long currentLong = TimeZoneUtils
								.getLongTimeByString(tempTemperatureHumidity
										.getRecord_time(),
										DravaFenDateFormate.SDF2, false);
						// Record times are compared in milliseconds to find the earliest and
						// latest samples.
						if (mRealStart > currentLong) {
							mRealStart = currentLong;
						} else if (mRealEnd < currentLong) {
							mRealEnd = currentLong;
						}
					}

				}

				if (SleepObject.has("sleep")) {
					JSONArray sleep = SleepObject.getJSONArray("sleep");
					if (sleep != null && sleep.length() > 0) {
						for (int i = 0; i < sleep.length(); i++) {
							SleepData tempSleepData = SleepData.parseBabyJsonObject(sleep
									.getJSONObject(i));
							mSleepDatas.add(tempSleepData);
						}
					}

					// Posture totals are read only when "sleep" is present, and at most the first
					// four values are read into the four slots.
					if (SleepObject.has("posture_stat")) {
						JSONArray posturestat = SleepObject
								.getJSONArray("posture_stat");
						if (posturestat != null && posturestat.length() > 0) {
							int len = posturestat.length();
							if (len > 4)
								len = 4;
							for (int i = 0; i < len; i++) {
								mPostureStat[i] = (posturestat.getLong(i));
							}
						}
					}
				}

			} catch (JSONException e) {
				// Collections may be left cleared or partly filled when parsing stops here.
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Truncates to an int, then rounds down to a multiple of 5: 31.2 gives 30.
	 */
	private int getFloor(double doubleTemp) {
		int intTemp = (int) doubleTemp;
		intTemp = (intTemp / 5) * 5;
		return intTemp;
	}

	/**
	 * Always adds one step of 5 above the truncated multiple: 33.7 gives 35 and 30.0 gives 35.
	 */
	private int getCeil(double doubleTemp) {
		int intTemp = (int) doubleTemp;
		intTemp = ((intTemp / 5) + 1) * 5;
		return intTemp;
	}
	
}
