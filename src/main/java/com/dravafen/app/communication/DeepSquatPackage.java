/*
 * Decodes a deep-squat packet into count, calories and interval, and lets a caller accumulate
 * several packets into one session with addDeepSquatPackage, clear the totals with reset, and set
 * start and end times before rendering. The text and JSON renderings always use sport item 19 and
 * report duration as showduration, at least 1. getOtherSport turns the session into a database
 * record that carries a Gson dump of this object.
 */
package com.dravafen.app.communication;

import com.google.gson.Gson;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepSquatPackage extends PackageBase {

	public int getCnt() {
		return cnt;
	}

	public float getCalories() {
		return calories;
	}

	public float getTime_interval() {
		return time_interval;
	}

	private int cnt;
	private float time_interval;
	private float calories;

	public static final String TAG = "sport";

	static DeepSquatPackage createPackage(int record, int status, long stamp, byte[] data) {
		DeepSquatPackage eyeExcercisesPackage = new DeepSquatPackage();
		eyeExcercisesPackage.record = record;
		eyeExcercisesPackage.status = status;
		eyeExcercisesPackage.stamp = stamp;
		eyeExcercisesPackage.timeline=System.currentTimeMillis();
		// data[6] is read as the high byte: 0x03 at index 5 and 0x00 at index 6 give 3 squats.
		eyeExcercisesPackage.cnt = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[6], data[5] }), 16);// 深蹲次数
		eyeExcercisesPackage.calories = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[8], data[7] }),
				16);
		// The field is a float, so the division keeps fractions: a raw value of 1500 becomes 1.5.
		eyeExcercisesPackage.calories = eyeExcercisesPackage.calories / 1000;// 消耗卡路里
		eyeExcercisesPackage.time_interval = Integer
				.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[10], data[9] }), 16);// 运动间隔时间
		// Same scaling as calories: a raw value of 2500 becomes 2.5.
		eyeExcercisesPackage.time_interval = eyeExcercisesPackage.time_interval / 1000;

		return eyeExcercisesPackage;
	}

	/**
	 * Adds only count, interval and calories; start_time, end_time, stamp and record of this
	 * object are left unchanged.
	 */
	public void addDeepSquatPackage(DeepSquatPackage deepSquatPackage) {
		this.cnt += deepSquatPackage.cnt;
		this.time_interval += deepSquatPackage.time_interval;
		this.calories += deepSquatPackage.calories;
	}

	/**
	 * The calorie figure comes from the inherited sumcalories field, while duration is the
	 * accumulated time_interval. Gson serializes this object's non-transient fields, inherited
	 * ones included.
	 */
	public OtherSport getOtherSport(String uid) {
		OtherSport othersport = new OtherSport();
		othersport.setUid(uid);
		othersport.setSport_item_id(19);
		othersport.setCalorie(this.sumcalories);
		othersport.setStart_time(this.start_time);
		othersport.setEnd_time(this.end_time);
		othersport.setDuration(this.time_interval);
		othersport.setIsFromserver(false);
		othersport.setUpload_status(true);
		Gson gson = new Gson();
		othersport.setGson(gson.toJson(this));
		return othersport;
	}

	/**
	 * Clears only the accumulated totals; start_time, end_time and the base fields keep their
	 * values, so set new times before the next session is rendered.
	 */
	public void reset() {
		cnt = 0;
		time_interval = 0f;
		calories = 0f;
	}

	private long start_time;
	private long end_time;

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	@Override
	public String toString() {
		// Rendering writes showduration as a side effect: values under one second, including 0
		// after reset, show as 1, and longer ones are truncated, e.g. 2.7 shows as 2.
		this.showduration = this.time_interval < 1 ? 1 : (int) this.time_interval;
		StringBuffer sb = new StringBuffer();
		sb.append("sport|");
		sb.append("sport_item_id:");
		sb.append(19);
		sb.append(",");
		sb.append("calorie:");
		sb.append(calories);

		sb.append(",");
		sb.append("duration:");
		sb.append(this.showduration);

		sb.append(",");
		sb.append("start_time:");
		sb.append(TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false));
		sb.append(",");
		sb.append("end_time:");
		sb.append(TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false));
		sb.append(",");
		sb.append("timeline:");
		sb.append(timeline);
		return sb.toString();
	}

	/**
	 * Unlike toString, both JSON forms include cnt.
	 */
	@Override
	public String toJsonString() {
		this.showduration = this.time_interval < 1 ? 1 : (int) this.time_interval;
		JSONObject jobject = new JSONObject();

		JSONArray array = new JSONArray();
		JSONObject alarm = new JSONObject();
		try {

			alarm.put("sport_item_id", 19);
			alarm.put("calorie", calories);
			alarm.put("cnt", cnt);
			alarm.put("duration", this.showduration);
			alarm.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));

			alarm.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));

			alarm.put("timeline", timeline);
			array.put(alarm);
			jobject.put(TAG, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();

	}

	@Override
	public String toJsonString1() {
		this.showduration = this.time_interval < 1 ? 1 : (int) this.time_interval;

		JSONObject jobject = new JSONObject();

		try {
			jobject.put("sport_item_id", 19);
			jobject.put("calorie", calories);
			jobject.put("cnt", cnt);
			jobject.put("duration",this.showduration);
				
			jobject.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			jobject.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			jobject.put("timeline", timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();

	}

}
