/*
 * Turns a push-up frame into count, calories and duration, and keeps a running total across frames
 * for one session. createPackage decodes each frame, addPushUpPackage adds another decoded frame's
 * numbers into this instance, and the start and end setters supply the session window. The total
 * is then rendered as text or JSON, or turned into an OtherSport row that embeds a Gson dump of
 * this object. Every output uses sport item id 12.
 */
package com.dravafen.app.communication;

import com.google.gson.Gson;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUpPackage extends PackageBase{
	public static final String TAG = "sport";

	//次数
	private int cnt;

	// 卡路里
	private float  calories;

	// 时间间隔，小数点后 3 位有效
	private float  time_interval;

	private long start_time;
	private long end_time;


	public int getCnt() {
		return cnt;
	}

	public float getCalories() {
		return calories;
	}

	

	public float getTime_interval() {
		return time_interval;
	}


	/**
	 * 静态成员函数
	 * @param record
	 * @param status
	 * @param stamp
	 * @param data
	 */
	static PushUpPackage createPackage(int record, int status, long stamp, byte[] data) {
		// data must span at least 11 bytes because indexes 5 through 10 are read; the arrival time
		// comes from the phone clock.
		PushUpPackage pup = new PushUpPackage();
		pup.record = record;
		pup.status = status;
		pup.stamp = stamp;
		pup.timeline = System.currentTimeMillis();
		// Each 16-bit field is little-endian, with the higher-indexed byte placed first: with the
		// helper writing two hex digits per byte, data[5]=0x0A and data[6]=0x00 give 000a, so cnt
		// is 10.
		byte[] buffer = new byte[2];
		buffer[0] = data[6];
		buffer[1] = data[5];
		pup.cnt = Integer.parseInt(DigitalUtil.bytesToHexString(buffer), 16);
		byte[] buffer1 = new byte[2];
		buffer1[0] = data[8];
		buffer1[1] = data[7];
		// Calories arrive in thousandths; a raw 1250 becomes 1.25 through float division, as does
		// the duration below, which arrives in milliseconds.
		pup.calories = Integer.parseInt(DigitalUtil.bytesToHexString(buffer1), 16);
		pup.calories = pup.calories / 1000;
		byte[] buffer2 = new byte[2];
		buffer2[0] = data[10];
		buffer2[1] = data[9];
		pup.time_interval = Integer.parseInt(DigitalUtil.bytesToHexString(buffer2), 16);
		pup.time_interval = pup.time_interval / 1000;
		return pup;
	}


	public OtherSport getOtherSport(String mUid) {
		OtherSport mOtherSport = new OtherSport();
		mOtherSport.setUid(mUid);
		mOtherSport.setSport_item_id(12);
		// The row gets the summed time_interval unrounded as its duration; the Gson dump reflects
		// the totals at the moment of the call.
		mOtherSport.setCalorie(sumcalories);
		mOtherSport.setStart_time(start_time);
		mOtherSport.setEnd_time(end_time);
		mOtherSport.setDuration(time_interval);
		mOtherSport.setIsFromserver(false);
		mOtherSport.setUpload_status(true);
		Gson gson = new Gson();
		mOtherSport.setGson(gson.toJson(this));
		return mOtherSport;

	}
	/**
	 * A null argument throws NullPointerException; the start and end times, timeline and status of
	 * this instance are not changed by the sum.
	 */
	public void addPushUpPackage(PushUpPackage pup) {
		cnt += pup.cnt;
		time_interval += pup.time_interval;
		calories += pup.calories;
	}
	/**
	 * Clears only the summed totals; the start and end times are kept for the next session unless
	 * they are set again.
	 */
	public void reset() {
		cnt = 0;
		time_interval = 0;
		calories = 0;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	@Override
	public String toString() {
		// Durations below 1 second render as 1 and the rest are truncated, so 0.2 gives 1 and 4.6
		// gives 4; the value also lands in the inherited showduration field.
		showduration = time_interval < 1 ? 1 : (int)time_interval;
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(TAG);
		sbBuilder.append("|");
		sbBuilder.append("sport_item_id");
		sbBuilder.append(":");
		sbBuilder.append(12);
		sbBuilder.append(",");
		sbBuilder.append("calorie");
		sbBuilder.append(":");
		sbBuilder.append(calories);
		sbBuilder.append(",");
		sbBuilder.append("duration");
		sbBuilder.append(":");
		sbBuilder.append(showduration);
		sbBuilder.append(",");
		sbBuilder.append("start_time");
		sbBuilder.append(":");
		sbBuilder.append(TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false));
		sbBuilder.append(",");
		sbBuilder.append("end_time");
		sbBuilder.append(":");
		sbBuilder.append(TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, false));
		sbBuilder.append(",");
		sbBuilder.append("timeline");
		sbBuilder.append(":");
		sbBuilder.append(timeline);

		return sbBuilder.toString();
	}

	@Override
	public String toJsonString() {
		showduration = time_interval < 1 ? 1 : (int)time_interval;
		JSONObject root = new JSONObject();
		// If put throws, the exception is printed and root is returned as built so far, which is
		// "{}" when the failure happens inside ss.
		try {
			JSONArray sport = new JSONArray();
			JSONObject ss = new JSONObject();
			ss.put("sport_item_id", 12);
			ss.put("calorie", calories);
			ss.put("cnt", cnt);
			ss.put("duration", showduration);
			ss.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2,
					true));
			ss.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			ss.put("timeline", timeline);
			sport.put(ss);
			root.put("sport", sport);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	@Override
	public String toJsonString1() {
		showduration = time_interval < 1 ? 1 : (int)time_interval;
		JSONObject ss = new JSONObject();
		try {
			ss.put("sport_item_id", 12);
			ss.put("calorie", calories);
			ss.put("cnt", cnt);
			ss.put("duration", showduration);
			ss.put("start_time", TimeZoneUtils.convertTimeToString2(start_time, TimeZoneUtils.DravaFenDateFormate.SDF2,
					true));
			ss.put("end_time", TimeZoneUtils.convertTimeToString2(end_time, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			ss.put("timeline", timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ss.toString();
	}

}
