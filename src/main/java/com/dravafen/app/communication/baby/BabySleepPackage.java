/*
 * Parses a sleep-summary frame of at least 9 bytes: a two-byte duration from bytes 5 and 6, a
 * sleep type from byte 7 and a posture from byte 8. Only createPackage can build one, since the
 * constructor is private. It copies the caller's record, status and timestamp and stores the local
 * receive time in timeline. The string methods emit these under the sleep key, labelling
 * sleep_status as sleep_type and sleep_layStatus as posture_type.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BabySleepPackage extends PackageBase
{
	private BabySleepPackage()
	{
		
	}
	
	static BabySleepPackage createPackage(int record,int status,long stamp,byte[] data){
		BabySleepPackage object=new BabySleepPackage();
		object.record=record;
		object.status=status;
		object.stamp=stamp;
		object.timeline=System.currentTimeMillis();
		
		//duration
		object.duration=Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{data[6],data[5]}), 16);
		//type
		object.sleep_status=Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{data[7]}), 16);
		object.sleep_layStatus=Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{data[8]}), 16);
		// A byte of 0xFF, which parses to 255, is stored as -1. Every other posture value is kept
		// as read.
		if (object.sleep_layStatus==255) {
			object.sleep_layStatus=-1;
		}
		
		return object;
	}
	
	/**
	 * Parsed from data[6] then data[5] as hex text. For example, data[5]=0x2C and data[6]=0x01
	 * give 012C, which is 300.
	 */
	private long duration;
	private long sleep_status;
	private long sleep_layStatus;

	@Override
	public String toString(){
		return BabyPackageTag.sleep+"|"
				+"duration:"+this.duration
				+",sleep_type:"+this.sleep_status
				+",posture_type:"+this.sleep_layStatus
				+",start_time:"+TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,false)
				+",timeline:"+this.timeline;
	}
	@Override
	public String toJsonString() {
		JSONObject resultObject=new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("start_time",TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("duration", this.duration);
			object.put("sleep_type", this.sleep_status);
			object.put("posture_type", this.sleep_layStatus);		
			object.put("timeline", this.timeline);
			array.put(object);
			resultObject.put(BabyPackageTag.sleep, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject.toString();
	}
	@Override
	public String toJsonString1() {
		JSONObject object = new JSONObject();
		try {
			object.put("start_time",TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("duration", this.duration);
			object.put("sleep_type", this.sleep_status);
			object.put("posture_type", this.sleep_layStatus);		
			object.put("timeline", this.timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
