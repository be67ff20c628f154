/*
 * Names the EventBus tags used to pair posts with their subscribers, along with the enum values
 * sent as event payloads. Each tag is a plain string, so a subscriber matches only when the sender
 * uses the identical constant value.
 */
package com.dravafen.app.server;

public class AccountTag {

	/**
	 * event bus tag
	 */
	public static final String LOGIN = "login";
	public static final String REGISTER = "register";
	public static final String EXIT = "exit";
	public static final String VERIFICATION = "verification";
	public static final String TARGET = "target";
	public static final String INFORMATION = "information";
	public static final String CHECK = "check";
	public static final String LOGINPROFILE = "loginprofile";
	public static final String LOGINTARGET = "logintarget";
	public static final String DEVICE_BIND = "devicebind";
	public static final String BATTERY = "battery";
	public static final String UPDATETARGET = "uodatetarget";
	public static final String WAIT = "wait";
	public static final String NEWMESSAGE = "newmessage";
	public static final String NEWMESSAGE1 = "newmessage1";

	public enum ExitType {
		Resync, SignOut
	};

	/**
	 * The result payload of an account check: success, Empty, other or fail.
	 */
	public enum AccountCheck {
		success, Empty, other, fail
	};

	public enum WaitType {
		waitting, cancel_waitting
	};

	public enum BindReq {
		Success, Error
	};

	/**
	 * BleDataCheckProxy.checkBattery posts these on BATTERY, and initBatteryDialog maps each one
	 * to its warning text.
	 */
	public enum BatteryType {
		low, notenuogh
	};
}
