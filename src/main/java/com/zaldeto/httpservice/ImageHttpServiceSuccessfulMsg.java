package com.zaldeto.httpservice;

import android.graphics.Bitmap;

/**
 * A successful image result. CacheImageHttpService stores the bitmp of finished messages of this
 * type.
 */
public class ImageHttpServiceSuccessfulMsg extends HttpServiceMsg {

	public Bitmap bitmp;

	public ImageHttpServiceSuccessfulMsg(int statusCode, Bitmap bitmp) {
		super();
		this.statusCode = statusCode;
		this.bitmp = bitmp;
	}
}
