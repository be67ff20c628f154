/*
 * Models a health goal entry parsed from JSON, with setters for each field, and renders its
 * achieved value into a SpannableStringBuilder according to its type string. parse treats every
 * key as required except the notification text and the category name, so it is stricter than
 * HealthCatagGoal.parse. isComplete and isShoe derive flags from the parsed complete text and the
 * category and goal ids.
 */
package com.dravafen.app.model.health;

import android.text.SpannableStringBuilder;

import com.dravafen.app.util.SpannableResources;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthTitle {
	/**
	 * parse never reads sport_id, so it stays 0 unless setSport_id is called.
	 */
	private int id, cate_id, standard,checked,sport_id;
	private String goal_name, goal_title, goal_des, goal_unit, create_time,
			goal_value, real_value_1, real_value_2, complete, type,goal_noti,cate_name;

	public String getCate_name() {
		return cate_name;
	}
	public String getGoal_noti() {
		return goal_noti;
	}
	/**
	 * True only for category 3 with goal id 1, 2, 9 or 11, the same id set that
	 * HealthCatagGoal.isShowItem keeps for the run-shoe product.
	 */
	public boolean isShoe(){
		return cate_id == 3 && (id == 1 || id == 2 || id == 9 || id == 11);
	}
	public int getId() {
		return id;
	}
 
	public void setId(int id) {
		this.id = id;
	}

	public String getGoal_name() {
		return goal_name;
	}

	public void setGoal_name(String goal_name) {
		this.goal_name = goal_name;
	}

	public String getGoal_title() {
		return goal_title;
	}

	public void setGoal_title(String goal_title) {
		this.goal_title = goal_title;
	}

	public String getGoal_des() {
		return goal_des;
	}

	public void setGoal_des(String goal_des) {
		this.goal_des = goal_des;
	}

	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public int getSport_id() {
		return sport_id;
	}

	public void setSport_id(int sport_id) {
		this.sport_id = sport_id;
	}

	public String getGoal_unit() {
		return goal_unit;
	}

	public void setGoal_unit(String goal_unit) {
		this.goal_unit = goal_unit;
	}

	public String getGoal_value() {
		return goal_value;
	}

	public void setGoal_value(String goal_value) {
		this.goal_value = goal_value;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public String getReal_value_1() {
		return real_value_1;
	}

	public void setReal_value_1(String real_value_1) {
		this.real_value_1 = real_value_1;
	}

	public String getReal_value_2() {
		return real_value_2;
	}

	public void setReal_value_2(String real_value_2) {
		this.real_value_2 = real_value_2;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public int getStandard() {
		return standard;
	}

	public void setStandard(int standard) {
		this.standard = standard;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	/**
	 * The text is compared case-insensitively, so "TRUE" counts, while null or any other text
	 * counts as not complete.
	 */
	public boolean isComplete(){
		return complete != null && complete.equalsIgnoreCase("true");
	}
	
	/**
	 * Appends to the caller's builder instead of returning a string; a null or unknown type
	 * appends nothing. The success offsets are used only for the date type.
	 */
	public void getShowRealValue(SpannableStringBuilder sb,int successStart,int successEnd){
		if(type != null){
			if(type.equalsIgnoreCase(HealthGoalType.TypeInt)){
				// The int and double types render the same way, raw text followed by the unit;
				// e.g. "3.5" and "km" give "3.5km".
				sb.append(real_value_1).append(goal_unit);
			}else if(type.equalsIgnoreCase(HealthGoalType.TypeDouble)){
				sb.append(real_value_1).append(goal_unit);
			}else if(type.equalsIgnoreCase(HealthGoalType.Typepercent)){
					// Treats the value as a fraction, multiplies by 100 and truncates; e.g.
					// "0.756" gives 75%. Non-numeric text throws NumberFormatException.
					sb.append(String.valueOf((int)(Float.parseFloat(real_value_1)*100))).append("%");
			}else if(type.equalsIgnoreCase(HealthGoalType.Typedate)){
				// Treats real_value_1 as a whole number and hands it to SpannableResources for
				// formatting; text that is not an integer throws NumberFormatException.
				SpannableResources.getSpecialTimeDigitSecond(sb, Integer.parseInt(real_value_1),successStart,successEnd,false);
			}else if(type.equalsIgnoreCase(HealthGoalType.Typearea)){
				// Shows both real values on two lines separated by CRLF.
				sb.append(real_value_1).append("\r\n").append(real_value_2);
			}
		}
	}
	/**
	 * Apart from goal_noti and cate_name, every key must be present or JSONException is thrown.
	 * complete is kept as text and interpreted only by isComplete.
	 */
	public static HealthTitle parse(JSONObject catag) throws JSONException {
		HealthTitle healthInfo = new HealthTitle();
		healthInfo.id = catag.getInt("id");
		healthInfo.cate_id = catag.getInt("cate_id");
		healthInfo.checked = catag.getInt("checked");
		healthInfo.complete = catag.getString("complete");
		healthInfo.create_time = catag.getString("create_time");
		healthInfo.goal_des = catag.getString("goal_des");
		healthInfo.goal_name = catag.getString("goal_name");
		healthInfo.goal_title = catag.getString("goal_title");
		if (catag.has("goal_noti"))
			healthInfo.goal_noti = catag.getString("goal_noti");
		else
			healthInfo.goal_noti = null;
		if (catag.has("cate_name"))
			healthInfo.cate_name = catag.getString("cate_name");
		else
			healthInfo.cate_name = null;
		healthInfo.goal_unit = catag.getString("goal_unit");
		healthInfo.goal_value = catag.getString("goal_value");
		healthInfo.real_value_1 = catag.getString("real_value_1");
		healthInfo.real_value_2 = catag.getString("real_value_2");
		healthInfo.standard = catag.getInt("standard");
		healthInfo.type = catag.getString("type");
		return healthInfo;
	}

	@Override
	public String toString() {
		return "HealthTitle [id=" + id + ", goal_name=" + goal_name
				+ ", goal_title=" + goal_title + ", goal_des=" + goal_des
				+ ", cate_id=" + cate_id + ", sport_id=" + sport_id
				+ ", goal_unit=" + goal_unit + ", goal_value=" + goal_value
				+ ", goal_noti=" + goal_noti + ", create_time=" + create_time
				+ ", checked=" + checked + ", real_value_1=" + real_value_1
				+ ", real_value_2=" + real_value_2 + ", complete=" + complete
				+ ", standard=" + standard + ", type=" + type + ", cate_name="
				+ cate_name + "]";
	}
	
	
}
