/*
 * Fetches one day's temperature/humidity readings, sleep records and posture totals from the
 * server, and turns them into chart pixel coordinates and labels. get_sleep_stat_with_more sends
 * the request. On success, parseJson clears the previous results and fills the raw record lists,
 * the window bounds mStart/mEnd and the temperature range, then ThDetailData observers are
 * notified with mCurSeletPos. computeThAxisPoints and computeSleep read that state to fill the
 * point, bar and posture lists, so they rely on a successful parse having set mStart and mEnd. The
 * getters return the live lists, which later parses and computations clear and refill in place.
 */
package com.dravafen.app.server;

import android.content.res.Resources;
import android.graphics.PointF;
import android.text.SpannableStringBuilder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.SleepData;
import com.dravafen.app.model.TemperatureHumidity;
import com.dravafen.app.model.ThDetailData;
import com.dravafen.app.model.TimeWidthSeg;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThCelReq {
	private final ThDetailData mThDetailData;
	private  final RequestManager mRequestManager;

	public ThCelReq(RequestManager requestManager, ThDetailData thDetailData,
			int curDatePos) {
		this.mThDetailData = thDetailData;
		// The position is fixed for the object's life: it picks the day that is requested and is
		// passed back in every success or error notification.
		this.mCurSeletPos = curDatePos;
		mRequestManager = requestManager;
	}

	/**
	 * Window bounds as SDF2 strings, taken from the response's from and to fields; the time axis
	 * and every bar position are measured against them.
	 */
	private String mStart;
	private String mEnd;
	/**
	 * Earliest and latest th record times from the last parse, in the units getLongTimeByString
	 * returns.
	 */
	private long mRealStart;
	private long mRealEnd;
	private ArrayList<PointF> mPointsTemp = new ArrayList<>();
	private ArrayList<PointF> mPointsHumidity = new ArrayList<>();
	private ArrayList<SleepData> mSleepDatas = new ArrayList<>();
	private ArrayList<TemperatureHumidity> mTemperatureHumidities = new ArrayList<>();
	/**
	 * Lowest and highest temperature of the last parsed th array; an empty array leaves them at
	 * their earlier values.
	 */
	private double mLowTemp = 0;
	private double mHighTemp = 0;
	/**
	 * Y pixels of the two temperature guide lines from ThDetailData.TempLimit, or -1 when a limit
	 * is outside the axis; the humidity pair holds the same for HumidityLimit.
	 */
	private int[] mTempVirtual = new int[2];
	private int[] mHumidityVirtual = new int[2];
	private int mCurSeletPos = 0;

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

	/**
	 * Both show getters reformat a window bound from SDF2 to SDHM for display.
	 */
	public String getShowStart() {
		return TimeZoneUtils.convertDateFormateLocal1(mStart,
				TimeZoneUtils.DravaFenDateFormate.SDF2,
				TimeZoneUtils.DravaFenDateFormate.SDHM, true);
	}

	public String getShowEnd() {
		return TimeZoneUtils.convertDateFormateLocal1(mEnd,
				TimeZoneUtils.DravaFenDateFormate.SDF2,
				TimeZoneUtils.DravaFenDateFormate.SDHM, true);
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

	/**
	 * Bars for sleep type and posture type, each with a start pixel, a width and a type, rebuilt
	 * by computeSleep.
	 */
	private ArrayList<TimeWidthSeg> mSleepPoses = new ArrayList<>();
	private ArrayList<TimeWidthSeg> mSleepPosturePoses = new ArrayList<>();

	public ArrayList<PointF> getmPointsTemp() {
		return mPointsTemp;
	}

	public ArrayList<PointF> getmPointsHumidity() {
		return mPointsHumidity;
	}

	/**
	 * Maps each reading to pixels: x is seconds since mStart, scaled so that mEnd lands at
	 * contentW, and y is measured up from the bottom edge. The temperature axis runs from
	 * getFloor(mLowTemp) to getCeil(mHighTemp). Example: contentW 1000 over a 10-hour window gives
	 * about 0.0278 px per second, so a reading one hour in sits at x≈100; with axis 20..30 and
	 * contentH 500, a reading of 24℃ sits at y = 500 − 50×4 = 300.
	 */
	public void computeThAxisPoints(int contentW, int contentH) {
		int lowTime = (int) (TimeZoneUtils.getLongTimeByString(mStart,
				TimeZoneUtils.DravaFenDateFormate.SDF2, false) / 1000);
		int highTime = (int) (TimeZoneUtils.getLongTimeByString(mEnd,
				TimeZoneUtils.DravaFenDateFormate.SDF2, false) / 1000);

		int tdiff = highTime - lowTime;

		int highTempLimit = getCeil(mHighTemp);
		int lowTempLimit = getFloor(mLowTemp);

		float tAxisIntval = contentW * 1.0f / tdiff;

		// Pixels per degree over the rounded range; readings of 23.7 and 27.2 give an axis of
		// 20..30, so 500 px yields 50 px per degree.
		float tempAxisIntval = contentH * 1.0f
				/ (highTempLimit - lowTempLimit);

		// The guide line for each TempLimit is only placed when the limit falls inside the
		// axis range; -1 means "don't draw".
		if (ThDetailData.TempLimit[0] >= lowTempLimit
				&& ThDetailData.TempLimit[0] <= highTempLimit) {
			// This offset is measured from lowTempLimit, the same baseline the points below use.
			mTempVirtual[0] = (int) (contentH - tempAxisIntval
					* (ThDetailData.TempLimit[0] - lowTempLimit));
		} else {
			mTempVirtual[0] = -1;
		}

		if (ThDetailData.TempLimit[1] >= lowTempLimit
				&& ThDetailData.TempLimit[1] <= highTempLimit) {
			mTempVirtual[1] = (int) (contentH - tempAxisIntval
					* (ThDetailData.TempLimit[1] - lowTempLimit));
		} else {
			mTempVirtual[1] = -1;
		}

		// Humidity limits and readings are treated as fractions of 1, so a limit of 0.6 on a 500
		// px chart is drawn at y = 500 × 0.4 = 200.
		mHumidityVirtual[0] = (int) (contentH * (1 - ThDetailData.HumidityLimit[0]));
		mHumidityVirtual[1] = (int) (contentH * (1 - ThDetailData.HumidityLimit[1]));
		// With no readings, the previous point lists are kept as they are, because the clears sit
		// inside this check.
		if (mTemperatureHumidities != null
				&& mTemperatureHumidities.size() > 0) {
			mPointsTemp.clear();
			mPointsHumidity.clear();
			for (TemperatureHumidity tempHumeInfo : mTemperatureHumidities) {
				PointF ptf = new PointF();

				// Each reading's temperature and humidity points get the same x, so the two lines
				// align in time.
				ptf.x = (((TimeZoneUtils.getLongTimeByString(
						tempHumeInfo.getRecord_time(),
						TimeZoneUtils.DravaFenDateFormate.SDF2, false) / 1000))
						- lowTime)
						* tAxisIntval;
				ptf.y = contentH
						- (float) (tempAxisIntval * (tempHumeInfo
								.getTemperature() - lowTempLimit));
				mPointsTemp.add(ptf);
				ptf = new PointF();
				ptf.x = (((TimeZoneUtils.getLongTimeByString(
						tempHumeInfo.getRecord_time(),
						TimeZoneUtils.DravaFenDateFormate.SDF2, false) / 1000))
						- lowTime)
						* tAxisIntval;
				// Out-of-range humidity is not scaled: above 1 it gets y = 1, and below 0 it gets
				// y = 0.
				if (tempHumeInfo.getHunmidity() > 1) {
					ptf.y = 1;
				} else if (tempHumeInfo.getHunmidity() < 0) {
					ptf.y = 0;
				} else {
					ptf.y = (float) (contentH - tempHumeInfo.getHunmidity()
							* contentH);
				}
				mPointsHumidity.add(ptf);
			}
		}
	}

	/**
	 * Builds y-axis labels from the same bounds that place the points. Both bounds are multiples
	 * of 5, so the step is exactly a fifth of the span and six labels come out: 20..30 gives 20,
	 * 22, 24, 26, 28 and 30℃. Equal bounds fall back to the labels 0℃ to 5℃.
	 */
	public ArrayList<String> getTempList() {
		int highTempLimit = getCeil(mHighTemp);
		int lowTempLimit = getFloor(mLowTemp);
		ArrayList<String> tmpList = new ArrayList<>();
		if (highTempLimit == lowTempLimit) {
			for (int i = 0; i < 6; i++) {
				tmpList.add(String.valueOf(i) + "℃");
			}
		} else {
			int div = (highTempLimit - lowTempLimit) / 5;
			for (int i = lowTempLimit; i <= highTempLimit; i += div) {
				tmpList.add(String.valueOf(i) + "℃");
			}
		}
		return tmpList;
	}

	/**
	 * Fixed labels matching the 0 to 1 humidity scale used in computeThAxisPoints.
	 */
	public ArrayList<String> getHumidityList() {
		ArrayList<String> tmpList = new ArrayList<>();
		tmpList.add("0%");
		tmpList.add("20%");
		tmpList.add("40%");
		tmpList.add("60%");
		tmpList.add("80%");
		tmpList.add("100%");
		return tmpList;
	}

	/**
	 * Walks the sleep records in list order and tracks two properties independently: a sleep bar
	 * is emitted whenever sleep_type changes, and a posture bar whenever posture_type changes.
	 * Each bar runs from its run's first record to the start of the record that changed the value,
	 * scaled as (t − start) × width / window. Example: a 10 h window on 1000 px and a run from 1 h
	 * to 3 h in give startPos 100 and width 200. The posture summary rows are rebuilt afterwards
	 * even when there are no records.
	 */
	public void computeSleep(int mContentW, int mContentH) {
		// Rows are built in a scratch list and copied into mArrayListPosture at the end, so the
		// list from getmArrayListPosture keeps its identity.
		mTmpArrayListPosture.clear();
		mSleepPoses.clear();
		mSleepPosturePoses.clear();
		if (mSleepDatas != null && mSleepDatas.size() > 0) {
			// lastSleepData and lastPostureData each hold the first record of their current run;
			// after the loop, curSleepData is the final record.
			SleepData lastSleepData = mSleepDatas.get(0);
			long start = TimeZoneUtils.getLongTimeByString(mStart,
					TimeZoneUtils.DravaFenDateFormate.SDF2, false);
			long time = TimeZoneUtils.getLongTimeByString(mEnd,
					TimeZoneUtils.DravaFenDateFormate.SDF2, false) - start;
			SleepData curSleepData = lastSleepData;
			SleepData lastPostureData = curSleepData;
			boolean isLast = false;
			boolean isLastPosition = false;
			for (int i = 1; i < mSleepDatas.size(); i++) {
				curSleepData = mSleepDatas.get(i);
				if (curSleepData.getSleep_type() != lastSleepData
						.getSleep_type()) {
					TimeWidthSeg twh = new TimeWidthSeg();
					long curTime = TimeZoneUtils.getLongTimeByString(
							lastSleepData.getStart_time(),
							TimeZoneUtils.DravaFenDateFormate.SDF2, false);

					// The product is computed in long arithmetic before the division, so the
					// offset is truncated only once.
					twh.setStartPos((int) ((curTime - start) * mContentW / time));
					long curNextTime = TimeZoneUtils.getLongTimeByString(
							curSleepData.getStart_time(),
							TimeZoneUtils.DravaFenDateFormate.SDF2, false);
					twh.setWidth((int) ((curNextTime - curTime) * mContentW / time));
					twh.setType(lastSleepData.getSleep_type());
					if (i == mSleepDatas.size() - 1) {
						isLast = true;
					}
					mSleepPoses.add(twh);
					lastSleepData = curSleepData;
				}
				// Posture runs are tracked separately, so a record can end a run in one series and
				// not in the other.
				if (curSleepData.getPosture_type() != lastPostureData
						.getPosture_type()) {
					TimeWidthSeg twh = new TimeWidthSeg();

					long curTime = TimeZoneUtils.getLongTimeByString(
							lastPostureData.getStart_time(),
							TimeZoneUtils.DravaFenDateFormate.SDF2, false);
					twh.setStartPos((int) ((curTime - start) * mContentW / time));
					long curNextTime = TimeZoneUtils.getLongTimeByString(
							curSleepData.getStart_time(),
							TimeZoneUtils.DravaFenDateFormate.SDF2, false);
					twh.setWidth((int) ((curNextTime - curTime) * mContentW / time));
					twh.setType(lastPostureData.getPosture_type());
					if (i == mSleepDatas.size() - 1) {
						isLastPosition = true;
					}
					mSleepPosturePoses.add(twh);
					lastPostureData = curSleepData;
				}
			}
			// Closes the open run so it extends to the window end. It fires when the last record
			// began a run, when the final records matched the current run, or when there is only
			// one record.
			if (isLast || lastSleepData != curSleepData || mSleepDatas.size() == 1) {
				// add last one;
				TimeWidthSeg twh = new TimeWidthSeg();
				long curTime = TimeZoneUtils.getLongTimeByString(
						lastSleepData.getStart_time(),
						TimeZoneUtils.DravaFenDateFormate.SDF2, false);
				twh.setStartPos((int) ((curTime - start) * mContentW / time));
				// A closing bar always ends at the window end, not at the last record's time; the
				// three cases above together cover every non-empty list.
				long curNextTime = start + time;
				twh.setWidth((int) ((curNextTime - curTime) * mContentW / time));
				twh.setType(lastSleepData.getSleep_type());
				mSleepPoses.add(twh);
			}
			if (isLastPosition || lastPostureData != curSleepData || mSleepDatas.size() == 1) {
				// add last one;
				TimeWidthSeg twh = new TimeWidthSeg();
				long curTime = TimeZoneUtils.getLongTimeByString(
						lastPostureData.getStart_time(),
						TimeZoneUtils.DravaFenDateFormate.SDF2, false);
				twh.setStartPos((int) ((curTime - start) * mContentW / time));
				long curNextTime = start + time;
				twh.setWidth((int) ((curNextTime - curTime) * mContentW / time));
				twh.setType(lastPostureData.getPosture_type());
				mSleepPosturePoses.add(twh);
			}
		}

		// Each row map has leftshow/leftinfo and rightshow/rightinfo keys: a label string and a
		// styled duration from mPostureStat. Going by the labels, index 3 is right side, 0 is on
		// back, 2 is left side and 1 is on stomach. The first row pairs right side with back, and
		// the second pairs left side with stomach.
		Resources resources = DravaFenApplication.INSTANCE.getResources();
		int mTextColorGray = resources.getColor(R.color.black);
		int mTextSize = (int) (resources
				.getDimensionPixelSize(R.dimen.font_small) * 1.4);

		Map<String, Object> leftPostureMap = new HashMap<String, Object>();
		SpannableStringBuilder builderLeftInfo = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(builderLeftInfo,
				(int) mPostureStat[3], mTextColorGray, mTextSize, false);
		leftPostureMap.put("leftshow",
				resources.getString(R.string.th_posture_right_side));
		leftPostureMap.put("leftinfo", builderLeftInfo);

		SpannableStringBuilder builderRightInfo = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(builderRightInfo,
				(int) mPostureStat[0], mTextColorGray, mTextSize, false);

		leftPostureMap.put("rightshow",
				resources.getString(R.string.th_posture_on_back));
		leftPostureMap.put("rightinfo", builderRightInfo);
		mTmpArrayListPosture.add(leftPostureMap);

		Map<String, Object> rightPostureMap = new HashMap<String, Object>();
		builderLeftInfo = new SpannableStringBuilder();
		SpannableResources.getSpecialTimeDigitIgnoreSeconds(builderLeftInfo,
				(int) mPostureStat[2], mTextColorGray, mTextSize, false);

		rightPostureMap.put("leftshow",
				resources.getString(R.string.th_posture_left_side));
		rightPostureMap.put("leftinfo", builderLeftInfo);

		rightPostureMap.put("rightshow",
				resources.getString(R.string.th_posture_on_stomach));
		builderRightInfo = new SpannableStringBuilder();

		SpannableResources.getSpecialTimeDigitIgnoreSeconds(builderRightInfo,
				(int) mPostureStat[1], mTextColorGray, mTextSize, false);

		rightPostureMap.put("rightinfo", builderRightInfo);
		mTmpArrayListPosture.add(rightPostureMap);

		mArrayListPosture.clear();
		mArrayListPosture.addAll(mTmpArrayListPosture);
	}

	private ArrayList<Map<String, Object>> mArrayListPosture = new ArrayList<>();
	private ArrayList<Map<String, Object>> mTmpArrayListPosture = new ArrayList<>();
	/**
	 * Posture totals from posture_stat, at most four entries; they are zeroed at the start of each
	 * parse, so missing entries read as 0.
	 */
	private long mPostureStat[] = new long[4];

	/**
	 * When earlier results are still held, success is notified at once so they can be shown while
	 * the new request runs. The day chosen by mCurSeletPos is then fetched. A successful parse
	 * notifies success again, a failed parse reports error code 1, and a network failure goes to
	 * reportError and is notified with code 0.
	 */
	public void get_sleep_stat_with_more() {

		if (mPointsTemp.size() > 0 || mPointsHumidity.size() > 0
				|| mSleepPoses.size() > 0 || mSleepPosturePoses.size() > 0) {
			mThDetailData.notifyObserverSuccees(mCurSeletPos);
		}

		// The ymd parameter is the string getlastdayTime returns for this position, formatted as
		// SDF1.
		String urlStr = ("https://api.sleepband.example/"
				+ "api/biz/get-sleep-stat-with-more?ymd="
				+ TimeZoneUtils.getlastdayTime(
						Integer.MAX_VALUE - 1 - mCurSeletPos,
						TimeZoneUtils.DravaFenDateFormate.SDF1, true));
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				if (parseJson(result)) {
					mThDetailData.notifyObserverSuccees(mCurSeletPos);
				} else {
					mThDetailData.notifyObserverError(mCurSeletPos, 1,
							"parse json error!");
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mRequestManager.reportError(arg0);
				mThDetailData.notifyObserverError(mCurSeletPos,
						0, "Server Error!");
			}

		};
		StringRequest mStringRequest = new StringRequest(urlStr, listener,
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", ("Bearer " + mRequestManager
						.getmAccountReq().getmAcceessToken()));
				return headers;
			}
		};
		DravaFenApplication.INSTANCE.addToRequestQueue(mStringRequest, getClass().getName());
	}

	/**
	 * Synchronized on this object. A null body or the literal [] returns false before anything is
	 * cleared, so the previous results are kept. Otherwise, every list and the posture totals are
	 * cleared first, and a later JSONException returns false with the lists empty or partly
	 * filled. from, to and th are required; sleep is optional, and posture_stat is read only when
	 * sleep is present.
	 */
	private synchronized boolean parseJson(String jsonString) {

		if (jsonString == null || jsonString.equals("[]")) {
			return false;
		}
		mPointsTemp.clear();
		mPointsHumidity.clear();
		mTemperatureHumidities.clear();
		mSleepDatas.clear();
		mSleepPoses.clear();
		mSleepPosturePoses.clear();
		mTmpArrayListPosture.clear();
		for (int i = 0; i < mPostureStat.length; i++) {
			mPostureStat[i] = 0;
		}

		try {
			JSONObject rootObject = new JSONObject(jsonString);
			mStart = rootObject.getString("from");
			mEnd = rootObject.getString("to");
			VolleyLog.e("mStart=%s mEnd=%s", mStart, mEnd);
			JSONArray th = rootObject.getJSONArray("th");
			if (th.length() > 0) {
				mTemperatureHumidities.clear();
				// The first reading seeds the min/max temperature and time bounds; else-if is
				// enough below, because no value can be both under the minimum and over the
				// maximum.
				TemperatureHumidity lastTemperatureHumidity = TemperatureHumidity
						.parseJsonObject(th.getJSONObject(0));
				mTemperatureHumidities.add(lastTemperatureHumidity);
				mLowTemp = lastTemperatureHumidity.getTemperature();
				mHighTemp = mLowTemp;
				mRealStart = TimeZoneUtils.getLongTimeByString(
						lastTemperatureHumidity.getRecord_time(),
						TimeZoneUtils.DravaFenDateFormate.SDF2, false);
				mRealEnd = mRealStart;
				for (int i = 1; i < th.length(); i++) {
					TemperatureHumidity temperatureHumidity = TemperatureHumidity
							.parseJsonObject(th.getJSONObject(i));
					mTemperatureHumidities.add(temperatureHumidity);
					if (mLowTemp > temperatureHumidity.getTemperature()) {
						mLowTemp = temperatureHumidity.getTemperature();
					} else if (mHighTemp < temperatureHumidity.getTemperature()) {
						mHighTemp = temperatureHumidity.getTemperature();
					}
					long thTime = TimeZoneUtils.getLongTimeByString(
							temperatureHumidity.getRecord_time(),
							TimeZoneUtils.DravaFenDateFormate.SDF2, false);
					if (mRealStart > thTime) {
						mRealStart = thTime;
					} else if (mRealEnd < thTime) {
						mRealEnd = thTime;
					}
				}
			}
			if (rootObject.has("sleep")) {
				JSONArray sleepArray = rootObject.getJSONArray("sleep");
				if (sleepArray != null && sleepArray.length() > 0) {
					for (int i = 0; i < sleepArray.length(); i++) {
						SleepData sData = SleepData.parseJsonObject(sleepArray
								.getJSONObject(i));
						mSleepDatas.add(sData);
					}
				}

				if (rootObject.has("posture_stat")) {
					JSONArray postureJsonArray = rootObject
							.getJSONArray("posture_stat");
					if (postureJsonArray != null && postureJsonArray.length() > 0) {
						int len = postureJsonArray.length();
						// Entries past the fourth are ignored so that they fit mPostureStat.
						if (len > 4) {
							len = 4;
						}
						for (int i = 0; i < len; i++) {
							mPostureStat[i] = postureJsonArray.getLong(i);
						}
					}
				}
			}
		} catch (JSONException e) {

			return false;
		}

		return true;
	}

	/**
	 * Rounds toward zero to a multiple of 5: 23.7 gives 20, and −7 gives −5, because the int cast
	 * truncates.
	 */
	private int getFloor(double mLowTemp) {
		double d = (int) (mLowTemp / 5) * 5;
		return (int) d;
	}

	/**
	 * Truncates to int, then rises one full step of 5, so an exact multiple still moves up: 27.2
	 * gives 30, and 25.0 gives 30.
	 */
	private int getCeil(double mHighTemp) {
		double d = ((int) mHighTemp / 5 + 1) * 5;
		return (int) d;
	}
}
