/*
 * Maps one health goal from a JSON object, reading the real and goal values as integers or
 * decimals by the item's value type, and reports whether the goal is met.
 */
package com.dravafen.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthGoalItem {

	public static final String TYPE_INT = "int";
	public String id;
	public String goal_name;
	private int sport_id;
	public String goal_unit;
	public double goal_value;
	private String create_time;
	public int checked;
	private double real_value;
	public String value_type;

	@Override
	public String toString() {
		return "HealthGoalItem [" + "id=" + id + ", goal_name=" + goal_name
				+ ", sport_id=" + sport_id + ", goal_unit=" + goal_unit
				+ ", goal_value=" + goal_value + ", create_time=" + create_time
				+ ", checked=" + checked + ", real_value=" + real_value
				+ ", value_type=" + value_type + "]";
	}

	public static HealthGoalItem parseJson(JSONObject jsonObject)
			throws JSONException {
		HealthGoalItem healthGoalItem = new HealthGoalItem();
		healthGoalItem.id = jsonObject.getString("id");
		healthGoalItem.goal_name = jsonObject.getString("goal_name");
		// A null sport_id becomes 0.
		if (jsonObject.isNull("sport_id")) {
			healthGoalItem.sport_id = 0;
		} else {
			healthGoalItem.sport_id = jsonObject.getInt("sport_id");
		}
		healthGoalItem.goal_unit = jsonObject.getString("goal_unit");
		healthGoalItem.create_time = jsonObject.getString("create_time");
		healthGoalItem.checked = jsonObject.getInt("checked");
		// The type match ignores case, so "INT" reads both values as integers; without value_type
		// neither value is read and both stay 0.
		if (jsonObject.has("value_type")) {
			healthGoalItem.value_type = jsonObject.getString("value_type");
			if (healthGoalItem.value_type.equalsIgnoreCase(TYPE_INT)) {
				healthGoalItem.real_value = jsonObject.getInt("real_value");
				healthGoalItem.goal_value = jsonObject.getInt("goal_value");
			}else {
				healthGoalItem.real_value = jsonObject.getDouble("real_value");
				healthGoalItem.goal_value = jsonObject.getDouble("goal_value");
			}
		} else {
			healthGoalItem.value_type = TYPE_INT;
		}
		return healthGoalItem;
	}

	/**
	 * Reaching the goal exactly counts: 8000 against 8000 is complete.
	 */
	public boolean isCompleteGoal() {
		return real_value >= this.goal_value;
	}
}
