/*
 * Read-only record of one advert, built only through parse from a server JSON object.
 */
package com.dravafen.app.model.health;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One advert from get-ad: its id (sent back to del-ad), title, description and the page it opens.
 */
public class AdvertisementItem {
	private String id;
	private String title;
	private String des;
	private String url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Every key is required; a missing one throws JSONException.
	 */
	public static AdvertisementItem parse(JSONObject ad) throws JSONException {
		// Fields are set directly because there are no setters, so an item can only come from
		// parse.
		AdvertisementItem item = new AdvertisementItem();
		item.id = ad.getString("id");
		item.title = ad.getString("title");
		item.des = ad.getString("des");
		item.url = ad.getString("url");
		return item;
	}
}
