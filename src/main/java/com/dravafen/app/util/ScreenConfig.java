/*
 * Static screen width, height and density fields, each zero until assigned.
 */
package com.dravafen.app.util;

public class ScreenConfig {
	public static int ScreenW;
	public static int ScreenH;
	public static float ScreenDesity;
}
