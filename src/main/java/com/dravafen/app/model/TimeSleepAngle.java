/*
 * Holds three axis angles and a type value as longs, all starting at 0.
 */
package com.dravafen.app.model;

/**
 * 记录角度与状态值
 * */
public class TimeSleepAngle {

	protected long mSleepAngleX = 0;
	protected long mSleepAngleY = 0;
	protected long mSleepAngleZ = 0;
	protected long mSleeptypeangle = 0;
	
	/**
	 * The protected constructor limits creation to this package and subclasses; TimeDataCenter
	 * creates the shared instance.
	 */
	protected TimeSleepAngle() {};

	/**
	 * Setters overwrite the values without any checks, and nothing here keeps them within a range.
	 */
	public long getmSleeptypeangle() {
		return mSleeptypeangle;
	}

	public void setmSleeptypeangle(long mSleeptypeangle) {
		this.mSleeptypeangle = mSleeptypeangle;
	}

	public long getmSleepAngleX() {
		return mSleepAngleX;
	}

	public void setmSleepAngleX(long mSleepAngleX) {
		this.mSleepAngleX = mSleepAngleX;
	}

	public long getmSleepAngleY() {
		return mSleepAngleY;
	}

	public void setmSleepAngleY(long mSleepAngleY) {
		this.mSleepAngleY = mSleepAngleY;
	}

	public long getmSleepAngleZ() {
		return mSleepAngleZ;
	}

	public void setmSleepAngleZ(long mSleepAngleZ) {
		this.mSleepAngleZ = mSleepAngleZ;
	}
	
}
