/*
 * Groups Bluetooth-related constants: three enums for connection outcome, an on/off toggle and a
 * sitting type, plus a set of string identifiers shared by name.
 */
package com.dravafen.app.ble;

public class BleTag {
	public static final String TAG = "TAG";

	public static enum BleConnect {
		Success, Failure, Disconnected
	}

	public static enum BleToggle {
		on, off
	}

	public static enum SitType {
		Sitng, Sitlongng
	}

	public static final String ALRMSTART = "alrmstart";
	public static final String ALRMTIMEOUT = "alrmtimeout";
	public static final String ALRMCOMPLETE = "alrmcomplete";
	public static final String SIT_NOTTIFICATION = "sit_nottification";
	public static final String REFRESH_SPORT_TIME = "refresh_sport_time";
	public static final String REFRESH_MORE_SPORT_TIME = "refresh_more_sport_time";
	public static final String BLE_BIND = "bind_notify";
}
