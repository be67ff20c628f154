/*
 * A single shared holder that creates each angle record the first time it is asked for and then
 * returns that same instance.
 */
package com.dravafen.app.model;

public class TimeDataCenter {
	
	private static TimeDataCenter sInstance = new TimeDataCenter();
	
	private TimeSleepAngle mTimeSleepAngle;
	
	private TimeSitAngel mTimeSitAngel;

	public static TimeDataCenter getInstance() {
        return sInstance;
    }

	private TimeDataCenter() {}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized TimeSleepAngle getmTimeSleepAngle() {
		if(mTimeSleepAngle == null) {
			this.mTimeSleepAngle = new TimeSleepAngle();
		}
		return mTimeSleepAngle;
	}
	
	public synchronized TimeSitAngel getmTimeSitAngel() {
		if(mTimeSitAngel == null) {
			this.mTimeSitAngel = new TimeSitAngel();
		}
		return mTimeSitAngel;
	}
	
}
