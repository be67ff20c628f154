/*
 * Enum values used as event payloads; the receiver tells them apart by the event tag they arrive
 * on.
 */
package com.dravafen.app.tag;

/**
 * Event values for GPS: GpsControl, posted on tag "GpsSwitch", asks to open or close GPS;
 * GpsRunStatus, posted on tag "GpsIndicator", shows or hides the floating run indicator.
 */
public class GpsTag {

	public static enum GpsControl {
		Open, Close
	}

	public static enum GpsRunStatus {
		show, dismiss
	}
}
