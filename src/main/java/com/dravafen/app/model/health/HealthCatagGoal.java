/*
 * Holds one health-category goal parsed from JSON and decides, per current product type, whether
 * it is listed. parse requires the core identity and count keys and reads the rest only when
 * present. isShowItem checks the static ProductType.mCurreentProductType, so its result changes
 * when that global changes.
 */
package com.dravafen.app.model.health;

import com.dravafen.app.model.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCatagGoal {
	private String goal_name, goal_title, goal_des, goal_value, goal_unit,
			create_time,real_value_1,real_value_2,complete,type;
	/**
	 * checked stays 0 unless the JSON carries it.
	 */
	private int id, cate_id, checked = 0, user_count, goal_user_count;
	/**
	 * parse never sets sport_id, so parsed goals read 0.
	 */
	private int sport_id;
	/**
	 * Never assigned in this class, so it stays false.
	 */
	private boolean isExpandable;
	
	/**
	 * Stays 0 when the "standard" key is absent.
	 */
	private int standard;
	public boolean isExpandable() {
		return isExpandable;
	}

	public int getId() {
		return id;
	}

	/**
	 * Every other product type shows all goals.
	 */
	public boolean isShowItem(){
		// product type 2 shows only goals 1, 2, 9 and 11
		if(ProductType.mCurreentProductType == ProductType.RunShoe){
			if(id == 1 || id == 2 || id == 9 || id == 11){
				return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	public String getGoal_name() {
		return goal_name;
	}

	public String getGoal_title() {
		return goal_title;
	}

	public String getGoal_des() {
		return goal_des;
	}

	public int getCate_id() {
		return cate_id;
	}

	public int getSport_id() {
		return sport_id;
	}

	public String getGoal_unit() {
		return goal_unit;
	}

	public String getGoal_value() {
		return goal_value;
	}

	public String getCreate_time() {
		return create_time;
	}
 
	public int getUser_count() {
		return user_count;
	}

	public int getGoal_user_count() {
		return goal_user_count;
	}

	public int getChecked() {
	return checked;
}
	public String getReal_value_1() {
		return real_value_1;
	}

	public String getReal_value_2() {
		return real_value_2;
	}
	public String getComplete() {
		return complete;
	}
	
	public int getStandard() {
		return standard;
	}
	public String getType() {
		return type;
	}
	public static HealthCatagGoal parse(JSONObject obj) throws JSONException {
		HealthCatagGoal healthCatag = new HealthCatagGoal();
		healthCatag.id = obj.getInt("id");
		healthCatag.goal_name = obj.getString("goal_name");
		healthCatag.goal_title = obj.getString("goal_title");
		healthCatag.goal_des = obj.getString("goal_des");
		if(healthCatag.goal_des != null){
			// Turns literal backslash-n and backslash-t sequences in the text into real newline
			// and tab characters; the regex \\\\n matches one backslash followed by n.
			healthCatag.goal_des = healthCatag.goal_des.replaceAll("\\\\n", "\n");
			healthCatag.goal_des= healthCatag.goal_des.replaceAll("\\\\t", "\t");
		}
		// goal_value and goal_unit become null when absent; complete, both real values and type
		// keep their default null in the same way.
		if (obj.has("goal_value"))
			healthCatag.goal_value = obj.getString("goal_value");
		else
			healthCatag.goal_value = null;
		healthCatag.cate_id = obj.getInt("cate_id");
		if (obj.has("goal_unit"))
			healthCatag.goal_unit = obj.getString("goal_unit");
		else
			healthCatag.goal_unit = null;
		if (obj.has("checked"))
			healthCatag.checked = obj.getInt("checked");
		if (obj.has("complete"))
			healthCatag.complete = obj.getString("complete");
		healthCatag.create_time = obj.getString("create_time");
		healthCatag.user_count = obj.getInt("user_count");
		healthCatag.goal_user_count = obj.getInt("goal_user_count");

		if (obj.has("real_value_1"))
			healthCatag.real_value_1 = obj.getString("real_value_1");
		if(obj.has("real_value_2"))
			healthCatag.real_value_2 = obj.getString("real_value_2");
		if (obj.has("standard"))
			healthCatag.standard = obj.getInt("standard");
		if (obj.has("type"))
			healthCatag.type = obj.getString("type");
		return healthCatag;
	}

}
