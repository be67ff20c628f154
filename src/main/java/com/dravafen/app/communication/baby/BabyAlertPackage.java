/*
 * Turns one received frame into an alert record. createPackage copies the caller's record, status
 * and timestamp, stores the local receive time in timeline, and takes mode, notify and sleepstatus
 * from bytes 5, 6 and 7 of data. isOpen and isPlaySound read those fields, and isEqual compares
 * two parsed alerts. The string methods format the same state for logs and JSON, nesting the JSON
 * entry under the alert key.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyAlertPackage extends PackageBase {
	private int mode;
	private int notify;//是否开启报警
	private int sleepstatus;//睡眠状态
	
	protected BabyAlertPackage() {
	}
	
	static BabyAlertPackage createPackage(int record,int status, long timeStamp,byte[] data) {
		BabyAlertPackage package_ = new BabyAlertPackage();
		package_.record = record;
		package_.status = status;
		package_.stamp = timeStamp;
		package_.timeline = System.currentTimeMillis();
		// data must hold at least 8 bytes, or indexing throws ArrayIndexOutOfBoundsException. mode
		// and notify are each read by parsing the byte's hex text in base 16.
		package_.mode = Integer.parseInt(DigitalUtil
				.bytesToHexString(new byte[] {data[5]}), 16);				
		package_.notify = Integer.parseInt(DigitalUtil
				.bytesToHexString(new byte[] {data[6]}), 16);
		// Taken as the raw Java byte, which is signed, so any byte above 0x7F gives a negative
		// value here.
		package_.sleepstatus =data[7];
		return package_;
	}
	/**
	 * Ignores stamp, timeline and sleepstatus, so two alerts with different times can count as
	 * equal. A null target throws NullPointerException.
	 */
	public boolean isEqual(BabyAlertPackage target){
		if ((this.record ==target.record)&&
			(this.status==target.status)&&
			(this.mode==target.getMode())&&
			(this.notify==target.notify)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPlaySound(){		

		// Sound plays whenever mode is 1. For any other mode it plays only when sleepstatus is 0,
		// so mode 2 with sleepstatus 1 gives false.
		if (this.mode == 1) {
			return true;
		} else {
			if (this.sleepstatus == 0) {
				return true;
			} else {
				return false;
			}
		}		
	}
	
	public int getMode(){
		return this.mode;		
	}
	
	public int getSleepstatus(){
		return this.sleepstatus;		
	}
	
	public boolean isOpen(){
		if (this.notify == 1) {
			return true;
		} else {
			return false;
		}	
	}
	
	@Override
	public String toString() {
		return "alert|"+",mode:"+this.mode+",notify:"+this.notify
			+",start_time:"+TimeZoneUtils.convertTimeToString2(this.stamp ,TimeZoneUtils.DravaFenDateFormate.SDF2,false)
			+",timeline:"+this.timeline;
	}
	@Override
	public String toJsonString() {
		JSONObject resultObject =new JSONObject();
		JSONArray array =new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("start_time", TimeZoneUtils.convertTimeToString2(this.stamp ,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("notify", this.notify);
			object.put("mode", this.mode);
			object.put("timeline", this.timeline);
			array.put(object);
			resultObject.put(BabyPackageTag.alert,array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject.toString();
	}
	
	@Override
	public String toJsonString1() {
		JSONObject object = new JSONObject();
		try {
			object.put("start_time", TimeZoneUtils.convertTimeToString2(this.stamp ,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("mode", this.mode);
			object.put("notify", this.notify);	
			object.put("timeline", this.timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
}
