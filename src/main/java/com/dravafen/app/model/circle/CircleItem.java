/*
 * Read-only view of a circle built from a JSON object; parseCircleItem sets every field once, and
 * the class exposes them only through getters.
 */
package com.dravafen.app.model.circle;

import com.dravafen.app.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleItem {
	private int id;
	private int user_count;
	private int hots;
	private String circle_des, create_time, circle_name;
	private Account mOwner;

	/**
	 * id, circle_name, circle_des, user_count, hots and create_time are required, so if any one is
	 * missing the whole parse throws JSONException. The owner is optional and is null when the
	 * "owner" key is absent.
	 */
	public static CircleItem parseCircleItem(JSONObject jsonObject)
			throws JSONException {
		CircleItem circle = new CircleItem();
		circle.id = jsonObject.getInt("id");
		circle.circle_name = jsonObject.getString("circle_name");
		circle.circle_des = jsonObject.getString("circle_des");
		circle.user_count = jsonObject.getInt("user_count");
		circle.hots = jsonObject.getInt("hots");
		circle.create_time = jsonObject.getString("create_time");
		if (jsonObject.has("owner"))
			circle.mOwner = Account.parseOwner(jsonObject
					.getJSONObject("owner"));
		else
			circle.mOwner = null;

		return circle;
	}

	public int getId() {
		return id;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public String getCircle_des() {
		return circle_des;
	}

	public int getUser_count() {
		return user_count;
	}

	public int getHots() {
		return hots;
	}

	public String getCreate_time() {
		return create_time;
	}

	public Account getmOwner() {
		return mOwner;
	}

}
