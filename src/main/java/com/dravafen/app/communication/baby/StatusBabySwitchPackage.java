/*
 * Builds status-switch records for record 5 packets and serialises them for logging and upload.
 * createPackage remaps device statuses and sets a timeline. toString gives a text form used as the
 * stored description, toJsonString wraps the object in an array under the "status" key, and
 * toJsonString1 returns the bare object. The JSON forms pass true to convertTimeToString2 where
 * toString passes false.
 */
package com.dravafen.app.communication.baby;

import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.util.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatusBabySwitchPackage extends PackageBase {

	static final String TAG = "status";
	private StatusBabySwitchPackage(){}
	/**
	 * Builds a switch package; device statuses 2, 3 and 4 are mapped to 5, 6 and 8.
	 */
	static StatusBabySwitchPackage createPackage(int record,int status,long stamp,byte[] data)
	{
		StatusBabySwitchPackage sbsp = new StatusBabySwitchPackage();
		sbsp.record = record;
		sbsp.status = status;
		// Statuses not remapped are kept as they are; for example, status 1 stays 1 and status 3
		// becomes 6.
		if(status == 4)
		{
			sbsp.status = 8;
		}else if(status ==3)
		{
			sbsp.status = 6;
		}else if(status ==2)
		{
			sbsp.status = 5;
		}
		sbsp.stamp = stamp;
		// The timeline is the current time negated, so a clock reading of 1000 ms stores -1000.
		sbsp.timeline = -System.currentTimeMillis();
		return sbsp;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("status|");
		sb.append("status_type:");
		sb.append(status);
		sb.append(",");
		sb.append("status_time:");
		sb.append(TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false));
		sb.append(",");
		sb.append("timeline:");
		sb.append(timeline);
		return sb.toString();
	}

	@Override
	public String toJsonString() {
		JSONObject o = new JSONObject();
		JSONArray a = new JSONArray();
		JSONObject b = new JSONObject();
		 try {
			b.put("status_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			b.put("status_type",status);
			b.put("timeline", timeline);
			a.put(b);
			o.put(TAG, a);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
	
	@Override
	public String toJsonString1() {
		JSONObject b = new JSONObject();
		 try {
			b.put("status_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			b.put("status_type",status);
			b.put("timeline", timeline);
		} catch (JSONException e) {
			// If a put fails, the fields added before the failure are still returned.
			e.printStackTrace();
		}
		return b.toString();
	}
	

}
