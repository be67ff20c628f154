/*
 * Parses a sleep-detail frame of at least 10 bytes into three angle bytes and a two-byte
 * acceleration value. createPackage is the only way to build one, since the constructor is
 * private. It copies the caller's record, status and timestamp and stores the local receive time
 * in timeline. The string methods format the result and label the timestamp record_time, and
 * toJsonString wraps the entry in an array under sleep_detail.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabySleepDetailPackage extends PackageBase{
	
	private BabySleepDetailPackage()
	{
		
	}

	public static BabySleepDetailPackage createPackage(int record,int status,long stamp,byte[] data){
		BabySleepDetailPackage object=new BabySleepDetailPackage();
		object.record=record;
		object.status=status;
		object.stamp=stamp;
		object.timeline=System.currentTimeMillis();
		
		byte[] byteArray=new byte[]{data[5]};
		// Bytes 5, 6 and 7 become x, y and z, each read through its hex text in base 16.
		object.angle_x=Integer.parseInt(DigitalUtil.bytesToHexString(byteArray), 16);
		byteArray=new byte[]{data[6]};
		object.angle_y=Integer.parseInt(DigitalUtil.bytesToHexString(byteArray), 16);
		byteArray=new byte[]{data[7]};
		object.angle_z=Integer.parseInt(DigitalUtil.bytesToHexString(byteArray), 16);

		// little-endian 16-bit value
		byteArray=new byte[]{data[9],data[8]};
		// The bytes were swapped so the high byte comes first in the hex text. For example,
		// data[8]=0x34 and data[9]=0x12 give 1234, which is 4660.
		object.max_accel_value=Integer.parseInt(DigitalUtil.bytesToHexString(byteArray), 16);

		return object;
	}
	
	private int angle_x;
	private int angle_y;
	private int angle_z;
	private int max_accel_value;

	@Override
	public String toString(){
		return BabyPackageTag.sleepdetail+"|"
				+"x:"+this.angle_x
				+",y:"+this.angle_y
				+",z:"+this.angle_z
				+",acc:"+this.max_accel_value
				+",record_time:"+TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,false)
				+",timeline:"+this.timeline;
	}
	@Override
	public String toJsonString() {
		JSONObject resultObject=new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		// Any JSONException is printed and swallowed, and the method still returns a string. That
		// string is {} if the failure came before the array was added.
		try {
			object.put("record_time",TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("x", this.angle_x);
			object.put("y", this.angle_y);
			object.put("z", this.angle_z);
			object.put("acc", this.max_accel_value);
			object.put("timeline", this.timeline);
			array.put(object);
			resultObject.put(BabyPackageTag.sleepdetail, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject.toString();
	}
	
	@Override
	public String toJsonString1() {
		JSONObject object = new JSONObject();
		try {
			object.put("record_time",TimeZoneUtils.convertTimeToString2(this.stamp, TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("x", this.angle_x);
			object.put("y", this.angle_y);	
			object.put("z", this.angle_z);
			object.put("acc", this.max_accel_value);
			object.put("timeline", this.timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
