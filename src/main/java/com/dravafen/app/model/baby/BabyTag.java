/*
 * Shared keys for refreshing sleep info and the latest event, plus a three-state result for server
 * requests.
 */
package com.dravafen.app.model.baby;

public class BabyTag {

	public final static String REFRESH_SLEEP_INFO = "refresh_sleep_info";
	public final static String REFRESH_LATEST_EVENT = "refresh_latest_event";

	public static enum ServerStatus {
		Success, NoMoreData, Error;
	}
}
