/*
 * Records a user's best result for each exercise as ten numeric fields: stair and jogging are
 * floats and the rest are ints. parseJson builds a record from a JSON object, and each missing or
 * null key becomes 0. The setters let callers overwrite single results after parsing. equals and
 * hashCode use the same ten fields, so two records are equal exactly when every result matches,
 * with floats compared bit for bit.
 */
package com.dravafen.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BestComplete  {
	/**
	 * Names all ten results, the same fields that equals and hashCode use.
	 */
	@Override
	public String toString() {
		return "BestComplete [best_finish_stair=" + best_finish_stair
				+ ", best_finish_rope=" + best_finish_rope
				+ ", best_finish_pushup=" + best_finish_pushup
				+ ", best_finish_situp=" + best_finish_situp
				+ ", best_finish_hwalk=" + best_finish_hwalk
				+ ", best_finish_jackjump=" + best_finish_jackjump
				+ ", best_finish_pullup=" + best_finish_pullup
				+ ", best_finish_deepsquat=" + best_finish_deepsquat
				+ ", best_finish_plank=" + best_finish_plank
				+ ", best_finish_jogging=" + best_finish_jogging + "]";
	}
	/**
	 * Stored as a float like best_finish_jogging; the other eight results are whole numbers.
	 */
	private float best_finish_stair;
	private int best_finish_rope;//跳绳
	private int best_finish_pushup;
	private int best_finish_situp;
	private int best_finish_hwalk;
	private int best_finish_jackjump;
	private int best_finish_pullup;
	private int best_finish_deepsquat;
	private int best_finish_plank;
	private float best_finish_jogging;
	/**
	 * Package-private, so only classes in this package can build records this way. isNull is true
	 * both for an absent key and for an explicit JSON null, and either case gives 0. If a present
	 * value cannot be read as a number, getInt or getDouble throws JSONException out of the
	 * method, so one bad key fails the whole record. Example:
	 * {"best_finish_rope":120,"best_finish_plank":null} yields rope 120 and every other field 0.
	 */
	static BestComplete parseJson(JSONObject jobject) throws JSONException {
		BestComplete bestComplete=new BestComplete();
		if (jobject.isNull("best_finish_stair")) {
			bestComplete.best_finish_stair=0;
		} else {
			// Read as a double and narrowed, so any precision beyond float is lost.
			bestComplete.best_finish_stair = (float) jobject.getDouble("best_finish_stair");

		}
		if (jobject.isNull("best_finish_rope")) {
			bestComplete.best_finish_rope=0;
		} else {
			// getInt on a fractional number truncates toward zero, so 12.7 is stored as 12; the
			// other int fields below behave the same way.
			bestComplete.best_finish_rope = jobject.getInt("best_finish_rope");
		}
		if (jobject.isNull("best_finish_pushup")) {
			bestComplete.best_finish_pushup=0;
		} else {
			bestComplete.best_finish_pushup = jobject.getInt("best_finish_pushup");
		}
		if (jobject.isNull("best_finish_situp")) {
			bestComplete.best_finish_situp=0;
		} else {
			bestComplete.best_finish_situp = jobject.getInt("best_finish_situp");
		}
		if (jobject.isNull("best_finish_hwalk")) {
			bestComplete.best_finish_hwalk=0;
		} else {
			bestComplete.best_finish_hwalk = jobject.getInt("best_finish_hwalk");
		}
		if (jobject.isNull("best_finish_jackjump")) {
			bestComplete.best_finish_jackjump=0;
		} else {
			bestComplete.best_finish_jackjump = jobject.getInt("best_finish_jackjump");
		}
		if (jobject.isNull("best_finish_pullup")) {
			bestComplete.best_finish_pullup=0;
		} else {
			bestComplete.best_finish_pullup = jobject.getInt("best_finish_pullup");
		}
		if (jobject.isNull("best_finish_deepsquat")) {
			bestComplete.best_finish_deepsquat=0;
		} else {
			bestComplete.best_finish_deepsquat = jobject.getInt("best_finish_deepsquat");
		}
		if (jobject.isNull("best_finish_plank")) {
			bestComplete.best_finish_plank=0;
		} else {
			bestComplete.best_finish_plank = jobject.getInt("best_finish_plank");
		}
		if (jobject.isNull("best_finish_jogging")) {
			bestComplete.best_finish_jogging=0;
		} else {
			// Narrowed from double to float in the same way as best_finish_stair.
			bestComplete.best_finish_jogging = (float) jobject
					.getDouble("best_finish_jogging");
		}
		return bestComplete;
		
	}
	public float getBest_finish_stair() {
		return best_finish_stair;
	}
	public void setBest_finish_stair(float best_finish_stair) {
		this.best_finish_stair = best_finish_stair;
	}
	public int getBest_finish_rope() {
		return best_finish_rope;
	}
	public void setBest_finish_rope(int best_finish_rope) {
		this.best_finish_rope = best_finish_rope;
	}
	public int getBest_finish_pushup() {
		return best_finish_pushup;
	}
	public void setBest_finish_pushup(int best_finish_pushup) {
		this.best_finish_pushup = best_finish_pushup;
	}
	public int getBest_finish_situp() {
		return best_finish_situp;
	}
	public void setBest_finish_situp(int best_finish_situp) {
		this.best_finish_situp = best_finish_situp;
	}
	public int getBest_finish_hwalk() {
		return best_finish_hwalk;
	}
	public void setBest_finish_hwalk(int best_finish_hwalk) {
		this.best_finish_hwalk = best_finish_hwalk;
	}
	public int getBest_finish_jackjump() {
		return best_finish_jackjump;
	}
	public void setBest_finish_jackjump(int best_finish_jackjump) {
		this.best_finish_jackjump = best_finish_jackjump;
	}
	public int getBest_finish_pullup() {
		return best_finish_pullup;
	}
	public void setBest_finish_pullup(int best_finish_pullup) {
		this.best_finish_pullup = best_finish_pullup;
	}
	public int getBest_finish_deepsquat() {
		return best_finish_deepsquat;
	}
	public void setBest_finish_deepsquat(int best_finish_deepsquat) {
		this.best_finish_deepsquat = best_finish_deepsquat;
	}
	public int getBest_finish_plank() {
		return best_finish_plank;
	}
	public void setBest_finish_plank(int best_finish_plank) {
		this.best_finish_plank = best_finish_plank;
	}
	public float getBest_finish_jogging() {
		return best_finish_jogging;
	}
	public void setBest_finish_jogging(float best_finish_jogging) {
		this.best_finish_jogging = best_finish_jogging;
	}
	/**
	 * Mixes the ten fields with multiplier 31 in a fixed order. The float fields contribute their
	 * raw bits, so equal records always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + best_finish_deepsquat;
		result = prime * result + best_finish_hwalk;
		result = prime * result + best_finish_jackjump;
		result = prime * result + Float.floatToIntBits(best_finish_jogging);
		result = prime * result + best_finish_plank;
		result = prime * result + best_finish_pullup;
		result = prime * result + best_finish_pushup;
		result = prime * result + best_finish_rope;
		result = prime * result + best_finish_situp;
		result = prime * result + Float.floatToIntBits(best_finish_stair);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// BestComplete.
		if (getClass() != obj.getClass())
			return false;
		BestComplete other = (BestComplete) obj;
		if (best_finish_deepsquat != other.best_finish_deepsquat)
			return false;
		if (best_finish_hwalk != other.best_finish_hwalk)
			return false;
		if (best_finish_jackjump != other.best_finish_jackjump)
			return false;
		// Comparing bits makes NaN equal to NaN and 0.0 unequal to -0.0, unlike the == operator.
		if (Float.floatToIntBits(best_finish_jogging) != Float
				.floatToIntBits(other.best_finish_jogging))
			return false;
		if (best_finish_plank != other.best_finish_plank)
			return false;
		if (best_finish_pullup != other.best_finish_pullup)
			return false;
		if (best_finish_pushup != other.best_finish_pushup)
			return false;
		if (best_finish_rope != other.best_finish_rope)
			return false;
		if (best_finish_situp != other.best_finish_situp)
			return false;
		if (Float.floatToIntBits(best_finish_stair) != Float
				.floatToIntBits(other.best_finish_stair))
			return false;
		return true;
	}
	
}
