/*
 * Stores the signed-in user's identifier, password and access token through DravaFenPreferences'
 * object store, and restores or clears the token from the stored copy.
 */
package com.dravafen.app.model;

import com.dravafen.app.storage.DravaFenPreferences;

public class PreviousUserInfo {

	private String identifier;
	private String password;
	private String accesstoken;

	@Override
	public String toString() {
		return "PreviousUserInfo [identifier=" + identifier + ", password="
				+ password + ", accesstoken=" + accesstoken + "]";
	}

	public PreviousUserInfo(String identifier, String password,
			String accesstoken) {
		super();
		this.identifier = identifier;
		this.password = password;
		this.accesstoken = accesstoken;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getPassword() {
		return password;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	/**
	 * 保存已登录用户信息
	 */
	public void savePref() {

		DravaFenPreferences.saveObject(this);
	}

	/**
	 * 恢复用户信息
	 */
	public static PreviousUserInfo restorePref() {

		// Returns null when nothing is stored.
		Object obj = DravaFenPreferences.restoreObject(PreviousUserInfo.class);
		if (obj != null) {
			return (PreviousUserInfo) obj;
		}
		return null;
	}

	public static void clearAccessToken() {
		// Changes the stored copy only, and does nothing if none exists.
		Object obj = DravaFenPreferences.restoreObject(PreviousUserInfo.class);
		if (obj != null) {
			PreviousUserInfo info = (PreviousUserInfo) obj;
			info.accesstoken = null;
			info.savePref();
		}

	}
}
