/*
 * Plain holder for a calorie amount between two long bounds.
 */
package com.dravafen.app.model;

public class SportIntervalInfo {
	
	public double mCalories;
	public long mFrom;
	public long mTo;
	
}
