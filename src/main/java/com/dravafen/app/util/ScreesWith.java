/*
 * Reads pixel sizes from the display metrics and system resources of the given context.
 */
package com.dravafen.app.util;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class ScreesWith {

	public static int getScreenHight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The system's status bar height, or 0 when the system names none.
	 */
	public static int getStatuBarHeight(Context context) {
		// getIdentifier returns 0 when the platform defines no such dimension.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
