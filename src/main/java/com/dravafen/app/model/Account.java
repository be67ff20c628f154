/*
 * Builds an account from server JSON plus locally stored user info, and keeps its best results in
 * step with local preferences. parseJson picks its source by ProductType.mCurreentProductType. For
 * BabyCare the response holds the baby profile and the adult data comes from DataManager's stored
 * info; otherwise the response holds the adult data and the baby profile is read from storage.
 * parseMainJson and parseOwner read the adult fields directly and also require an access_token
 * key. syncBestComplete looks up preferences by uid, so it needs a parsed account that has an
 * adult profile.
 */
package com.dravafen.app.model;

import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
	private String uid;
	private String email;
	private String mobile;
	private ProfileForAdult mProfileForAdult;
	private ProfileForBaby mProfileForBaby;
	/**
	 * Set only by syncBestComplete and null until that runs.
	 */
	private BestComplete mLatestBestComplete = null;

	@Override
	public String toString() {
		return "Account [uid=" + uid + ", email=" + email + ", mobile="
				+ mobile + ", mProfileForAdult=" + mProfileForAdult
				+ ", mProfileForBaby=" + mProfileForBaby
				+ ", mLatestBestComplete=" + mLatestBestComplete + "]";
	}

	/**
	 * Reads through to the adult profile, so mProfileForAdult must be non-null here.
	 */
	public BestComplete getmBestComplete() {
		return mProfileForAdult.getBestComplete();
	}

	/**
	 * 本地已存的最佳成绩优先，否则保存资料中的成绩
	 */
	public void syncBestComplete() {
		BestComplete loBestComplete = (BestComplete) DravaFenPreferences
				.restoreObjectWithUser(uid, BestComplete.class);
		// When nothing is stored yet, the profile's value is written to preferences so the next
		// call finds it locally.
		if (loBestComplete == null) {
			mLatestBestComplete = mProfileForAdult.getBestComplete();
			DravaFenPreferences.saveObjectWithUser(uid, mLatestBestComplete);
		} else {
			mLatestBestComplete = loBestComplete;
			// Putting the stored record into the profile means getmBestComplete returns the same
			// record that syncBestComplete chose.
			mProfileForAdult.setBestComplete(mLatestBestComplete);
		}
	}

	/**
	 * A JSONException at any step is caught, and the account comes back with only the fields set
	 * before it, so callers can receive null fields.
	 */
	public static Account parseJson(String response) {
		JSONObject accountJsonObject;
		Account account = new Account();
		try {
			accountJsonObject = new JSONObject(response);

			DataManager dm = DataManager.getInstance();
			// 产品类型1: 返回的是儿童资料，成人资料从本地读取
			if (ProductType.mCurreentProductType == ProductType.BabyCare) {
				account.mProfileForBaby = ProfileForBaby
						.parseJson(accountJsonObject);
				// This is a provisional uid from the baby profile, replaced below whenever stored
				// adult info exists.
				account.uid = account.mProfileForBaby.getUid();
				JSONObject adultProfile = dm.getJsonUserInfo(dm.getUsername(),
						0);
				if (adultProfile != null) {
					account.uid = adultProfile.getString("uid");
					account.email = adultProfile.getString("email");
					account.mobile = adultProfile.getString("mobile");
					if (adultProfile.has("user_profile")) {
						JSONObject userProfile = new JSONObject(
								adultProfile.getString("user_profile"));
						account.mProfileForAdult = ProfileForAdult
								.parseJson(userProfile);
					}

				} else {
					account.mProfileForAdult = null;
				}

			} else {
				account.uid = accountJsonObject.getString("uid");
				account.email = accountJsonObject.getString("email");
				account.mobile = accountJsonObject.getString("mobile");

				if (accountJsonObject.has("user_profile")) {
					JSONObject userProfile = new JSONObject(
							accountJsonObject.getString("user_profile"));
					account.mProfileForAdult = ProfileForAdult
							.parseJson(userProfile);
				}
				// In this branch the baby profile comes only from local storage, never from the
				// response.
				JSONObject userProfile = dm.getJsonUserInfo(dm.getUsername(), 1);
				if (userProfile != null) {
					account.mProfileForBaby = ProfileForBaby
							.parseJson(userProfile);
				}
			}

		} catch (JSONException e) {
		}
		return account;

	}

	public static Account parseMainJson(String response) {
		JSONObject accountJsonObject;
		Account account = new Account();
		try {
			accountJsonObject = new JSONObject(response);
			DataManager dm = DataManager.getInstance();

			account.uid = accountJsonObject.getString("uid");
			// 必须字段，缺失时抛出异常
			accountJsonObject.getString("access_token");
			account.email = accountJsonObject.getString("email");
			account.mobile = accountJsonObject.getString("mobile");

			if (accountJsonObject.has("user_profile")) {
				JSONObject userProfile = new JSONObject(
						accountJsonObject.getString("user_profile"));
				account.mProfileForAdult = ProfileForAdult
						.parseJson(userProfile);
			}

			JSONObject userProfile = dm.getJsonUserInfo(dm.getUsername(), 1);
			if (userProfile != null) {
				account.mProfileForBaby = ProfileForBaby
						.parseJson(userProfile);
			}

		} catch (JSONException e) {
		}
		return account;

	}

	/**
	 * Reads the same fields as parseMainJson but skips the baby profile, and lets JSONException
	 * reach the caller instead of returning a partial account.
	 */
	public static Account parseOwner(JSONObject json) throws JSONException {
		Account account = new Account();
		account.uid = json.getString("uid");
		// 必须字段，缺失时抛出异常
		json.getString("access_token");
		account.email = json.getString("email");
		account.mobile = json.getString("mobile");

		if (json.has("user_profile")) {
			JSONObject userProfile = new JSONObject(
					json.getString("user_profile"));
			account.mProfileForAdult = ProfileForAdult.parseJson(userProfile);
		}

		return account;
	}

	public ProfileForAdult getmProfileForAdult() {
		return mProfileForAdult;
	}

	public ProfileForBaby getmProfileForBaby() {
		return mProfileForBaby;
	}

	public String getUid() {
		return uid;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Returns null when there is no adult profile, as getLang does; setLang then does nothing.
	 */
	public String getTimeZone() {
		if (mProfileForAdult == null) {
			return null;
		}
		return mProfileForAdult.getTime_zone();
	}

	public String getLang() {
		if (mProfileForAdult == null) {
			return null;
		}
		return mProfileForAdult.getLang();
	}

	public void setLang(String lang) {
		if (mProfileForAdult == null) {
			return;
		}
		mProfileForAdult.setLang(lang);
	}

}
