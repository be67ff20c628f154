/*
 * Holds one entry of a shoe ranking, with a like flag and like count parsed from JSON, and lets
 * the caller toggle the like locally while keeping the count in step.
 */
package com.dravafen.app.model.health;

import org.json.JSONException;
import org.json.JSONObject;

public class RankShoeInfo {
	private String rank;
	private int real_value;
	private int goal_good;
	private String has_good;

	/**
	 * All four keys are required; if any one is missing, JSONException is thrown.
	 */
	public static RankShoeInfo parseJson(JSONObject jsonobj)
			throws JSONException {
		RankShoeInfo rankInfo = new RankShoeInfo();
		rankInfo.rank = jsonobj.getString("rank");
		rankInfo.real_value = jsonobj.getInt("real_value");
		rankInfo.goal_good = jsonobj.getInt("goal_good");
		rankInfo.has_good = jsonobj.getString("has_good");

		return rankInfo;
	}

	public boolean isGood() {
		return has_good != null && has_good.equalsIgnoreCase("true");
	}

	/**
	 * Flips has_good and moves goal_good by one in the same direction; e.g. false with 4 likes
	 * becomes true with 5. A null or unrecognised flag counts as not liked, so it turns true and
	 * the count goes up.
	 */
	public void OppositeGood() {
		if (has_good != null && has_good.equalsIgnoreCase("true")) {
			has_good = "false";
			goal_good--;
		} else {
			has_good = "true";
			goal_good++;
		}
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getReal_value() {
		return real_value;
	}

	public void setReal_value(int real_value) {
		this.real_value = real_value;
	}

	public int getGoal_good() {
		return goal_good;
	}

	public void setGoal_good(int goal_good) {
		this.goal_good = goal_good;
	}

}
