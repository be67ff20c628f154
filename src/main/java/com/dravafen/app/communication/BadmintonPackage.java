/*
 * Decodes a badminton record from a device packet and renders it three ways: a pipe-separated text
 * line, a JSON object wrapped in an array under the "sport" key, and the bare JSON object. The
 * decoded fields are duration, swing type, calories and maximum acceleration; status is emitted as
 * sport_item_id and stamp as the action time.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BadmintonPackage extends PackageBase {

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("sport|");
		sb.append("sport_item_id:");
		sb.append(status);
		sb.append(",");

		sb.append("calorie:");
		sb.append(badminton_calories);
		sb.append(",");

		sb.append("max_acc:");
		sb.append(badminton_acc);
		sb.append(",");
		sb.append("duration:");
		sb.append(badminton_time);
		sb.append(",");
		sb.append("action_type:");
		sb.append(badminton_type);
		sb.append(",");

		sb.append("action_time:");
		sb.append(TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false));

		sb.append(",");
		sb.append("timeline:");
		sb.append(timeline);

		return sb.toString();
	}

	@Override
	public String toJsonString() {
		JSONObject jobject = new JSONObject();

		JSONArray array = new JSONArray();
		JSONObject alarm = new JSONObject();
		try {
			alarm.put("sport_item_id",status);
			alarm.put("action_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			alarm.put("calorie", badminton_calories);
			alarm.put("max_acc", badminton_acc);
			alarm.put("duration", badminton_time);
			alarm.put("action_type", badminton_type);
			alarm.put("timeline",timeline);
			array.put(alarm);
			// Wraps the single object in an array under "sport", the envelope toJsonString1 leaves
			// out.
			jobject.put(TAG, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();

	}

	@Override
	public String toJsonString1() {
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("sport_item_id",status);
			jobject.put("action_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			jobject.put("calorie", badminton_calories);
			jobject.put("max_acc", badminton_acc);
			jobject.put("duration", badminton_time);
			jobject.put("action_type", badminton_type);
			jobject.put("timeline", timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();

	}

	private long badminton_time;
	private long badminton_type;// badminton action type
	private long badminton_calories;
	private long badminton_acc;
	static final String TAG = "sport";

	static BadmintonPackage createPackage(int record, int status, long stamp, byte[] data) {
		BadmintonPackage bPackage = new BadmintonPackage();
		bPackage.record = record;
		bPackage.status = status;
		bPackage.stamp = stamp;
		// Records the phone's clock at decode time in milliseconds, independent of the stamp
		// passed in.
		bPackage.timeline=System.currentTimeMillis();
		// data[6] is placed before data[5], so the hex text reads data[6] as the high byte: 0x05
		// at index 5 and 0x01 at index 6 give 0x0105 = 261.
		bPackage.badminton_time = Integer
				.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[6], data[5] }), 16);// 消耗时间

		bPackage.badminton_type = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[7] }), 16); // 挥拍类型
		bPackage.badminton_calories = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[9], data[8] }),
				16);// 消耗卡路里
		// Long division drops the remainder: a raw value of 1234 becomes 12.
		bPackage.badminton_calories = bPackage.badminton_calories / 100;
		bPackage.badminton_acc = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[11], data[10] }), 16);
		// Same scaling as calories: raw 250 becomes 2.
		bPackage.badminton_acc = bPackage.badminton_acc / 100;
		return bPackage;
	}
}
