/*
 * String constants for a goal's type field, compared case-insensitively by
 * HealthTitle.getShowRealValue to choose how the real value is shown.
 */
package com.dravafen.app.model.health;

public class HealthGoalType {

	public final static String TypeDouble = "double";
	public final static String TypeInt = "int";
	public final static String Typepercent = "percent";
	public final static String Typedate = "date";
	public final static String Typearea = "area";
	
	
}
