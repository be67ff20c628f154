/*
 * Reads the rank and real_value strings from a JSON object into a new RankInfo; a missing key
 * makes getString throw JSONException.
 */
package com.dravafen.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RankInfo {

	public String rank;
	public String real_value;

	public static RankInfo parseJson(JSONObject obj) throws JSONException {
		RankInfo entry = null;
		entry = new RankInfo();
		entry.rank = obj.getString("rank");
		entry.real_value = obj.getString("real_value");
		return entry;
	}

}
