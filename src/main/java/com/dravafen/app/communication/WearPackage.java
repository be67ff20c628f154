/*
 * Decodes a posture record from a device byte frame into a duration, an inclination, a lock
 * status, three axis bytes and a posture type, plus a day string built from the stamp.
 * createPackage is the only way to build an instance, and it fills the inherited record, status,
 * stamp and timeline fields. JSON output is produced only when lock_status is 0. The axis and
 * posture fields are added only when frame byte 7 equals 1.
 */
package com.dravafen.app.communication;

import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearPackage extends PackageBase {
	private long lock_time;
	private long lock_angle;
	private long lock_status;
	/**
	 * Holds the same value as the status argument passed to createPackage.
	 */
	private int sit_statues;
	private int x, y, z;
	private String currentDay;
	private String userId;
	/**
	 * Frame byte 7. The value 1 turns on the x, y, z and posture_type JSON fields.
	 */
	private int mNewVersion;
	private int posture_type;

	public long getLock_status() {
		return lock_status;
	}

	public void setLock_status(long lock_status) {
		this.lock_status = lock_status;
	}

	public long getLock_angle() {
		return lock_angle;
	}

	public void setLock_angle(long lock_angle) {
		this.lock_angle = lock_angle;
	}

	public long getLock_time() {
		return lock_time;
	}

	public void setLock_time(long lock_time) {
		this.lock_time = lock_time;
	}


	public int getSit_statues() {
		return sit_statues;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getPosture_type() {
		return posture_type;
	}

	public void setPosture_type(int posture_type) {
		this.posture_type = posture_type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(String currentDay) {
		this.currentDay = currentDay;
	}

	static final String TAG = "posture";

	public static String getTAG() {
		return TAG;
	}

	private WearPackage() {

	}

	/**
	 * Reads params indexes 5 to 13, so at least 14 bytes are needed. lock_time is a little-endian
	 * unsigned pair, with the higher index passed first. Angle and status are single unsigned
	 * bytes, and x, y and z are masked to the range 0 to 255. posture_type and mNewVersion keep
	 * the signed byte value.
	 */
	static WearPackage createPackage(int record, int status, long stamp,
			byte[] params) {
		WearPackage wearPackage = new WearPackage();
		wearPackage.record = record;
		wearPackage.status = status;
		wearPackage.stamp = stamp;
		wearPackage.sit_statues = status;
		wearPackage.timeline = System.currentTimeMillis();

		// 处理久坐时长
		String temp = null;
		temp = DigitalUtil.bytesToHexString(new byte[] { params[6], params[5] });
		// 16进制字符串转整数
		int i = Integer.parseInt(temp, 16);
		wearPackage.lock_time = i;

		// 处理角度
		temp = DigitalUtil.bytesToHexString(new byte[] { params[8] });
		// 16进制字符串转整数
		i = Integer.parseInt(temp, 16);
		wearPackage.lock_angle = i;

		// 处理状态
		temp = DigitalUtil.bytesToHexString(new byte[] { params[9] });
		// 16进制字符串转整数
		i = Integer.parseInt(temp, 16);
		wearPackage.lock_status = i;

		wearPackage.x = params[10] & 0xFF;
		wearPackage.y = params[11] & 0xFF;
		wearPackage.currentDay = stampToDate(String.valueOf(stamp));
		wearPackage.z = params[12] & 0xFF;
		wearPackage.posture_type = params[13];
		wearPackage.mNewVersion = params[7];
		return wearPackage;
	}

	/**
	 * Parses the decimal string as epoch milliseconds and formats it as yyyy-MM-dd in the default
	 * time zone. Non-numeric input throws NumberFormatException.
	 */
	public static String stampToDate(String s) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// 将字符串转换为时间戳
		long timeStamp = new Long(s);
		String date = simpleDateFormat.format(new Date(timeStamp));
		return date;
	}

	/**
	 * Unlike the JSON methods, produces text whatever lock_status is, and never includes the axis
	 * fields.
	 */
	@Override
	public String toString() {
		return TAG + "|" + "duration" + ":" + lock_time + "," + "inclination"
				+ ":" + lock_angle + "," + "posture_time" + ":"
				+ TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
				+ "," + "timeline" + ":" + timeline;
	}

	@Override
	public String toJsonString() {
		
		// Sets the inherited showduration, although the JSON below writes the raw lock_time.
		showduration = lock_time < 1 ? 1 : (int)lock_time;
		
		JSONObject mObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject Object = new JSONObject();
		// Any non-zero lock status yields null, so callers must handle a null result.
		if (lock_status == 0) {
			try {
				Object.put("posture_time",
						TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
				Object.put("duration", lock_time);
				Object.put("inclination", lock_angle);
				Object.put("timeline", timeline);
				if (mNewVersion == 1) {

					Object.put("x", x);
					Object.put("y", y);
					Object.put("z", z);
					Object.put("posture_type", posture_type);
				}
				jsonArray.put(Object);
				mObject.put(TAG, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mObject.toString();
		} else {
			return null;
		}

	}

	/**
	 * Returns the bare object form of toJsonString and follows the same rule of returning null for
	 * a non-zero lock_status.
	 */
	@Override
	public String toJsonString1() {
		
		showduration = lock_time < 1 ? 1 : (int)lock_time;
		
		JSONObject Object = new JSONObject();
		if (lock_status == 0) {
			try {
				Object.put("posture_time",
						TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
				Object.put("duration", lock_time);
				Object.put("inclination", lock_angle);

				if (mNewVersion == 1) {

					Object.put("x", x);
					Object.put("y", y);
					Object.put("z", z);
					Object.put("posture_type", posture_type);
				}
				Object.put("timeline", timeline);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return Object.toString();
		} else {
			return null;
		}
	}

}
