/*
 * Parses a posture frame. createPackage copies the caller's record, status and timestamp, sets
 * timeline to the local receive time, and reads layStatus from byte 5 of data. The string methods
 * format those fields: toJsonString nests one entry in an array under the gesture key, and
 * toJsonString1 gives the bare object.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyGesturepackage extends PackageBase {
	/**
	 * Named codes 0 to 4 for lying positions. createPackage stores the byte as read and does not
	 * limit layStatus to these codes.
	 */
	public static final int OnBack = 0;
	public static final int OnStomach = 1;
	public static final int LeftSide = 2;
	public static final int RightSide = 3;
	public static final int StandUp = 4;

	/**
	 * Protected, so code in this package and subclasses can write it directly without going
	 * through createPackage.
	 */
	protected int layStatus;

	public int getLayStatus() {
		return layStatus;
	}

	protected BabyGesturepackage() {
	}

	static BabyGesturepackage createPackage(int record, int status,
			long timeStamp, byte[] data) {
		BabyGesturepackage package_ = new BabyGesturepackage();
		package_.record = record;
		package_.status = status;
		package_.stamp = timeStamp;
		package_.timeline = System.currentTimeMillis();

		// data needs at least 6 bytes. Byte 5 is read through its hex text in base 16.
		package_.layStatus = Integer.parseInt(DigitalUtil
				.bytesToHexString(new byte[] { data[5] }), 16);
		return package_;
	}

	@Override
	public String toString() {
		return "gesture|" + ",layStatus:" + this.layStatus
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
		try {
			object.put("start_time", TimeZoneUtils.convertTimeToString2(
					this.stamp,TimeZoneUtils.DravaFenDateFormate.SDF2,true));
			object.put("layStatus", this.layStatus);
			object.put("timeline", this.timeline);
			array.put(object);
			resultObject.put(BabyPackageTag.gesture, array);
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
			object.put("layStatus", this.layStatus);	
			object.put("timeline", this.timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
