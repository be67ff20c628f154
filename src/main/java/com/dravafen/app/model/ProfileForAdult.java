/*
 * Builds an adult profile from a server JSON object. parseJson fills the inherited base fields and
 * the birthday, language, fall-alert, time-zone and sleep-window values, then hands the
 * best-record and sitting settings to BestComplete and SitParams. The birthday is kept twice: as a
 * zero-padded year-month-day string for TimeZoneUtils conversion, and as a Calendar whose zone the
 * birth-part getters switch on every call. getOld reads that Calendar against the current date in
 * GMT+08:00.
 */
package com.dravafen.app.model;

import com.dravafen.app.util.TimeZoneUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileForAdult extends BaseProfile {

	public static final String TAG = "user_profile";

	private String default_lang;
	/** 是否开启摔倒提醒 */
	private int is_on_fall_alert = 0;
	private String time_zone;
	private String lang = "cn";

	private String sleep_from;
	private String sleep_to;

	private Calendar mBirthDate;
	private String mBirthday;
	private BestComplete bestComplete;

	private SitParams mSitParams;

	
	
	
	
	
	/**
	 * Default weight and height pairs, one for the f_ prefix and one for the m_ prefix; nothing in
	 * this class reads them.
	 */
	public static interface AdultDefaultValue {
		public static final int f_weight = 60;
		public static final int f_height = 160;
		public static final int m_weight = 70;
		public static final int m_height = 170;
	}


	@Override
	public String toString() {
		return "ProfileForAdult [default_lang=" + default_lang + ", is_on_fall_alert=" + is_on_fall_alert + ", time_zone=" + time_zone + ", lang=" + lang + ", sleep_from=" + sleep_from + ", sleep_to="
				+ sleep_to + ", mBirthday=" + mBirthday + ", mBirthDate=" + mBirthDate + ", bestComplete=" + bestComplete + ", mSitParams=" + mSitParams + "]";
	}

	/**
	 * 服务器数据是gmt+08:00
	 */
	static ProfileForAdult parseJson(JSONObject entity) throws JSONException {
		ProfileForAdult p = new ProfileForAdult();
		p.nick = entity.getString("nick");
		p.gender = entity.getString("gender");
		// isNull is also true when the key is absent, so avatar_url stays null for a missing or
		// JSON-null value.
		if (!entity.isNull("avatar_url")) {
			p.avatar_url = entity.getString("avatar_url");
		}
		int birth_year = entity.getInt("birth_year");
		int birth_month = entity.getInt("birth_month");
		int birth_day = entity.getInt("birth_day");
		p.height = entity.getInt("height");
		p.weight = entity.getInt("weight");
		p.h_unit = entity.getString("h_unit");
		p.w_unit = entity.getString("w_unit");
		// Zero-pads month and day to two digits, so month 3 and day 7 end the string in "-03-07".
		// The parse below and both getBirthday variants use this string.
		p.mBirthday = String.format("%d-%02d-%02d", birth_year, birth_month, birth_day);
		try {
			// A ParseException is swallowed here and leaves mBirthDate null, but the birth-part
			// getters and getOld need it to be set.
			p.mBirthDate = TimeZoneUtils.parse(p.mBirthday, TimeZoneUtils.DravaFenDateFormate.SDF1, false);
		} catch (ParseException e) {
			// do nothing;
		}
		// getString throws when default_lang is absent, so the has check below always passes and
		// lang gets the same value, replacing its "cn" default.
		p.default_lang = entity.getString("default_lang");
		if (!entity.isNull("is_on_fall_alert")) {
			p.is_on_fall_alert = entity.getInt("is_on_fall_alert");
		}
		if (entity.has("default_lang")) {
			p.lang = entity.getString("default_lang");
		}
		if (entity.has("time_zone")) {
			p.time_zone = entity.getString("time_zone");
		}
		p.sleep_from = entity.getString("sleep_from");
		p.sleep_to = entity.getString("sleep_to");
		p.bestComplete = BestComplete.parseJson(entity);
		p.mSitParams = SitParams.parse(entity);

		return p;
	}
	
	
	
	/**
	 * @param isLocalTimeZone true:转化到本地时区，false:转化到东8区
	 */
	public String getBirthday(boolean isLocalTimeZone) throws ParseException {
		// true converts the stored birthday from GMT+08:00 to the device zone; false treats it as
		// local and converts it to GMT+08:00. Both use the SDF1 pattern.
		if (isLocalTimeZone) {
			return TimeZoneUtils.convertTimeZoneFromGmt8ToLocal(mBirthday, TimeZoneUtils.DravaFenDateFormate.SDF1);
		} else {
			return TimeZoneUtils.convertTimeZoneFromLocalToGmt8(mBirthday, TimeZoneUtils.DravaFenDateFormate.SDF1);
		}
		
	}

	public String getBirthday1(boolean isLocalTimeZone) throws ParseException {
		if (isLocalTimeZone) {
			// Works like getBirthday, except the local branch also passes time_zone, which stays
			// null when the JSON had no time_zone key.
			return TimeZoneUtils.convertTimeZoneFromGmt8ToLocal1(mBirthday, time_zone, TimeZoneUtils.DravaFenDateFormate.SDF1);
		} else {
			return TimeZoneUtils.convertTimeZoneFromLocalToGmt8(mBirthday, TimeZoneUtils.DravaFenDateFormate.SDF1);
		}

	}

	
	
	public String getTimeZone() {
		return this.time_zone;
	}

	public int getBirth_year(boolean isLocalTimeZone) {
		
		// setTimeZone changes the shared mBirthDate, so the zone chosen here stays in effect for
		// later getters and for getOld until another call switches it.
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
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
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

	public String getDefault_lang() {
		return default_lang;
	}

	public int getIs_on_fall_alert() {
		return is_on_fall_alert;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getSleep_from() {
		return sleep_from;
	}

	public String getSleep_to() {
		return sleep_to;
	}

	public BestComplete getBestComplete() {
		return bestComplete;
	}

	public void setBestComplete(BestComplete bestComplete) {
		this.bestComplete = bestComplete;
	}

	public SitParams getmSitParams() {
		return mSitParams;
	}

	public int getOld() {
		Calendar date = Calendar.getInstance();
		date.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		int old;
		// Counts whole years, taking off one more when this year's birthday is still ahead. Birth
		// month 6 day 15 against today month 6 day 10 reaches the day comparison and gives the
		// year difference minus 1.
		if (mBirthDate.get(Calendar.MONTH) < date.get(Calendar.MONTH)) {
			old = date.get(Calendar.YEAR) - mBirthDate.get(Calendar.YEAR);
		} else if (mBirthDate.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
			if (mBirthDate.get(Calendar.DAY_OF_MONTH) <= date.get(Calendar.DAY_OF_MONTH)) {
				old = date.get(Calendar.YEAR) - mBirthDate.get(Calendar.YEAR);
			} else {
				old = date.get(Calendar.YEAR) - mBirthDate.get(Calendar.YEAR) - 1;
			}
		} else {
			old = date.get(Calendar.YEAR) - mBirthDate.get(Calendar.YEAR) - 1;
		}
		
		// A birth date after today gives a negative count, which is clamped to 0.
		return old < 0 ? 0 : old;
	}

}
