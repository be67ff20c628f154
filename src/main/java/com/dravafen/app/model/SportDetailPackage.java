/*
 * Holds one sport segment parsed from JSON: step count, start time text, duration, type and
 * calorie. All five keys are required, so a missing one makes parseJsonObject throw JSONException.
 */
package com.dravafen.app.model;

import com.dravafen.app.util.TimeZoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SportDetailPackage{
	
	public int mStep;// 步数
	public String mStart_time ;//运动起始时间
	public long mDuration;// 持续时间
	public int mType ;
	public double mCalorie;
	private long mLongStartTime;
	
	
	@Override
	public String toString() {
		return "SportDetailPackage [mStep=" + mStep + ", mStart_time="
				+ mStart_time + ", mDuration=" + mDuration + ", mType=" + mType
				+ ", mCalorie=" + mCalorie + ", mLongStartTime=" + mLongStartTime
				+ "]";
	}
	/**
	 * Parses mStart_time with the TimeZoneUtils format SDF2, divides the result by 1000 and stores
	 * it, doing this again on every call. toString shows 0 for this field until the method has
	 * run.
	 */
	public long getmLongStartTime(){
		mLongStartTime = TimeZoneUtils.getLongTimeByString(mStart_time, TimeZoneUtils.DravaFenDateFormate.SDF2,true)/1000;
		return mLongStartTime;
	}
	
	public static SportDetailPackage parseJsonObject(JSONObject jsonObject) throws JSONException{
		SportDetailPackage sdp = new SportDetailPackage();
		
		sdp.mStep = jsonObject.getInt("step");
		sdp.mStart_time = jsonObject.getString("start_time");
		sdp.mDuration = jsonObject.getLong("duration");
		sdp.mType = jsonObject.getInt("type");
		sdp.mCalorie = jsonObject.getDouble("calorie");
		
		return sdp;
	}

}
