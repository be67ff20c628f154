/*
 * Decodes a walking record from a device byte frame into time, steps, calories, speed and a
 * realtime value, then renders it as a Sport row, text or JSON. Instances come only from the two
 * createPackage factories, which fill the inherited record, status, stamp and timeline fields. The
 * status value is used as the sport item id in every output. equals and hashCode extend the base
 * class versions with all five decoded fields.
 */
package com.dravafen.app.communication;

import android.util.Log;

import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WalkPackage extends PackageBase {

	protected float walk_time;//运动总时长
	protected float walk_speed;
	protected int walk_step;// 步数
	protected float walk_calories;// 热量
	/**
	 * Signed copy of frame byte 13, so raw values of 0x80 and above become negative.
	 */
	private int realtime;
	

	static final String TAG = "sport";

	
	/**
	 * Folds the same five fields that equals compares into the base hash. Floats are hashed by
	 * their bit pattern to match equals.
	 */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = super.hashCode();
		result = prime * result + this.realtime;
		result = prime * result + Float.floatToIntBits(this.walk_calories);
		result = prime * result + Float.floatToIntBits(this.walk_speed);
		result = prime * result + this.walk_step;
		result = prime * result + Float.floatToIntBits(this.walk_time);
		return result;
	}

	
	/**
	 * Requires the base class to judge the objects equal and the exact runtime classes to match.
	 * Floats compare by bit pattern, so 0.0f and -0.0f differ while two NaN values are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		WalkPackage other = (WalkPackage) obj;
		if (this.realtime != other.realtime)
			return false;
		if (Float.floatToIntBits(this.walk_calories) != Float.floatToIntBits(other.walk_calories))
			return false;
		if (Float.floatToIntBits(this.walk_speed) != Float.floatToIntBits(other.walk_speed))
			return false;
		if (this.walk_step != other.walk_step)
			return false;
		if (Float.floatToIntBits(this.walk_time) != Float.floatToIntBits(other.walk_time))
			return false;
		return true;
	}

	private WalkPackage() {

	}

	/**
	 * Reads params indexes 5 to 13, so at least 14 bytes are needed. Two-byte fields pass the
	 * higher index first, which gives little-endian unsigned values. Time is used unscaled, while
	 * calories and speed are in hundredths, so a raw 0x012C (300) becomes 3.0.
	 */
	static WalkPackage createPackage(int record, int status, long stamp,
			byte[] params) {
		WalkPackage walkPackage = new WalkPackage();
		walkPackage.record = record;
		walkPackage.status = status;
		walkPackage.stamp = stamp;
		walkPackage.timeline = System.currentTimeMillis();

		// 处理运动总时长
		String temp = null;
		temp = DigitalUtil.bytesToHexString(new byte[] { params[6], params[5] });
		// 16进制字符串转整数
		int i = Integer.parseInt(temp, 16);
		walkPackage.walk_time = i;
		// 处理步数
		temp = DigitalUtil.bytesToHexString(new byte[] { params[8], params[7] });
		// 16进制字符串转整数
		i = Integer.parseInt(temp, 16);
		walkPackage.walk_step = i;

		// 处理卡路里
		temp = DigitalUtil.bytesToHexString(new byte[] { params[10],
				params[9] });
		// 16进制字符串转整数
		i = Integer.parseInt(temp, 16);
		walkPackage.walk_calories = (float) i;
		walkPackage.walk_calories = walkPackage.walk_calories / 100;
		
		//处理速度
		temp = DigitalUtil.bytesToHexString(new byte[] { params[12],
				params[11] });
		// 16进制字符串转整数
		i = Integer.parseInt(temp, 16);
		walkPackage.walk_speed = (float) i;
		walkPackage.walk_speed = walkPackage.walk_speed / 100;
		//实时批量
		walkPackage.realtime  = params[13];

		return walkPackage;
	}
	
	/**
	 * Builds a header-only package, in which every walk metric and realtime stay 0.
	 */
	static WalkPackage createPackage(int record, int status, long stamp) {
		WalkPackage walkPackage = new WalkPackage();
		walkPackage.record = record;
		walkPackage.status = status;
		walkPackage.stamp = stamp;
		walkPackage.timeline = System.currentTimeMillis();

		return walkPackage;
	}
	
	/**
	 * Truncates the duration to a whole number and uses the frame stamp as the start time. Speed
	 * and realtime are not stored.
	 */
	Sport getSport(String name){
		
		Sport sport = new Sport();
		sport.setCalorie(walk_calories);
		sport.setDuration((int) walk_time);
		sport.setSport_item_id(status);
		sport.setSteps(walk_step);
		sport.setUid(name);
		sport.setUpload_status(true);
		sport.setStart_time(stamp);
		sport.setIsFromserver(false);
		return sport;
		
	}

	@Override
	public String toString() {
		
		// Also sets the inherited showduration. Values below 1 show as 1, and others are
		// truncated, so 12.9 becomes 12.
		showduration = walk_time < 1 ? 1 : (int)walk_time;
		
		return TAG + "|" 
		+ "sport_item_id" + ":" + status + "," 
		+ "steps" + ":" + walk_step + "," 
		+ "calorie" + ":" + walk_calories + ","
				+ "duration" + ":" + showduration + "," + "speed" + ":"
				+ walk_speed + "," + "start_time" + ":"
				+ TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false)
				+ "," + "timeline" + ":" + timeline;
	}

	@Override
	public String toJsonString() {
		
		showduration = walk_time < 1 ? 1 : (int)walk_time;
		
		// Produces the shape {"sport":[{...}]}. On a JSONException the trace is printed, and the
		// partial object is still returned.
		JSONObject mObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject Object = new JSONObject();
		try {
			Object.put("sport_item_id", status);
			Object.put("start_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			Object.put("calorie", walk_calories);
			Object.put("steps", walk_step);
			Object.put("duration", showduration);
			Object.put("speed", walk_speed);
			Object.put("timeline", timeline);
			jsonArray.put(Object);
			mObject.put(TAG, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mObject.toString();
	}

	@Override
	public String toJsonString1() {
		
		// Returns the bare object form of toJsonString. It also writes that JSON to logcat at
		// error level under the tag "hu" before returning.
		showduration = walk_time < 1 ? 1 : (int)walk_time;
		
		JSONObject Object = new JSONObject();
		try {
			Object.put("sport_item_id", status);
			Object.put("start_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			Object.put("calorie", walk_calories);
			Object.put("steps", walk_step);
			Object.put("duration", showduration);
			Object.put("speed", walk_speed);
			Object.put("timeline", timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("hu",Object.toString());
		return Object.toString();
	}

}
