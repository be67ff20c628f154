/*
 * A mutable holder that pairs one float value with its text label, with no checks on either.
 */
package com.dravafen.app.model;

public class BarModel {
	private float data;
	private String descBar;

	public String getDescBar() {
		return descBar;
	}

	public void setDescBar(String descBar) {
		this.descBar = descBar;
	}

	public float getData() {
		return data;
	}

	public void setData(float data) {
		this.data = data;
	}
}
