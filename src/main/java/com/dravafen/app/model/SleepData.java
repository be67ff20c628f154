/*
 * Represents one sleep record: duration, creation time, sleep type, posture type and start time,
 * plus the id and uid fields inherited from Identity. Two static factories build it from JSON, one
 * for a user's record and one that fills uid from the baby_id key. equals and hashCode compare
 * only the sleep fields and ignore id and uid, so two records with the same contents but different
 * ids are equal.
 */
package com.dravafen.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepData extends Identity{
	
	private int duration;
	private String create_time;
	private int sleep_type;
	/**
	 * Stays -1 whenever the JSON has no posture_type or holds null there, so callers can tell a
	 * missing posture value from a real one.
	 */
	private int posture_type = -1;
	private String start_time;

	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((create_time == null) ? 0 : create_time.hashCode());
		result = prime * result + duration;
		result = prime * result + posture_type;
		result = prime * result + sleep_type;
		result = prime * result + ((start_time == null) ? 0 : start_time.hashCode());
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
		// Requires identical runtime classes, and a null time string matches only null.
		if (getClass() != obj.getClass())
			return false;
		SleepData other = (SleepData) obj;
		if (create_time == null) {
			if (other.create_time != null)
				return false;
		} else if (!create_time.equals(other.create_time))
			return false;
		if (duration != other.duration)
			return false;
		if (posture_type != other.posture_type)
			return false;
		if (sleep_type != other.sleep_type)
			return false;
		if (start_time == null) {
			if (other.start_time != null)
				return false;
		} else if (!start_time.equals(other.start_time))
			return false;
		return true;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getCreate_time() {
		return create_time;
	}
	
	public void setCreate_time(String createDate) {
		this.create_time = createDate;
	}
	
	
	public int getSleep_type() {
		return sleep_type;
	}

	public void setSleep_type(int acitivity_type) {
		this.sleep_type = acitivity_type;
	}

	
	public int getPosture_type() {
		return posture_type;
	}
	
	public void setPosture_type(int postureType) {
		this.posture_type = postureType;
	}
	
	
	

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	@Override
	public String toString() {
		return "SleepData [duration=" + duration + ", create_time="
				+ create_time + ", sleep_type=" + sleep_type
				+ ", posture_type=" + posture_type + ", start_time="
				+ start_time + ", id=" + id + ", uid=" + uid + "]";
	}



	/**
	 * Every key except posture_type is required. getString and getInt throw JSONException when id,
	 * uid, duration, create_time, sleep_type or start_time is missing or cannot be converted.
	 */
	public static SleepData parseJsonObject(JSONObject jsonData) throws JSONException{
		SleepData sd = new SleepData();
		sd.id = jsonData.getString("id");
		sd.uid = jsonData.getString("uid");
		sd.duration = jsonData.getInt("duration");
		sd.create_time = jsonData.getString("create_time");
		sd.sleep_type = jsonData.getInt("sleep_type");
		sd.start_time =  jsonData.getString("start_time");
		if(jsonData.isNull("posture_type") == false){
			sd.posture_type = jsonData.getInt("posture_type");
		}
		return sd;
	}
	
	/**
	 * Works like parseJsonObject except that uid is read from baby_id. The uid field then holds
	 * that value, and the JSON needs no uid key.
	 */
	public static SleepData parseBabyJsonObject(JSONObject jsonData) throws JSONException{
		SleepData sd = new SleepData();
		sd.id = jsonData.getString("id");
		sd.uid = jsonData.getString("baby_id");
		sd.duration = jsonData.getInt("duration");
		sd.create_time = jsonData.getString("create_time");
		sd.sleep_type = jsonData.getInt("sleep_type");
		sd.start_time =  jsonData.getString("start_time");
		if(jsonData.isNull("posture_type") == false){
			sd.posture_type = jsonData.getInt("posture_type");
		}
		return sd;
	}

}
