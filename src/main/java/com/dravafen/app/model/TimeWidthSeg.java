/*
 * Plain value holder for one chart segment, set and read through its accessors.
 */
package com.dravafen.app.model;

/**
 * One bar of a sleep chart: start and width in pixels along the time axis, and the sleep or
 * posture type it shows.
 */
public class TimeWidthSeg {
	/**
	 * Stored in pixels, not times; turning a time range into pixels happens where the segment is
	 * built.
	 */
	private int startPos;
	private int width;
	private int type;

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
