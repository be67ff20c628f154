/*
 * Represents a health category read from JSON by parse, with a getter and setter for each field.
 */
package com.dravafen.app.model.health;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCatag {
	private int h_id;
	private String h_name,h_dis,h_img;
	private int h_user_count;
	private int h_text_color;
	
	/**
	 * Category id 3 is treated as the shoe category; HealthTitle.isShoe checks the same cate_id
	 * value.
	 */
	public boolean isShoe(){
		return  h_id ==3;
	}
	public int getH_id() {
		return h_id;
	}
	public void setH_id(int h_id) {
		this.h_id = h_id;
	}
	public String getH_name() {
		return h_name;
	}
	public void setH_name(String h_name) {
		this.h_name = h_name;
	}
	public String getH_dis() {
		return h_dis;
	}
	public void setH_dis(String h_dis) {
		this.h_dis = h_dis;
	}
	public String getH_img() {
		return h_img;
	}
	public void setH_img(String h_img) {
		this.h_img = h_img;
	}
	public int getH_user_count() {
		return h_user_count;
	}
	public void setH_user_count(int h_user_count) {
		this.h_user_count = h_user_count;
	}
	public int getH_text_color() {
		return h_text_color;
	}
	public void setH_text_color(int h_text_color) {
		this.h_text_color = h_text_color;
	}
	/**
	 * All six keys are required; a missing key or a non-numeric int field throws JSONException, so
	 * no partial object is returned.
	 */
	public static HealthCatag parse(JSONObject catag) throws JSONException {
		HealthCatag healthInfo = new HealthCatag();
		healthInfo.h_id = catag.getInt("h_id");
		healthInfo.h_name = catag.getString("h_name");
		healthInfo.h_dis = catag.getString("h_dis");
		healthInfo.h_img = catag.getString("h_img");
		healthInfo.h_user_count = catag.getInt("h_user_count");
		healthInfo.h_text_color = catag.getInt("h_text_color");
		return healthInfo;
	}

}
