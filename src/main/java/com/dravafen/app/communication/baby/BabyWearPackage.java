/*
 * Parses a wear frame of at least 10 bytes into a duration and a motion count, each a two-byte
 * value with the low byte first; byte 7 is not read. Only createPackage can build one, since the
 * constructor is private. It copies the caller's record, status and timestamp and stores the local
 * receive time in timeline. The string methods output these under the posture key, with the
 * timestamp labelled posture_time.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BabyWearPackage extends PackageBase
{
	private BabyWearPackage()
	{
		
	}
	
	static BabyWearPackage createPackage(int record,int status,long stamp,byte[] data){
		BabyWearPackage object=new BabyWearPackage();
		object.record=record;
		object.status=status;
		object.stamp=stamp;
		object.timeline=System.currentTimeMillis();
		// The high byte is placed first in the hex text. For example, data[5]=0x3C and
		// data[6]=0x00 give 003C, which is 60.
		byte[] byteArray=new byte[]{data[6],data[5]};
		//duration
		object.duration=Integer.parseInt(DigitalUtil.bytesToHexString(byteArray),16);
		// motion_times uses the same order: data[8] is the low byte and data[9] the high byte.
		byteArray=new byte[]{data[9],data[8]};
		//motion_times
		object.motion_times=Integer.parseInt(DigitalUtil.bytesToHexString(byteArray),16);
		return object;
	}
	
	private long duration;
	private long motion_times;

	@Override
	public String toString(){
		return BabyPackageTag.wear+"|"
				+"duration:"+this.duration
				+",motion_times:"+this.motion_times
				+",posture_time:"+TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,false)
				+",timeline:"+this.timeline;
	}
	@Override
	public String toJsonString() {
		JSONObject resultObject =new JSONObject();
		JSONArray array =new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("posture_time", TimeZoneUtils.convertTimeToString2(this.stamp ,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("duration", this.duration);
			object.put("motion_times", this.motion_times);
			object.put("timeline", this.timeline);
			array.put(object);
			resultObject.put(BabyPackageTag.wear,array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject.toString();
	}
	
	@Override
	public String toJsonString1() {
		JSONObject object = new JSONObject();
		try {
			object.put("posture_time", TimeZoneUtils.convertTimeToString2(this.stamp ,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("duration", this.duration);
			object.put("motion_times", this.motion_times);
			object.put("timeline", this.timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
