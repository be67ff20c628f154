/*
 * Decodes a plank record from a device byte frame into an angle and a duration in seconds, then
 * renders it three ways: a pipe-and-colon text line, a JSON object wrapped in a "sport" array, and
 * the bare JSON object. createPackage fills record, status, stamp and arrival time; calories and
 * the start and end times stay at zero unless their setters are called first. getOtherSport copies
 * the times into an OtherSport row along with a Gson dump of this object, and every output carries
 * sport item id 20.
 */
package com.dravafen.app.communication;

import com.google.gson.Gson;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlankPackage extends PackageBase{
	public static final String TAG = "sport";
	/**
	 * 卡路里
	 */
	private float calories = 0;

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public int getAngle() {
		return angle;
	}


	public float getTime_interval() {
		return time_interval;
	}


	public void setTime_interval(float time_interval) {
		this.time_interval = time_interval;
	}

	// 角度
	private int angle;
	// 时间间隔，小数点后 3 位有效
	private float time_interval;

	private long start_time;
	private long end_time;

	/**
	 * 静态成员函数
	 * @param record
	 * @param status
	 * @param stamp
	 * @param data
	 */
	static PlankPackage createPackage(int record, int status, long stamp, byte[] data) {
		// Needs data to hold at least 8 bytes because indexes 5 to 7 are read; a shorter array
		// throws ArrayIndexOutOfBoundsException. timeline is the phone clock at decode time, not a
		// value from the frame.
		PlankPackage pp = new PlankPackage();
		pp.record = record;
		pp.status = status;
		pp.stamp = stamp;
		pp.timeline = System.currentTimeMillis();
		// Bytes 5 and 6 form a little-endian 16-bit millisecond count, with data[6] placed first
		// as the high half of the hex string: data[5]=0xDC, data[6]=0x05 gives 05dc, parsed as
		// 1500, then 1.5 seconds after the float division below.
		byte[] buffer = new byte[2];
		buffer[0] = data[6];
		buffer[1] = data[5];
		pp.time_interval = Integer.parseInt(DigitalUtil.bytesToHexString(buffer), 16);
		pp.time_interval = pp.time_interval / 1000;
		// The zero high byte makes the angle the unsigned value of data[7], so 0xB4 yields 180
		// rather than the negative Java byte value.
		byte[] buffer1 = new byte[2];
		buffer1[0] = 0;
		buffer1[1] = data[7];
		pp.angle = Integer.parseInt(DigitalUtil.bytesToHexString(buffer1), 16);
		return pp;
	}



	/**
	 * Only the decoded angle and duration are cleared; calories and the start and end times keep
	 * their values.
	 */
	public void reset() {
		angle = 0;
		time_interval = 0;
	}



	/**
	 * A new row is built on each call; Gson serialises this object's fields, inherited ones
	 * included, as they stand at that moment.
	 */
	public OtherSport getOtherSport(String mUid,float temoffset,float rhoffset) {
		OtherSport mOtherSport = new OtherSport();
		mOtherSport.setUid(mUid);
		mOtherSport.setSport_item_id(20);
		mOtherSport.setCalorie(sumcalories);
		mOtherSport.setStart_time(start_time);
		mOtherSport.setEnd_time(end_time);
		mOtherSport.setDuration(rhoffset);
		mOtherSport.setIsFromserver(false);
		mOtherSport.setUpload_status(true);
		Gson gson = new Gson();
		mOtherSport.setGson(gson.toJson(this));
		return mOtherSport;

	}


	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	@Override
	public String toString() {
		// Whole seconds with a floor of 1: 0.4 gives 1 and 2.9 gives 2. The value is stored in the
		// inherited showduration field, so each render also updates it.
		showduration = time_interval < 1 ? 1 : (int)time_interval;
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(TAG);
		sbBuilder.append("|");
		sbBuilder.append("sport_item_id");
		sbBuilder.append(":");
		sbBuilder.append(20);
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
		// JSONObject.put throws JSONException for a non-finite number such as a NaN calorie; the
		// exception is only printed and the partly built root is returned, possibly as "{}".
		try {
			JSONArray sport = new JSONArray();
			JSONObject ss = new JSONObject();
			ss.put("sport_item_id", 20);
			ss.put("calorie", calories);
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

	/**
	 * Holds the same fields as toJsonString, but returns the single object without the "sport"
	 * array around it.
	 */
	@Override
	public String toJsonString1() {
		showduration = time_interval < 1 ? 1 : (int)time_interval;
		JSONObject ss = new JSONObject();
		try {
			ss.put("sport_item_id", 20);
			ss.put("calorie", calories);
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
