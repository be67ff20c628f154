/*
 * Mutable holder for one long count, with no other state or logic.
 */
package com.dravafen.app.model;

public class TimeSitAngel {

	protected long timeanglenum;
	
	public long getTimeanglenum() {
		return timeanglenum;
	}

	public void setTimeanglenum(long timeanglenum) {
		this.timeanglenum = timeanglenum;
	}

}
