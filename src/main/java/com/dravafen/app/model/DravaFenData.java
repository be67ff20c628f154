/*
 * Turns one activity record, given as a JSON object, into display-ready values for a single row:
 * an icon resource id, a status title, a styled duration, a reformatted start time, and up to
 * three label/value pairs called left, center and right. Each static parse method handles one
 * activity kind. It reads that kind's keys with the throwing JSONObject getters and fills only the
 * slots the kind uses, leaving the others null. Labels, colors and text sizes come from the
 * application's Resources, and time text is built through SpannableResources and TimeZoneUtils.
 * Equality and hashing use only the identifying fields, and a parcel carries just the stored JSON,
 * the type and the from/to strings.
 */
package com.dravafen.app.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.android.volley.VolleyLog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.TimeZoneUtils.DravaFenDateFormate;
import com.zaldeto.utils.DigitalUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain holder whose public fields are written directly by the static parsers; callers read them
 * either as fields or through the getters below.
 */
public class DravaFenData implements Parcelable {

    /**
     * Builds a sleep row. The deep, light and awake amounts go to left, center and right, each
     * formatted with the info color and size. The duration is rebuilt from the ints the formatter
     * returns rather than read from the JSON. status_time is read only here and in parseBabySleep,
     * so a missing status_time key fails only these two parsers.
     */
    public static DravaFenData parseSleep(JSONObject jsonObject) throws JSONException {
	// DravaFenApplication.INSTANCE must already be set, since each parser reads its strings,
	// colors and sizes through it.
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	int infoTextColor = res.getColor(R.color.sense_white1);
	int infoTextSize = res.getDimensionPixelSize(R.dimen.font_normal);

	DravaFenData data = new DravaFenData();

	// An icon resource id chosen by the parser, not a JSON value; it takes part in equals and
	// hashCode.
	data.status_type_id = R.drawable.ic_sleep;

	// getInt and getString throw JSONException when a key is missing, so the whole parse fails
	// rather than returning a partly filled row.
	data.status_type = jsonObject.getInt("status_type");
	data.status_time = jsonObject.getString("status_time");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");

	int deep = jsonObject.getInt("deep");
	int light = jsonObject.getInt("light");
	// The JSON key is awake, and its value fills the right slot under the th_get_up label.
	int good = jsonObject.getInt("awake");

	SpannableStringBuilder deep_result = new SpannableStringBuilder();
	int int_deep = SpannableResources.getSpecialTimeDigitIgnoreSeconds1(
		deep_result, deep, infoTextColor, infoTextSize, false);

	// Labels are resolved from string resources, so they follow the device locale.
	data.desc_left = res.getString(R.string.deep_sleep);
	data.value_left = deep_result;

	SpannableStringBuilder light_result = new SpannableStringBuilder();
	int int_light = SpannableResources.getSpecialTimeDigitIgnoreSeconds1(
		light_result, light, infoTextColor, infoTextSize, false);

	data.desc_center = res.getString(R.string.shallow_sleep);
	data.value_center = light_result;

	SpannableStringBuilder awake_result = new SpannableStringBuilder();
	int int_awake = SpannableResources.getSpecialTimeDigitIgnoreSeconds1(
		awake_result, good, infoTextColor, infoTextSize, false);

	data.desc_right = res.getString(R.string.th_get_up);
	data.value_right = awake_result;

	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	// The three formatter results are summed and multiplied by 60 before the total is formatted in
	// the title style. For returns of 120, 200 and 10, the value passed on is 330 * 60 = 19800.
	int duration = (int_deep + int_light + int_awake) * 60;
	SpannableResources.getSpecialTimeDigitIgnoreSeconds1(
		desc_duration_result, duration, titleTextColor, titleTextSize,
		false);

	data.desc_duration = desc_duration_result;
	data.desc_status = res.getString(R.string.status_type_sleep);

	// Both ends are checked here, though only from is converted. The conversion reformats the
	// start time from the SDF2 pattern into the SDHM pattern.
	if (data.from != null && data.to != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}

	return data;
    }

