/*
 * Returns the android.os.Build fields for OS release, brand and model, unchanged.
 */
package com.dravafen.app.util;

import android.os.Build;

/**
 * The phone's system version, brand and model, as sent with the sign-in.
 */
public class SystemUtil {

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}
}
