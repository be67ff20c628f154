/*
 * Callback pair that SportDetailObject calls when a day's fetch succeeds or fails.
 */
package com.dravafen.app.model;

public interface SportDetailObserver{
	public void fetchDataSuccess(int day);
	public void reportServerError(int error,int day ,String msg);
}
