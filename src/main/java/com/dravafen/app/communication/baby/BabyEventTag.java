/*
 * Holds the string names of baby events such as alarm start and end, breath, gesture and message
 * refresh. Gesture's value is lowercase, unlike its siblings.
 */
package com.dravafen.app.communication.baby;

public class BabyEventTag {
	public static final String  EndAlarm = "ENDALARM";
	public static final String  StartAlarm = "STARTALARM";
	public static final String  NotifyAlarmToDialog = "NotifyAlarmToDialog";
	public static final String Th = "Th";

	public static final String Alarm = "Alarm";
	public static final String Breath = "Breath";
	public static final String Gesture = "gesture";
	public static final String  NotifyBabyMsgRefresh  = "NotifyBabyMsgRefresh";
}
