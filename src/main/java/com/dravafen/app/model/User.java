/*
 * Builds User objects from a server JSON reply in two variants: parseUser fills rankInfo and
 * parseShoeUser fills mRankShoeInfo, each leaving the other rank field null. Both then read uid
 * and the profile from an optional nested "user" object.
 */
package com.dravafen.app.model;

import com.dravafen.app.model.health.RankShoeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String uid;

	public RankInfo rankInfo;

	public RankShoeInfo mRankShoeInfo;
	public ProfileForAdult mProfile;

	public static User parseUser(JSONObject jsonobj) throws JSONException {
		User user = new User();
		// The top-level object, not the nested "user" object, is handed to the rank parser.
		user.rankInfo = RankInfo.parseJson(jsonobj);

		// A missing "user", uid or user_profile key leaves that field null instead of throwing.
		if (jsonobj.has("user")) {
			JSONObject u = jsonobj.getJSONObject("user");
			if (u.has("uid")) {
				user.uid = u.getString("uid");
			}
			if (u.has("user_profile")) {
				user.mProfile = ProfileForAdult.parseJson(u
						.getJSONObject("user_profile"));
			}
		}
		return user;
	}

	public static User parseShoeUser(JSONObject jsonobj) throws JSONException {
		User user = new User();
		user.mRankShoeInfo = RankShoeInfo.parseJson(jsonobj);

		if (jsonobj.has("user")) {
			JSONObject u = jsonobj.getJSONObject("user");
			if (u.has("uid")) {
				user.uid = u.getString("uid");
			}
			if (u.has("user_profile")) {
				user.mProfile = ProfileForAdult.parseJson(u
						.getJSONObject("user_profile"));
			}
		}
		return user;
	}

}
