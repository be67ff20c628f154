/*
 * Decodes a battery report (flag at byte 5, percentage at byte 6) and, as part of creation, pushes
 * the values to DataManager with the connection state and current product type. Renderings follow
 * the other packages: a text line and JSON under "power", each adding the device serial looked up
 * from DataManager for the current user and product type at render time.
 */
package com.dravafen.app.communication;

import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryPackage extends PackageBase {
	/**
	 * Private, so instances come only from createPackage, which always performs the battery
	 * update.
	 */
	private BatteryPackage() {
	}

	public long battery_percent;
	public long battery_flag;// 0 not alarm;1 alarm
	public static final String TAG = "power";

	public static BatteryPackage createPackage(int record, int status, long stamp, byte[] data, DataManager dataManager,
			boolean isDeviceConnected) {
		BatteryPackage bPackage = new BatteryPackage();
		bPackage.record = record;
		bPackage.status = status;
		bPackage.stamp = stamp;
		bPackage.timeline=System.currentTimeMillis();
		// Each single byte reads as 0 to 255 through the hex round trip; data needs at least 7
		// bytes.
		bPackage.battery_flag = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[5] }), 16);
		bPackage.battery_percent = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[] { data[6] }), 16);
		// Only flag value 1 counts as an alarm; any other value, e.g. 2, is passed as false. This
		// update runs on every creation, whether or not the package is later rendered.
		dataManager.updateBattery((int) bPackage.battery_percent, bPackage.battery_flag == 1 ? true : false,
				isDeviceConnected,ProductType.mCurreentProductType);

		return bPackage;
	}

	@Override
	public String toString() {
		DataManager dataManager = DataManager.getInstance();
		StringBuffer sb = new StringBuffer();
		sb.append("power|");
		sb.append("power:");
		sb.append(battery_percent);
		sb.append(",");

		sb.append("device_sn:");
		// The serial is read when the string is built, so it reflects the user and product type at
		// that moment, not at decode.
		sb.append(dataManager.getSnInfo(dataManager.getUsername(), ProductType.mCurreentProductType));
		sb.append(",");

		sb.append("power_time:");
		sb.append(TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, false));

		sb.append(",");
		sb.append("timeline:");
		sb.append(timeline);
		return sb.toString();
	}

	@Override
	public String toJsonString() {
		JSONObject jobject = new JSONObject();

		JSONArray array = new JSONArray();
		JSONObject alarm = new JSONObject();
		try {
			DataManager dataManager = DataManager.getInstance();
			alarm.put("power_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			alarm.put("device_sn", dataManager.getSnInfo(dataManager.getUsername(), ProductType.mCurreentProductType));
			alarm.put("power", battery_percent);
			alarm.put("timeline", timeline);
			array.put(alarm);
			jobject.put(TAG, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();

	}

	@Override
	public String toJsonString1() {
		JSONObject jobject = new JSONObject();
		try {
			DataManager dataManager = DataManager.getInstance();
			jobject.put("power_time", TimeZoneUtils.convertTimeToString2(stamp, TimeZoneUtils.DravaFenDateFormate.SDF2, true));
			jobject.put("device_sn", dataManager.getSnInfo(dataManager.getUsername(), ProductType.mCurreentProductType));
			jobject.put("power", battery_percent);
			jobject.put("timeline", timeline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject.toString();
	}
}
