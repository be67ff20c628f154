/*
 * Holds a user's posture alert settings: is_on_posture_alert, a bad-posture threshold, a
 * long-posture threshold, a sensitivity value, alert duration, repeat, level and start/end times,
 * plus two further numbered start/end windows. parse builds an instance from a JSON object and
 * fills in defaults for keys it does not find. getMap writes the same fields back as strings under
 * the same key names parse reads. equals compares every field, while hashCode mixes only a subset,
 * so equal instances still hash alike. The getters and setters give direct access and do not check
 * values.
 */
package com.dravafen.app.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SitParams{
	
	
	private int bad_posture_alert_duration;
	private String bad_posture_alert_end_time;
	private int bad_posture_alert_repeat;
	private String bad_posture_alert_start_time;
	/**
	 * Starts at 5 and keeps that value when the JSON passed to parse has no
	 * bad_posture_alert_level key.
	 */
	private int bad_posture_alert_level = 5;
	
	
	/**
	 * Starts at 0. parse overwrites it only when the key is present and not JSON null, so a
	 * missing value leaves 0.
	 */
	private int is_on_posture_alert = 0;
	/**
	 * Starts at 1 and, like is_on_posture_alert, survives a missing or null key in parse.
	 */
	private int bad_posture_threshold  = 1;
	/**
	 * Has no field default, so a directly constructed instance holds 0. parse sets 60 when the key
	 * is absent or null, so a fresh instance and a parsed one differ here and equals tells them
	 * apart.
	 */
	private int long_posture_threshold;
	/**
	 * Kept as text even when the JSON holds a number, because parse converts whatever value it
	 * finds with toString; for example a JSON 3 is stored as "3".
	 */
	private String sensitivity;
	
	
	/**
	 * The numbered windows are read and written like the main start/end pair, but only equals uses
	 * them; hashCode leaves them out.
	 */
	private String bad_posture_alert_start_time_1;
	private String bad_posture_alert_end_time_1;
	private String bad_posture_alert_start_time_2;
	private String bad_posture_alert_end_time_2;
	
	/**
	 * @return the sensitivity
	 */
	public String getSensitivity() {
		return sensitivity;
	}
	/**
	 * @param sensitivity the sensitivity to set
	 */
	public void setSensitivity(String sensitivity) {
		this.sensitivity = sensitivity;
	}
	public static final String EVENT_TAG_START_TIME = "EVENT_TAG_START_TIME";
	public static final String EVENT_TAG_END_TIME = "EVENT_TAG_END_TIME";
	public static final String EVENT_TAG_DURATION = "EVENT_TAG_DURATION";
	public static final String EVENT_TAG_REPEAT = "EVENT_TAG_REPEAT";
	
	
	/**
	 * @return the bad_posture_alert_start_time_1
	 */
	public String getBad_posture_alert_start_time_1() {
		return bad_posture_alert_start_time_1;
	}
	/**
	 * @param bad_posture_alert_start_time_1 the bad_posture_alert_start_time_1 to set
	 */
	public void setBad_posture_alert_start_time_1(
			String bad_posture_alert_start_time_1) {
		this.bad_posture_alert_start_time_1 = bad_posture_alert_start_time_1;
	}
	/**
	 * @return the bad_posture_alert_end_time_1
	 */
	public String getBad_posture_alert_end_time_1() {
		return bad_posture_alert_end_time_1;
	}
	/**
	 * @param bad_posture_alert_end_time_1 the bad_posture_alert_end_time_1 to set
	 */
	public void setBad_posture_alert_end_time_1(String bad_posture_alert_end_time_1) {
		this.bad_posture_alert_end_time_1 = bad_posture_alert_end_time_1;
	}
	/**
	 * @return the bad_posture_alert_start_time_2
	 */
	public String getBad_posture_alert_start_time_2() {
		return bad_posture_alert_start_time_2;
	}
	/**
	 * @param bad_posture_alert_start_time_2 the bad_posture_alert_start_time_2 to set
	 */
	public void setBad_posture_alert_start_time_2(
			String bad_posture_alert_start_time_2) {
		this.bad_posture_alert_start_time_2 = bad_posture_alert_start_time_2;
	}
	/**
	 * @return the bad_posture_alert_end_time_2
	 */
	public String getBad_posture_alert_end_time_2() {
		return bad_posture_alert_end_time_2;
	}
	/**
	 * @param bad_posture_alert_end_time_2 the bad_posture_alert_end_time_2 to set
	 */
	public void setBad_posture_alert_end_time_2(String bad_posture_alert_end_time_2) {
		this.bad_posture_alert_end_time_2 = bad_posture_alert_end_time_2;
	}



	/**
	 * Two kinds of check are used. The isNull keys (is_on_posture_alert, bad_posture_threshold,
	 * long_posture_threshold) skip both a missing key and an explicit JSON null, while the has
	 * keys only test that the key exists. If a present int field holds a value org.json cannot
	 * coerce to int, getInt throws JSONException and the partly filled object is dropped.
	 */
	static SitParams parse(JSONObject json) throws JSONException{
		SitParams data = new SitParams();
			
		if(json.isNull("is_on_posture_alert") == false){
			data.is_on_posture_alert = json.getInt("is_on_posture_alert");
		}
		
		if(json.isNull("bad_posture_threshold") == false){
			data.bad_posture_threshold = json.getInt("bad_posture_threshold");
		}
		
		// Unlike its neighbours, this field gets an explicit fallback rather than keeping the
		// field default, so a parsed instance never carries the 0 that a bare constructor leaves.
		if(json.isNull("long_posture_threshold")){
			data.long_posture_threshold = 60;
		}else{
			data.long_posture_threshold = json.getInt("long_posture_threshold");
		}
		
		// From here on an absent key leaves the field as constructed: null for strings, 0 for
		// duration and repeat, 5 for level.
		if(json.has("bad_posture_alert_start_time")){
			data.bad_posture_alert_start_time = json.getString("bad_posture_alert_start_time");
		}
		
		if(json.has("sensitivity"))
		{
			data.sensitivity = json.get("sensitivity").toString();
		}
		
		if(json.has("bad_posture_alert_end_time")){
			data.bad_posture_alert_end_time = json.getString("bad_posture_alert_end_time");
		}
		
		if(json.has("bad_posture_alert_start_time_1")){
			data.bad_posture_alert_start_time_1 = json.getString("bad_posture_alert_start_time_1");
		}
		if(json.has("bad_posture_alert_end_time_1")){
			data.bad_posture_alert_end_time_1 = json.getString("bad_posture_alert_end_time_1");
		}
		if(json.has("bad_posture_alert_start_time_2")){
			data.bad_posture_alert_start_time_2 = json.getString("bad_posture_alert_start_time_2");
		}
		if(json.has("bad_posture_alert_end_time_2")){
			data.bad_posture_alert_end_time_2 = json.getString("bad_posture_alert_end_time_2");
		}
		
		if(json.has("bad_posture_alert_duration")){
			data.bad_posture_alert_duration = json.getInt("bad_posture_alert_duration");
		}
		
		if(json.has("bad_posture_alert_repeat")){
			data.bad_posture_alert_repeat = json.getInt("bad_posture_alert_repeat");
		}
		
		if(json.has("bad_posture_alert_level")){
			data.bad_posture_alert_level = json.getInt("bad_posture_alert_level");
		}
		
		return data;
	}
	
	
	/**
	 * Each call returns a new map with the same 13 keys, whether or not parse saw them. Int fields
	 * go through String.valueOf and are never null, but string fields that were never set map to
	 * null, which HashMap allows. Callers passing this map on must handle those null values.
	 */
	public Map<String, String> getMap(){
		Map<String, String> result = new HashMap<String, String>();
		result.put("is_on_posture_alert", String.valueOf(is_on_posture_alert));
		result.put("bad_posture_threshold", String.valueOf(bad_posture_threshold));
		result.put("long_posture_threshold", String.valueOf(long_posture_threshold));
		result.put("bad_posture_alert_start_time", bad_posture_alert_start_time);
		result.put("bad_posture_alert_end_time", bad_posture_alert_end_time);
		result.put("bad_posture_alert_duration", String.valueOf(bad_posture_alert_duration));
		result.put("bad_posture_alert_repeat", String.valueOf(bad_posture_alert_repeat));
		result.put("bad_posture_alert_level", String.valueOf(bad_posture_alert_level));
		
		
		result.put("sensitivity", sensitivity);
		result.put("bad_posture_alert_start_time_1", bad_posture_alert_start_time_1);
		result.put("bad_posture_alert_end_time_1", bad_posture_alert_end_time_1);
		result.put("bad_posture_alert_start_time_2", bad_posture_alert_start_time_2);
		result.put("bad_posture_alert_end_time_2", bad_posture_alert_end_time_2);
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bad_posture_alert_duration;
		result = prime
				* result
				+ ((bad_posture_alert_end_time == null) ? 0
						: bad_posture_alert_end_time.hashCode());
		result = prime * result + bad_posture_alert_repeat;
		result = prime
				* result
				+ ((bad_posture_alert_start_time == null) ? 0
						: bad_posture_alert_start_time.hashCode());
		result = prime * result + bad_posture_alert_level;
		result = prime * result + bad_posture_threshold;
		result = prime * result + is_on_posture_alert;
		result = prime * result + long_posture_threshold;
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SitParams other = (SitParams) obj;
		if (bad_posture_alert_duration != other.bad_posture_alert_duration)
			return false;
		if (bad_posture_alert_end_time == null) {
			if (other.bad_posture_alert_end_time != null)
				return false;
		} else if (!bad_posture_alert_end_time
				.equals(other.bad_posture_alert_end_time))
			return false;
		if (bad_posture_alert_repeat != other.bad_posture_alert_repeat)
			return false;
		if (bad_posture_alert_start_time == null) {
			if (other.bad_posture_alert_start_time != null)
				return false;
		} else if (!bad_posture_alert_start_time
				.equals(other.bad_posture_alert_start_time))
			return false;
		if (bad_posture_alert_level != other.bad_posture_alert_level)
			return false;
		if (bad_posture_threshold != other.bad_posture_threshold){
			return false;
		}
		
		if (is_on_posture_alert != other.is_on_posture_alert){
			return false;
		}
		
		if(long_posture_threshold != other.long_posture_threshold){
			return false;
		}
		
		if(sensitivity == null ? other.sensitivity != null : !sensitivity.equals(other.sensitivity)) 
			return false;
		
		// The numbered windows are read through the other object's getters, which for a SitParams
		// return the fields directly.
		if(bad_posture_alert_end_time_1 == null ? other.getBad_posture_alert_end_time_1() != null : !bad_posture_alert_end_time_1.equals(other.getBad_posture_alert_end_time_1()))
			return false;
		if(bad_posture_alert_end_time_2 == null ? other.getBad_posture_alert_end_time_2() != null : !bad_posture_alert_end_time_2.equals(other.getBad_posture_alert_end_time_2()))
			return false;
		if(bad_posture_alert_start_time_1 == null ? other.getBad_posture_alert_start_time_1() != null : !bad_posture_alert_start_time_1.equals(other.getBad_posture_alert_start_time_1()))
			return false;
		if(bad_posture_alert_start_time_2 == null ? other.getBad_posture_alert_start_time_2() != null : !bad_posture_alert_start_time_2.equals(other.getBad_posture_alert_start_time_2()))
			return false;
		
		return true;
	}
	


	public String getBad_posture_alert_start_time() {
		return bad_posture_alert_start_time;
	}

	public String getBad_posture_alert_end_time() {
		return bad_posture_alert_end_time;
	}

	public int getBad_posture_alert_duration() {
		return bad_posture_alert_duration;
	}

	public int getBad_posture_alert_repeat() {
		return bad_posture_alert_repeat;
	}

	public int getIs_on_posture_alert() {
		return is_on_posture_alert;
	}

	/**
	 * @return the bad_posture_alert_level
	 */
	public int getbad_posture_alert_level() {
		return bad_posture_alert_level;
	}
	
	/**
	 * @param bad_posture_alert_level the bad_posture_alert_level to set
	 */
	public void setbad_posture_alert_level(int bad_posture_alert_level) {
		this.bad_posture_alert_level = bad_posture_alert_level;
	}
	
	public void setIs_on_posture_alert(int is_on_posture_alert) {
		this.is_on_posture_alert = is_on_posture_alert;
	}
	public void setBad_posture_threshold(int bad_posture_threshold) {
		this.bad_posture_threshold = bad_posture_threshold;
	}
	public void setLong_posture_threshold(int long_posture_threshold) {
		this.long_posture_threshold = long_posture_threshold;
	}
	public int getBad_posture_threshold() {
		return bad_posture_threshold;
	}
	/**
	 * Returns the stored threshold scaled by ten, for example 1 becomes 10. The stored value that
	 * parse reads and getMap writes stays unscaled.
	 */
	public int getShowBad_posture_threshold() {
		return bad_posture_threshold * 10;
	}
	public int getLong_posture_threshold() {
		return long_posture_threshold;
	}



	public void setBad_posture_alert_start_time(String bad_posture_alert_start_time) {
		this.bad_posture_alert_start_time = bad_posture_alert_start_time;
	}

	public void setBad_posture_alert_end_time(String bad_posture_alert_end_time) {
		this.bad_posture_alert_end_time = bad_posture_alert_end_time;
	}

	public void setBad_posture_alert_duration(int bad_posture_alert_duration) {
		this.bad_posture_alert_duration = bad_posture_alert_duration;
	}

	public void setBad_posture_alert_repeat(int bad_posture_alert_repeat) {
		this.bad_posture_alert_repeat = bad_posture_alert_repeat;
	}


}
