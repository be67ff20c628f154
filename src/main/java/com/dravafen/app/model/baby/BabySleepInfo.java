/*
 * Tracks one sleep record made of durations in seconds, a posture code and a percentage of a
 * standard sleep target, recomputing mPercent whenever the sleep time or the standard changes.
 */
package com.dravafen.app.model.baby;

public class BabySleepInfo {

	private int sleep_time; /* seconds */
	private int activity_time; /* seconds */

	private int mPercent = 0;

	/**
	 * -1 marks an unknown posture, and clear() restores it.
	 */
	private int sleep_posture = -1;

	public BabySleepInfo() {

	}

	@Override
	public String toString() {
		return "BabySleepInfo [sleep_time=" + sleep_time + ", activity_time="
				+ activity_time + ", sleep_posture=" + sleep_posture
				+ ", mPercent=" + mPercent + "]";
	}

	public int getmPercent() {
		return mPercent;
	}

	public int getSleep_time() {
		return sleep_time;
	}

	/**
	 * @param sleep_time
	 *            sleep time in seconds
	 * @param standardHours
	 *            standard sleep in hours, the basis of the percentage
	 */
	public void setSleep_time(int sleep_time, int standardHours) {
		this.sleep_time = sleep_time;
		// Integer percent of the standard, truncated and capped at 100; e.g. 5 hours = 18000 s
		// against 8 hours = 28800 s gives 1800000 / 28800 = 62. A standardHours of 0 throws
		// ArithmeticException.
		mPercent = (sleep_time * 100) / (standardHours * 60 * 60);
		if (mPercent > 100)
			mPercent = 100;
	}

	/**
	 * Call when standard sleep changed
	 */
	public void refreshStandardSleep(int standardHours) {
		// Recomputes from the stored sleep_time with the same formula and cap as setSleep_time.
		mPercent = (sleep_time * 100) / (standardHours * 60 * 60);
		if (mPercent > 100)
			mPercent = 100;
	}

	public int getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(int activity_time) {
		this.activity_time = activity_time;
	}

	public int getSleep_posture() {
		return sleep_posture;
	}

	public void setSleep_posture(int sleep_posture) {
		this.sleep_posture = sleep_posture;
	}

	public void clear() {
		sleep_time = 0;
		activity_time = 0;
		sleep_posture = -1;
		mPercent = 0;
	}
}