    /**
     * Builds a stair-climbing row from floor counts, steps, duration, calorie and distance.
     * Calorie goes left, distance center and steps right, and the status title depends on which
     * floor count is larger.
     */
    public static DravaFenData parseFloor(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);

	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_floor;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");

	int up = jsonObject.getInt("up_floor");
	int down = jsonObject.getInt("down_floor");
	int step = jsonObject.getInt("step");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	double distance = jsonObject.getDouble("distance");
	// Every parser that shows calorie formats it with decimalFormat3.
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	// Values of 100 or more are divided by 1000 and labelled with target_dis; smaller ones keep
	// their raw value under target_dis_meter. So 1500 becomes 1.5 and 80 stays 80 before
	// decimalFormat3 is applied.
	if (distance >= 100) {
	    data.desc_center = res.getString(R.string.target_dis);
	    data.value_center = new SpannableStringBuilder(
		    DigitalUtil.getDecimal(distance / 1000.0d,
			    DigitalUtil.decimalFormat3));
	} else {
	    data.desc_center = res.getString(R.string.target_dis_meter);
	    data.value_center = new SpannableStringBuilder(DigitalUtil.getDecimal(
			    distance,DigitalUtil.decimalFormat3));
	}
	data.desc_right = res.getString(R.string.target_step);
	// Steps are shown as plain decimal text, without the styling that getSpecialDigit applies to
	// counts elsewhere.
	data.value_right = new SpannableStringBuilder(String.valueOf(step));

