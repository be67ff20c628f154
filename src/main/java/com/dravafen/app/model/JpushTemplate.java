/*
 * Holds a push message template whose Chinese and English contents are JSON objects of message
 * lists, and hands out one message per call, cycling through the list under key t1 or t2 for the
 * app's current language. Both message methods share one static index, so calls to either, on any
 * instance, move the same rotation.
 */
package com.dravafen.app.model;

import com.dravafen.app.DravaFenApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushTemplate {
	private String id;
	private String type;
	private String version = "0";
	private String create_time;
	private String content_cn;
	private String content_en;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContent_cn() {
		return content_cn;
	}

	public void setContent_cn(String content_cn) {
		this.content_cn = content_cn;
	}

	public String getConent_en() {
		return content_en;
	}

	public void setConent_en(String conent_en) {
		this.content_en = conent_en;
	}

	/**
	 * Shared rotation index for every instance and both message methods; it is reset to 0 once it
	 * passes the end of the list being read.
	 */
	private static int mCurIndex;

	public String getShowSitLongMsg() {
		String showSitLongTimeMsg = null;
		String description = null;
		boolean isChinese = DravaFenApplication.INSTANCE.isChinese();
		if (isChinese) {
			try {
				// getString turns the array into its JSON text, such as ["A","B"]; a parse error
				// leaves the description null and the method returns null.
				JSONObject obj = new JSONObject(this.content_cn);
				description = obj.getString("t1");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			try {
				JSONObject obj = new JSONObject(this.content_en);
				description = obj.getString("t1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (description != null) {
			// Stripping the brackets and splitting on a closing quote plus comma turns ["A","B"]
			// into "A and "B"; earlier items lose only their leading quote, the last one loses
			// both.
			String tdescription = description
					.substring(1, description.length() - 1);
			String[] templates = tdescription.split("\",");
			// With one item, an index of 1 left by a t2 call wraps to 0.
			if (mCurIndex > templates.length - 1) {
				mCurIndex = 0;
			}

			if (mCurIndex == templates.length - 1) {
				showSitLongTimeMsg = templates[mCurIndex].substring(1,
						templates[mCurIndex].length() - 1);
			} else {
				showSitLongTimeMsg = templates[mCurIndex].substring(1);
			}
			mCurIndex++;
		}
		return showSitLongTimeMsg;
	}

	/**
	 * Same steps as getShowSitLongMsg on the t2 list, sharing its index.
	 */
	public String getShowSitNgMsg() {
		String showSitLongTimeMsg = null;
		String description = null;
		boolean isChinese = DravaFenApplication.INSTANCE.isChinese();
		if (isChinese) {
			try {
				JSONObject obj = new JSONObject(this.content_cn);
				description = obj.getString("t2");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			try {
				JSONObject obj = new JSONObject(this.content_en);
				description = obj.getString("t2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (description != null) {
			String tdescription = description
					.substring(1, description.length() - 1);
			String[] templates = tdescription.split("\",");
			if (mCurIndex > templates.length - 1) {
				mCurIndex = 0;
			}
			if (mCurIndex == templates.length - 1) {
				showSitLongTimeMsg = templates[mCurIndex].substring(1,
						templates[mCurIndex].length() - 1);
			} else {
				showSitLongTimeMsg = templates[mCurIndex].substring(1);

			}
			mCurIndex++;
		}
		return showSitLongTimeMsg;
	}

	@Override
	public String toString() {
		return "JpushTemplate [id=" + id + ", type=" + type + ", version="
				+ version + ", create_time=" + create_time + ", content_cn="
				+ content_cn + ", conent_en=" + content_en + "]";
	}

	/**
	 * Built-in template with one t1 message and two t2 messages per language; type and create_time
	 * are left null.
	 */
	public static JpushTemplate getDefaultJpushTemplate() {
		JpushTemplate jpushTemplate = new JpushTemplate();
		jpushTemplate.id = "1";
		jpushTemplate.version = "0";
		jpushTemplate.content_cn = "{\"t1\":[\"你已经坐太久啦，为了你的小腰，起来倒杯水活动活动吧!\"], "
				+ "\"t2\":[\"你弯腰的样子让我想起了我的外婆，快坐直起来吧\","
				+ "\"为了你的小蛮腰，还是坐直起来吧\"]}";

		jpushTemplate.content_en = "{\"t1\":[\"You have been sedentary for a while, stand up and take a walk\"], "
				+ "\"t2\":[\"You hunched posture makes me recall my grandma, wear your Sense-U and aim for posture perfection today\","
				+ "\"Sit up straight to protect your waist\"]}";
		return jpushTemplate;
	}

}
