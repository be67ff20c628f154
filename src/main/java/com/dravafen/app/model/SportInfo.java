/*
 * Plain holder for step, calorie, distance and duration totals.
 */
package com.dravafen.app.model;

public class SportInfo  {
	public int mSteps;
	public float mCalories;
	public float mDistance;
	public float mDuration;

}
