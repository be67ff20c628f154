/*
 * Builds a baby profile from a server JSON object: identity, birthday, height, weight, diaper size
 * and four on/off alert flags. Only parseJson sets the alert flags; the get...AlertMap methods
 * build one-entry request maps and leave the fields alone. The age helpers work out years, months
 * and a standard sleep length from mBirthDate, and set that Calendar to the device zone each time
 * they read it.
 */
package com.dravafen.app.model;

import com.dravafen.app.util.TimeZoneUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileForBaby {
	private String diapers_size;
	private String uid;
	private String nick;
	private String gender;
	private String avatar_url;
	private String birthday;
	private int is_on_wake_alert = 0;
	/** 开启体温监护 */
	private int is_on_t_alert = 0;
	private int height;
	private int weight;
	private Calendar mBirthDate;

	private int is_on_h_alert = 0;
	private int is_on_face_down_alert = 0;
	
	
	/**
	 * Default, minimum and maximum height and weight for a baby; nothing in this class applies
	 * them to parsed values.
	 */
	public static interface BabyDefaultValue {
		public static final int m_height = 45;
		public static final int m_weight = 3;
		public static final int MAX_HEIGHT = 90;
		public static final int MIN_HEIGHT = 45;
		public static final int MAX_WEIGHT = 15;
		public static final int MIN_WEIGHT = 2;
	}
	
	/**
	 * uid, nick, gender, birthday, height, weight and diapers_size are required: getString or
	 * getInt throws JSONException if any of them is missing.
	 */
	static ProfileForBaby parseJson(JSONObject entity) throws JSONException {
		ProfileForBaby b = new ProfileForBaby();
		b.uid = entity.getString("uid");
		b.nick = entity.getString("nick");
		b.gender = entity.getString("gender");
		// Only presence is checked here, while the alert fields below also skip JSON null.
		if (entity.has("avatar_url")) {
			b.avatar_url = entity.getString("avatar_url");
		}
		// Each alert flag keeps its 0 default when its key is missing or null.
		if (entity.has("is_on_wake_alert") && !entity.isNull("is_on_wake_alert")) {
			b.is_on_wake_alert = entity.getInt("is_on_wake_alert");
		}
		if (entity.has("is_on_t_alert") && !entity.isNull("is_on_t_alert")) {
			b.is_on_t_alert = entity.getInt("is_on_t_alert");
		}
		if (entity.has("is_on_h_alert") && !entity.isNull("is_on_h_alert")) {
			b.is_on_h_alert = entity.getInt("is_on_h_alert");
		}
		if (entity.has("is_on_face_down_alert") && !entity.isNull("is_on_face_down_alert")) {
			b.is_on_face_down_alert = entity.getInt("is_on_face_down_alert");
		}
		b.birthday = entity.getString("birthday");
		b.height = entity.getInt("height");
		b.weight = entity.getInt("weight");
		
		// On a bad birthday the stack trace is printed and mBirthDate stays null.
		// getStandardSleepTime allows for that, but the other birth getters and the age methods
		// need it set.
		try {
			b.mBirthDate = TimeZoneUtils.parse(b.birthday, TimeZoneUtils.DravaFenDateFormate.SDF1, false);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		b.diapers_size = entity.getString("diapers_size");
		
		return b;
	}
	
	
	@Override
	public String toString() {
		return "ProfileForBaby [diapers_size=" + diapers_size + ", uid=" + uid + ", nick=" + nick + ", gender=" + gender + ", avatar_url=" + avatar_url + ", birthday=" + birthday + ", is_on_wake_alert="
				+ is_on_wake_alert + ", is_on_t_alert=" + is_on_t_alert + ", is_on_h_alert=" + is_on_h_alert + ", is_on_face_down_alert=" + is_on_face_down_alert + ", height=" + height + ", weight="
				+ weight + ", mBirthDate=" + mBirthDate + "]";
	}
	
	/**
	 * Builds a one-entry map of the server key to the value as a decimal string, so 1 becomes "1";
	 * the field on this object does not change.
	 */
	public Map<String, String> getWakeAlertMap(int vaule) {
		Map<String, String> entity = new HashMap<>();
		entity.put("is_on_wake_alert", String.valueOf(vaule));
		return entity;
	}
	
	public Map<String, String> getTAlertMap(int vaule) {
		Map<String, String> entity = new HashMap<>();
		entity.put("is_on_t_alert", String.valueOf(vaule));
		return entity;
	}
	
	public Map<String, String> getHAlertMap(int vaule) {
		Map<String, String> entity = new HashMap<>();
		entity.put("is_on_h_alert", String.valueOf(vaule));
		return entity;
	}
	
	public Map<String, String> getOnBackAlertMap(int vaule) {
		Map<String, String> entity = new HashMap<>();
		entity.put("is_on_face_down_alert", String.valueOf(vaule));
		return entity;
	}
	
	
	public String getBirthday(boolean isLocalTimeZone) throws ParseException {
		if (isLocalTimeZone) {
			return TimeZoneUtils.convertTimeZoneFromGmt8ToLocal(birthday, TimeZoneUtils.DravaFenDateFormate.SDF1);
		} else {
			return TimeZoneUtils.convertTimeZoneFromLocalToGmt8(birthday, TimeZoneUtils.DravaFenDateFormate.SDF1);
		}
		
	}
	
	public String getDiapers_size() {
		return diapers_size;
	}

	public String getUid() {
		return uid;
	}
	
	public void setDiapers_size(String diapers_size) {
		this.diapers_size = diapers_size;
	}
	
	public String getNick() {
		return nick;
	}
	
	public String getGender() {
		return gender;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	
	public int getBirth_year(boolean isLocalTimeZone) {
		if (isLocalTimeZone) {
			mBirthDate.setTimeZone(TimeZone.getDefault());	
		} else {
			mBirthDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		}
		return mBirthDate.get(Calendar.YEAR);
	}
	
	public int getBirth_month(boolean isLocalTimeZone) {
		if (isLocalTimeZone) {
			mBirthDate.setTimeZone(TimeZone.getDefault());	
		} else {
			mBirthDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		}
		return mBirthDate.get(Calendar.MONTH) + 1;
	}
	
	public int getBirth_day(boolean isLocalTimeZone) {
		if (isLocalTimeZone) {
			mBirthDate.setTimeZone(TimeZone.getDefault());	
		} else {
			mBirthDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		}
		return mBirthDate.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getWeight() {
		return weight;
	}
	
	/**
	 * Only the exact string "m" counts as male; null or any other value returns false.
	 */
	public boolean isMale() {
		return "m".equals(gender);
	}
	
	public int getIs_on_wake_alert() {
		return is_on_wake_alert;
	}

	public int getIs_on_t_alert() {
		return is_on_t_alert;
	}
	
	public int getIs_on_h_alert() {
		return is_on_h_alert;
	}

	public int getIs_on_face_down_alert() {
		return is_on_face_down_alert;
	}
	
	/**
	 * Subtracts calendar years only, with no month or day adjustment, so a birthday still to come
	 * this year already counts as a full year.
	 */
	public int getOld() {
		Calendar date = Calendar.getInstance();
		date.setTimeZone(TimeZone.getDefault());
		return date.get(Calendar.YEAR) - getBirth_year(true);
	}

	public int getOldMonth() {
		Calendar today = Calendar.getInstance();
		today.setTimeZone(TimeZone.getDefault());
		// Today's MONTH counts from 0 and getBirth_month from 1, hence the +1. Born month 5 day
		// 20, today month 7 day 10 of the same year: 0*12 + (6 - 5 + 1) = 2, then 10 - 20 < 0
		// lowers it to 1.
		int month = (today.get(Calendar.YEAR) - getBirth_year(true)) * 12 + (today.get(Calendar.MONTH) - getBirth_month(true) + 1);
		int ofDate = today.get(Calendar.DATE) - getBirth_day(true);
		if (ofDate < 0) {
			month--;
		}
		// The result is clamped to the range 0 to 126, so 127 or more becomes 126.
		if (month < 0) {
			month = 0;
		}
		if (month >= 127) {
			month = 126;
		}
		return month;
	}

	/**
	 * 
	 * @return 标准睡眠时长
	 */
	public int getStandardSleepTime() {
		// This value is returned unchanged when no birth date was parsed.
		int sleepTime = 18;
		if (mBirthDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getDefault());
			// Uses the same month count as getOldMonth but without clamping. 8 months falls in the
			// 7-12 band and returns 14, up to 1 month returns 18, and over 24 returns 11.
			int month = (cal.get(Calendar.YEAR) - getBirth_year(true)) * 12 + (cal.get(Calendar.MONTH) - getBirth_month(true) + 1);
			if (cal.get(Calendar.DATE) < getBirth_day(true)) {
				month--;
			}
			if (month <= 0) {
				sleepTime = 18;
			} else if (month <= 1) {
				sleepTime = 18;
			} else if (month <= 6) {
				sleepTime = 16;
			} else if (month <= 12) {
				sleepTime = 14;
			} else if (month <= 24) {
				sleepTime = 12;
			} else {
				sleepTime = 11;
			}
		}
		return sleepTime;
	}
}
