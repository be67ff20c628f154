/*
 * Parses one breath-rate frame. createPackage copies the caller's record, status and timestamp,
 * stores the local receive time in timeline, and reads the rate from byte 5 of data. The string
 * methods then format those fields: toJsonString wraps the single entry in an array under the
 * breath key, while toJsonString1 returns the bare object.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyBreathpackage extends PackageBase {

	private int mBreathRate;

	public int getmBreathRate() {
		return mBreathRate;
	}

	protected BabyBreathpackage() {
	}

	static BabyBreathpackage createPackage(int record, int status, long timeStamp,
			byte[] data) {
		BabyBreathpackage package_ = new BabyBreathpackage();
		package_.record = record;
		package_.status = status;
		package_.stamp = timeStamp;
		package_.timeline = System.currentTimeMillis();
		// data needs at least 6 bytes. The single byte is read back through its hex text in base
		// 16.
		package_.mBreathRate = Integer.parseInt(DigitalUtil
				.bytesToHexString(new byte[] { data[5]}), 16);	
		
		return package_;
	}

	@Override
	public String toString() {
		return "gesture|" + ",mBreathRate:" + this.mBreathRate
				+ ",start_time:"
				+ TimeZoneUtils.convertTimeToString2(this.stamp,

				TimeZoneUtils.DravaFenDateFormate.SDF2,false) + ",timeline:"
				+ this.timeline;
	}

	@Override
	public String toJsonString() {
		JSONObject resultObject = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		// On JSONException the stack trace is printed and the method still returns a string. That
		// string is {} if the failure came before the array was added.
		try {
			object.put("start_time", TimeZoneUtils.convertTimeToString2(
					this.stamp,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("mBreathRate", this.mBreathRate);
			object.put("timeline", this.timeline);
			array.put(object);
			resultObject.put(BabyPackageTag.breath, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject.toString();
	}

	@Override
	public String toJsonString1() {
		JSONObject object = new JSONObject();
		try {
			object.put("start_time", TimeZoneUtils.convertTimeToString2(
					this.stamp,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("mBreathRate", this.mBreathRate);	
			object.put("timeline", this.timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
