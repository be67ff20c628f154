/*
 * Plain holder pairing a text with a drawable resource id for display.
 */
package com.dravafen.app.model;

/**
 * A text with an image resource beside it; imageId -1 means no image.
 */
public class StringImage {
	/**
	 * Defaults to -1, so an item with only its text set shows no image.
	 */
	private int imageId = -1;
	private String str;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