	// Ties, such as 3 up and 3 down, fall to the down-floor title.
	if (up > down) {
	    data.desc_status = res.getString(R.string.status_type_upfloor);
	} else {
	    data.desc_status = res.getString(R.string.status_type_downfloor);
	}

	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	// Durations under 60 go to the seconds formatter and longer ones to the formatter that drops
	// seconds, so 45 and 125 take different paths.
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}

	data.desc_duration = desc_duration_result;

	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}

	return data;

    }

    /**
     * Same slots as parseFloor without the floor counts, using a fixed walk title. It also keeps
     * the raw JSON in mJson and reads the optional location flag. Unlike parseFloor, it always
     * uses the formatter that drops seconds, whatever the duration.
     */
    public static DravaFenData parseWalk(JSONObject jsonObject) throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);

	DravaFenData data = new DravaFenData();
	// Besides status_type and from/to, mJson is the only value written to a parcel. The walk,
	// jogging, run and baby-motion parsers set it; the others leave it null.
	data.mJson = jsonObject.toString();
	data.status_type_id = R.drawable.ic_walk;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	// has_location stays false when the key is absent. When the key is present, only the value 1
	// sets it true, so 0 or 2 both give false.
	if (jsonObject.has("has_location")){
	    data.has_location = jsonObject.getInt("has_location")==1;
	}
	// Walk reads the key step, while the health-walk and jogging parsers read steps.
	int step = jsonObject.getInt("step");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	double distance = jsonObject.getDouble("distance");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	if (distance >= 100) {
	    data.desc_center = res.getString(R.string.target_dis);
	    data.value_center = new SpannableStringBuilder(
		    DigitalUtil.getDecimal(distance / 1000d,
			    DigitalUtil.decimalFormat3));
	} else {
	    data.desc_center = res.getString(R.string.target_dis_meter);
	    data.value_center = new SpannableStringBuilder(DigitalUtil.getDecimal(
			    distance,DigitalUtil.decimalFormat3));
	}
	data.desc_right = res.getString(R.string.target_step);
	data.value_right = new SpannableStringBuilder(String.valueOf(step));
	data.desc_status = res.getString(R.string.status_type_walk);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		desc_duration_result, duration, titleTextColor, titleTextSize,
		false);
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * 健康走
     * @param jsonObject
     * @throws JSONException
     */
    public static DravaFenData parseHealthWalk(JSONObject jsonObject) throws JSONException {
	// No distance is read, so the center label and value stay null. Left holds calorie and right
	// holds the count read from steps.
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);

	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_healthwalk;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	if (jsonObject.has("has_location")){
	    data.has_location = jsonObject.getInt("has_location")==1;
	}
	int step = jsonObject.getInt("steps");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));

	data.desc_right = res.getString(R.string.target_step);
	data.value_right = new SpannableStringBuilder(String.valueOf(step));
	data.desc_status = res.getString(R.string.status_type_health_walk);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	// Same split at 60 as in parseFloor, choosing between the seconds formatter and the one that
	// drops seconds.
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}

	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * 慢跑
     * @param jsonObject
     * @throws JSONException
     */
    public static DravaFenData parseJogging(JSONObject jsonObject,
	    Account account) throws JSONException {
	// account must be non-null and have an adult profile, because its height and sex feed the
	// distance estimate; this JSON carries no distance key. The estimate lands in the right slot
	// rather than the center, so the center slot stays null.
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.mJson = jsonObject.toString();
	data.status_type_id = R.drawable.ic_jogging;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	if (jsonObject.has("has_location")){
	    data.has_location = jsonObject.getInt("has_location")==1;
	}
	int step = jsonObject.getInt("steps");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	String value_center = DigitalUtil.getDecimal(
			calorie, DigitalUtil.decimalFormat3);
	data.value_left = new SpannableStringBuilder(value_center);
	// distance is estimated from the step count and the adult profile
	double distance = AppUtil.calDistance(21, account.getmProfileForAdult().getHeight(), step, account.getmProfileForAdult().isMale());
	// Uses the same 100 threshold as the other parsers, but distance is divided in place before
	// formatting, so 2500 is shown as 2.5 under target_dis.
	if (distance >= 100) {
	    data.desc_right = res.getString(R.string.target_dis);
	    distance /= 1000d;
	    String value_right = DigitalUtil.getDecimal(
		    distance,
		    DigitalUtil.decimalFormat3);
	    data.value_right = new SpannableStringBuilder(value_right);
	} else {
	    data.desc_right = res.getString(R.string.target_dis_meter);
	    String value_right = DigitalUtil.getDecimal(distance, DigitalUtil.decimalFormat3);
	    data.value_right = new SpannableStringBuilder(value_right);
	}
	
	data.desc_status = res.getString(R.string.status_type_jogging);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }    
    /**
     * Builds a rope-skipping row: calorie left, the cnt total center and an integer per-60 rate
     * right. It also logs the incoming JSON and the start-time conversion through VolleyLog at
     * error level.
     */
    public static DravaFenData parseRope(JSONObject jsonObject)
	    throws JSONException {
	VolleyLog.e("jsonObject str="+jsonObject.toString());
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_rope;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int skipping = jsonObject.getInt("cnt");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_center = res.getString(R.string.target_rope);
	// The count goes through getSpecialDigit, which returns its own builder instead of filling one
	// passed in.
	data.value_center = SpannableResources.getSpecialDigit(
		skipping);

	data.desc_right = res.getString(R.string.target_rope_speed);
	// Checking for zero avoids an integer division by zero. Otherwise the rate is cnt * 60 /
	// duration, truncated: 90 and 45 give 5400 / 45 = 120, and 50 and 40 give 3000 / 40 = 75.
	if (duration == 0) {
	    data.value_right = new SpannableStringBuilder(String.valueOf(0));
	} else {
	    data.value_right = new SpannableStringBuilder(String.valueOf(
		    skipping * 60 / duration));
	}
	data.desc_status = res.getString(R.string.status_type_rope);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    VolleyLog.e("dravaFenData.from="+data.from);
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	    VolleyLog.e("dravaFenData.desc_from="+data.desc_from);
	}
	return data;
    }

    /**
     * Builds a posture row from the total, ok and ng amounts: ok left, ng center, and the ok share
     * of total as a percentage right, with total used as the duration. The icon and status are
     * picked from that percentage, so this parser sets status_type_id only after reading the data.
     */
    public static DravaFenData parseSit(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	int infoTextColor = res.getColor(R.color.sense_white1);
	int infoTextSize = res.getDimensionPixelSize(R.dimen.font_normal);
	DravaFenData data = new DravaFenData();
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int total = jsonObject.getInt("total");
	int ok = jsonObject.getInt("ok");
	int ng = jsonObject.getInt("ng");
	data.desc_left = res.getString(R.string.target_ok_posture);
	SpannableStringBuilder value_ok_result = new SpannableStringBuilder();
	SpannableResources.getSpecialTimeDigitIgnoreSeconds(value_ok_result,
		ok, infoTextColor, infoTextSize, false);
	data.value_left = value_ok_result;
	data.desc_center = res.getString(R.string.target_ng_posture);
	SpannableStringBuilder value_ng_result = new SpannableStringBuilder();
	// ng under 30 uses the seconds formatter, and 30 or more uses the formatter that drops
	// seconds. This threshold is lower than the 60 used for durations elsewhere.
	if (ng < 30) {
	    SpannableResources.getSpecialTimeDigitSeconds(value_ng_result, ng,
		    infoTextColor, infoTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(value_ng_result,
		    ng, infoTextColor, infoTextSize, false);
	}
	data.value_center = value_ng_result;
	data.desc_right = res.getString(R.string.target_posture_rate);
	// Integer division truncates: ok 45 of total 60 gives 4500 / 60 = 75. A total of 0 or less
	// gives 0 without dividing.
	int posture_rate = total > 0 ? ok * 100 / total : 0;
	// The total check is repeated, so a non-positive total shows a literal 0% rather than the
	// computed rate, which is also 0.
	if (total > 0) {
	    data.value_right = new SpannableStringBuilder(
		    String.valueOf(String.valueOf(posture_rate) + "%"));
	} else {
	    data.value_right = new SpannableStringBuilder("0%");
	}
	// The threshold is inclusive: 80 picks the ok icon and title, while 79 and the empty-total
	// case pick the ng pair.
	if (posture_rate >= 80) {
	    data.desc_status = res.getString(R.string.status_ok_posture);
	    data.status_type_id = R.drawable.ic_sit_ok;
	} else {
	    data.desc_status = res.getString(R.string.status_ng_posture);
	    data.status_type_id = R.drawable.ic_sit_ng;
	}
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	// There is no duration key for this kind, so the total amount is what gets formatted as the
	// duration.
	SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		desc_duration_result, total, titleTextColor, titleTextSize,
		false);
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * 跑步
     * @param jsonObject
     * @throws JSONException
     */
    public static DravaFenData parseRun(JSONObject jsonObject) throws JSONException {
	// Same slots as parseWalk with a run icon and title: distance center with the 100 threshold,
	// calorie left and step right. It keeps mJson and reads the location flag, and duration always
	// goes through the formatter that drops seconds.
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.mJson = jsonObject.toString();
	data.status_type_id = R.drawable.ic_run;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	if (jsonObject.has("has_location")){
	    data.has_location = jsonObject.getInt("has_location")==1;
	}
	int step = jsonObject.getInt("step");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	double distance = jsonObject.getDouble("distance");
	if (distance >= 100) {
	    data.desc_center = res.getString(R.string.target_dis);	    
	    data.value_center = new SpannableStringBuilder(
		    DigitalUtil.getDecimal(distance / 1000d,
			    DigitalUtil.decimalFormat3));
	} else {
	    data.desc_center = res.getString(R.string.target_dis_meter);
	    data.value_center = new SpannableStringBuilder(DigitalUtil.getDecimal(
			    distance,DigitalUtil.decimalFormat3));
	}
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_right = res.getString(R.string.target_step);
	data.value_right = new SpannableStringBuilder(String.valueOf(step));
	data.desc_status = res.getString(R.string.status_type_run);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		desc_duration_result, duration, titleTextColor, titleTextSize,
		false);
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Pull-up, squat and jumping-jack rows share this shape: calorie left and the cnt total right
     * through getSpecialDigit. They show no rate and leave the center slot null.
     */
    public static DravaFenData parsePullup(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_pullup;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int skipping = jsonObject.getInt("cnt");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_right = res.getString(R.string.target_rope);
	data.value_right = SpannableResources.getSpecialDigit(
		skipping);
	data.desc_status = res.getString(R.string.pullups_title);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Push-up and sit-up rows use the same slots as parseRope: calorie left, cnt center and a
     * per-60 rate right. A zero duration gives a rate of 0, and 30 reps in a duration of 20 give
     * 1800 / 20 = 90.
     */
    public static DravaFenData parsePushup(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_pushup;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int skipping = jsonObject.getInt("cnt");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_center = res.getString(R.string.target_rope);
	data.value_center = SpannableResources.getSpecialDigit(
		skipping);
	data.desc_right = res.getString(R.string.target_rope_speed);
	// Same zero guard as parseRope, written as a conditional expression.
	data.value_right = new SpannableStringBuilder(String.valueOf(duration == 0 ? 0
		: skipping * 60 / duration));
	data.desc_status = res.getString(R.string.pushups_title);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Same as parsePushup apart from the icon and the crunch title.
     */
    public static DravaFenData parseSitup(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_situp;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int skipping = jsonObject.getInt("cnt");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_center = res.getString(R.string.target_rope);
	data.value_center = SpannableResources.getSpecialDigit(
		skipping);
	data.desc_right = res.getString(R.string.target_rope_speed);
	data.value_right = new SpannableStringBuilder(String.valueOf(duration == 0 ? 0
		: skipping * 60 / duration));
	data.desc_status = res.getString(R.string.crunch_title);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Plank rows show only calorie, placed in the center slot. Left and right stay null, and no
     * cnt key is read.
     */
    public static DravaFenData parsePlank(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_plank;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_center = res.getString(R.string.lost_calorie);
	data.value_center = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_status = res.getString(R.string.plank_title);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Same layout as parsePullup with the squat icon and title; cnt fills the right slot.
     */
    public static DravaFenData parseDeepSquat(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_deepsquat;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int skipping = jsonObject.getInt("cnt");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_right = res.getString(R.string.target_rope);
	data.value_right = SpannableResources.getSpecialDigit(
		skipping);
	data.desc_status = res.getString(R.string.squat_title);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Same layout as parsePullup with the jumping-jack icon and title.
     */
    public static DravaFenData parseJackjump(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.status_type_id = R.drawable.ic_jackjump;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int skipping = jsonObject.getInt("cnt");
	int duration = jsonObject.getInt("duration");
	double calorie = jsonObject.getDouble("calorie");
	data.desc_left = res.getString(R.string.lost_calorie);
	data.value_left = new SpannableStringBuilder(DigitalUtil.getDecimal(
		calorie, DigitalUtil.decimalFormat3));
	data.desc_right = res.getString(R.string.target_rope);
	data.value_right = SpannableResources.getSpecialDigit(
		skipping);
	data.desc_status = res.getString(R.string.jumpjacks_title);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    SpannableResources.getSpecialTimeDigitSeconds(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Builds an activity row whose only slot is the center one, holding a frequency label chosen
     * from the motion_freq string. The duration is formatted in the title style, and the raw JSON
     * is kept in mJson.
     */
    public static DravaFenData parseBabyMotion(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	String sleep_content = res.getString(R.string.sleep_start_desc);
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	DravaFenData data = new DravaFenData();
	data.mJson = jsonObject.toString();
	data.status_type_id = R.drawable.ic_motion;
	data.status_type = jsonObject.getInt("status_type");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");
	int duration = jsonObject.getInt("duration");
	String motionFreq = jsonObject.getString("motion_freq");
	String motion = "";
	// Only h, in either case, maps to the high label; any other string maps to the low one.
	// getString throws JSONException when motion_freq is missing.
	if (motionFreq.equalsIgnoreCase("h")) {
	    motion = res.getString(R.string.target_motion_h);
	} else {
	    motion = res.getString(R.string.target_motion_l);
	}
	data.desc_center = res.getString(R.string.target_activity_freq);
	data.value_center = new SpannableStringBuilder(motion);
	data.desc_status = res.getString(R.string.status_type_activity);
	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	if (duration < 60) {
	    // Short durations go to getSpecialTimeDigitSecond here, a separate method from the
	    // getSpecialTimeDigitSeconds that the other parsers call.
	    SpannableResources.getSpecialTimeDigitSecond(desc_duration_result,
		    duration, titleTextColor, titleTextSize, false);
	} else {
	    SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		    desc_duration_result, duration, titleTextColor,
		    titleTextSize, false);
	}
	data.desc_duration = desc_duration_result;
	if (data.from != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}
	return data;
    }

    /**
     * Same flow as parseSleep, except that each amount and the total go through
     * getSpecialTimeDigitIgnoreSeconds instead of its 1-suffixed variant. The ints summed for the
     * duration therefore come from that method.
     */
    public static DravaFenData parseBabySleep(JSONObject jsonObject)
	    throws JSONException {
	Resources res = DravaFenApplication.INSTANCE.getResources();
	int titleTextColor = res.getColor(R.color.black);
	int titleTextSize = res.getDimensionPixelSize(R.dimen.font_large);
	int infoTextColor = res.getColor(R.color.sense_white1);
	int infoTextSize = res.getDimensionPixelSize(R.dimen.font_normal);

	DravaFenData data = new DravaFenData();

	data.status_type_id = R.drawable.ic_sleep;

	data.status_type = jsonObject.getInt("status_type");
	data.status_time = jsonObject.getString("status_time");
	data.from = jsonObject.getString("from");
	data.to = jsonObject.getString("to");

	int deep = jsonObject.getInt("deep");
	int light = jsonObject.getInt("light");
	int good = jsonObject.getInt("awake");

	SpannableStringBuilder deep_result = new SpannableStringBuilder();
	int int_deep = SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		deep_result, deep, infoTextColor, infoTextSize, false);

	data.desc_left = res.getString(R.string.deep_sleep);
	data.value_left = deep_result;

	SpannableStringBuilder light_result = new SpannableStringBuilder();
	int int_light = SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		light_result, light, infoTextColor, infoTextSize, false);

	data.desc_center = res.getString(R.string.shallow_sleep);
	data.value_center = light_result;

	SpannableStringBuilder awake_result = new SpannableStringBuilder();
	int int_awake = SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		awake_result, good, infoTextColor, infoTextSize, false);

	data.desc_right = res.getString(R.string.th_get_up);
	data.value_right = awake_result;

	SpannableStringBuilder desc_duration_result = new SpannableStringBuilder();
	// As in parseSleep, the total is the sum of the three returned ints multiplied by 60.
	int duration = (int_deep + int_light + int_awake) * 60;
	SpannableResources.getSpecialTimeDigitIgnoreSeconds(
		desc_duration_result, duration, titleTextColor, titleTextSize,
		false);

	data.desc_duration = desc_duration_result;
	data.desc_status = res.getString(R.string.status_type_sleep);

	if (data.from != null && data.to != null) {
	    data.desc_from = TimeZoneUtils.convertDateFormate1(data.from,
		    DravaFenDateFormate.SDF2, DravaFenDateFormate.SDHM, true);
	}

	return data;
    }

    /**
     * status_type_id holds the drawable resource id picked by the parser, and status_type holds
     * the numeric type read from the JSON; both take part in equals and hashCode.
     */
    public int status_type_id, status_type;
    public String status_time;
    public String desc_status;
    /**
     * Title-styled duration text built by one of the SpannableResources formatters.
     */
    public SpannableStringBuilder desc_duration;
    /**
     * The raw from and to strings as read from the JSON; from is also reformatted into desc_from.
     */
    public String from, to;
    /**
     * Raw JSON text of the record; it is set only by some parsers and carried through parcels.
     */
    protected String mJson;
    /**
     * desc_from holds the reformatted start time. The other three are slot labels from string
     * resources, and any of them stays null for kinds that skip that slot.
     */
    public String desc_from, desc_left, desc_center, desc_right;
    /**
     * Values that pair with the labels above; a null value marks a slot the kind does not use.
     */
    public SpannableStringBuilder value_left, value_center, value_right;

    /**
     * Defaults to false and is set only by parsers that find a has_location key; it is not written
     * to parcels.
     */
    protected boolean has_location;
    
    public boolean isHas_location() {
        return has_location;
    }

    /**
     * Part of the identity compared by equals and folded into hashCode.
     */
    protected String create_time;

    /**
     * The parsers call this and then fill the public fields directly.
     */
    public DravaFenData() {

    }

    /**
     * The getters below return fields as stored, so a slot getter returns null where a kind leaves
     * that slot empty.
     */
    public String getDesc_status() {
	return desc_status;
    }

    public SpannableStringBuilder getDesc_duration() {
	return desc_duration;
    }

    public String getDesc_from() {
	return desc_from;
    }

    public int getStatus_type_id() {
	return status_type_id;
    }

    public String getmJson() {
        return mJson;
    }
    
    public SpannableStringBuilder getValue_left() {
	return value_left;
    }

    public SpannableStringBuilder getValue_center() {
	return value_center;
    }

    public SpannableStringBuilder getValue_right() {
	return value_right;
    }

    public String getDesc_left() {
	return desc_left;
    }

    public String getDesc_center() {
	return desc_center;
    }

    public String getDesc_right() {
	return desc_right;
    }

    public int getStatus_type() {
	return status_type;
    }

    public String getFrom() {
	return from;
    }

    public String getTo() {
	return to;
    }

    public String getStatus_time() {
	return status_time;
    }

    public String getCreate_time() {
	return create_time;
    }

    /**
     * Folds the same six fields that equals compares, in a fixed order, with each null string
     * counting as 0, so equal objects always hash alike. Display text, mJson and has_location do
     * not affect the result.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result
		+ ((create_time == null) ? 0 : create_time.hashCode());
	result = prime * result + ((from == null) ? 0 : from.hashCode());
	result = prime * result
		+ ((status_time == null) ? 0 : status_time.hashCode());
	result = prime * result + status_type;
	result = prime * result + status_type_id;
	result = prime * result + ((to == null) ? 0 : to.hashCode());
	return result;
    }

    /**
     * Two rows are equal when create_time, from, status_time, status_type, status_type_id and to
     * all match, with a null matching only a null. Labels, values, mJson and has_location are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// getClass() is used rather than instanceof, so an instance of a subclass never equals a plain
	// DravaFenData.
	if (getClass() != obj.getClass())
	    return false;
	DravaFenData other = (DravaFenData) obj;
	if (create_time == null) {
	    if (other.create_time != null)
		return false;
	} else if (!create_time.equals(other.create_time))
	    return false;
	if (from == null) {
	    if (other.from != null)
		return false;
	} else if (!from.equals(other.from))
	    return false;
	if (status_time == null) {
	    if (other.status_time != null)
		return false;
	} else if (!status_time.equals(other.status_time))
	    return false;
	if (status_type != other.status_type)
	    return false;
	if (status_type_id != other.status_type_id)
	    return false;
	if (to == null) {
	    if (other.to != null)
		return false;
	} else if (!to.equals(other.to))
	    return false;
	return true;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
	return 0;
    }

    /**
     * Reads mJson, status_type, from and to in exactly the order writeToParcel writes them;
     * changing one side without the other shifts every later value. All other fields keep their
     * defaults, so a parcelled copy has no display text and a status_type_id of 0.
     */
    public DravaFenData(Parcel source) {
	mJson = source.readString();
	status_type = source.readInt();
	from = source.readString();
	to = source.readString();
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR; it rebuilds instances
     * through the parcel constructor and sizes typed arrays.
     */
    public static final Parcelable.Creator<DravaFenData> CREATOR = new Parcelable.Creator<DravaFenData>() {
	@Override
	public DravaFenData createFromParcel(Parcel source) {
	    return new DravaFenData(source);
	}

	@Override
	public DravaFenData[] newArray(int size) {
	    return new DravaFenData[size];
	}
    };

    /**
     * Writes a string, an int, a string and a string, in that order; the parcel constructor must
     * read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(mJson);
	dest.writeInt(status_type);
	dest.writeString(from);
	dest.writeString(to);
    }
}
