/*
 * Decodes a pull-up record of repetition count, calories and duration from a device frame, and
 * lets records be summed into one session total. A caller creates packages with createPackage,
 * folds them into a running instance with addPullUpPackage, sets the start and end times, and then
 * renders the total as text, wrapped JSON or bare JSON, or turns it into an OtherSport row. reset
 * clears the totals so the same instance can begin a new sum. Every output carries sport item id
 * 18 and, in the JSON forms, the count.
 */
package com.dravafen.app.communication;

import com.google.gson.Gson;
import com.dravafen.app.storage.database.OtherSport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullUpPackage extends PackageBase {
	public static final String TAG = "sport";
	// 次数
	private int cnt;
	// 卡路里
	private float calories;
	// 时间间隔，小数点后 3 位有效
	private float time_interval;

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
	static PullUpPackage createPackage(int record, int status, long stamp, byte[] data) {
		// Reads indexes 5 to 10, so data must be at least 11 bytes long or an
		// ArrayIndexOutOfBoundsException is thrown.
		PullUpPackage pup = new PullUpPackage();
		pup.record = record;
		pup.status = status;
		pup.stamp = stamp;
		pup.timeline = System.currentTimeMillis();
		// Three little-endian 16-bit fields, each with the higher-indexed byte placed first: bytes
		// 5-6 are the count, 7-8 are calories in thousandths, and 9-10 are the duration in
		// milliseconds.
		byte[] buffer = new byte[2];
		buffer[0] = data[6];
		buffer[1] = data[5];
		pup.cnt = Integer.parseInt(DigitalUtil.bytesToHexString(buffer), 16);
		byte[] buffer1 = new byte[2];
		buffer1[0] = data[8];
		buffer1[1] = data[7];
		pup.calories = Integer.parseInt(DigitalUtil.bytesToHexString(buffer1), 16);
		// Float division keeps the fraction: a raw 2500 becomes 2.5.
		pup.calories = pup.calories / 1000;
		byte[] buffer2 = new byte[2];
		buffer2[0] = data[10];
		buffer2[1] = data[9];
		pup.time_interval = Integer.parseInt(DigitalUtil.bytesToHexString(buffer2), 16);
		pup.time_interval = pup.time_interval / 1000;
		return pup;
	}

	/**
	 * 累加 PullUpPackage 实例的属性值，和实例pup的属性值
	 * @param pup
	 */
	public void addPullUpPackage(PullUpPackage pup) {
		// Start and end times, timeline and status are left alone, and a null argument throws
		// NullPointerException. Example: cnt 3 plus 5 gives 8, and durations 1.5 plus 2.25 give
		// 3.75.
		cnt += pup.cnt;
		time_interval += pup.time_interval;
		calories += pup.calories;
	}

	/**
	 * 根据本引用实例，构建 OtherSport 实例
	 * @param mUid
	 * @return
	 */
	public OtherSport getOtherSport(String mUid) {
		// Duration here is the summed time_interval as a float, while the JSON forms send the
		// clamped whole-second showduration instead.
		OtherSport mOtherSport = new OtherSport();
		mOtherSport.setUid(mUid);
		mOtherSport.setSport_item_id(18);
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
	 * Zeroes the three summed totals so the next addPullUpPackage starts fresh; the start and end
	 * times survive.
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
		// The floor is 1 second and fractions are truncated: 0.75 shows as 1 and 3.75 as 3. The
		// result is written to the inherited showduration field.
		showduration = time_interval < 1 ? 1 : (int)time_interval;
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(TAG);
		sbBuilder.append("|");
		sbBuilder.append("sport_item_id");
		sbBuilder.append(":");
		sbBuilder.append(18);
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
		// A JSONException, for example from a NaN calorie, is only printed, and whatever part of
		// root was already filled is returned.
		try {
			JSONArray sport = new JSONArray();
			JSONObject ss = new JSONObject();
			ss.put("sport_item_id", 18);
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
			ss.put("sport_item_id", 18);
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
