package com.zaldeto.httpservice;

import android.graphics.Bitmap;

/**
 * A successful image result. CacheImageHttpService casts finished messages to this type to store
 * bitmp.
 */
public class ImageHttpServiceSuccessfulMsg extends HttpServiceMsg {

	public Bitmap bitmp;

	public ImageHttpServiceSuccessfulMsg(int statusCode, Bitmap bitmp) {
		super();
		this.statusCode = statusCode;
		this.bitmp = bitmp;
	}
}
