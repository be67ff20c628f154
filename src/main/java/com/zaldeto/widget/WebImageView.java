/*
 * Image view that fetches its bitmap through the application's image HTTP service and shows it
 * when the request reports success. requestID holds the id of the latest request: callbacks
 * carrying another id are ignored, and finish or failure resets it to -1. Detaching from the
 * window aborts the request while requestID is not -1. Attaching to a window issues the request
 * again with the stored url.
 */
package com.zaldeto.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dravafen.app.DravaFenApplication;
import com.zaldeto.httpservice.HttpRequest;
import com.zaldeto.httpservice.HttpResponseHandler;
import com.zaldeto.httpservice.HttpServiceMsg;
import com.zaldeto.httpservice.ImageHttpServiceSuccessfulMsg;

public class WebImageView extends ImageView implements HttpResponseHandler{
	private static final String TAG = "WebImageView";
	private String url;
	private long requestID;
	
	public WebImageView(Context context) {
		super(context);
	}
	public WebImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	/**
	 * Same as setUrl(String) but with cache time 0 instead of 3600000.
	 */
	public void setNewUrl(String url) {
		this.url = url;
		setUrl(0);
	}
	
	public void setUrl(String url) {
		this.url = url;
		setUrl(3600000);
	}
	
	/**
	 * Sends nothing for an empty or null url, leaving requestID as it was; otherwise stores the
	 * new request's id.
	 */
	private void setUrl(long cacheTime) {
		if(!TextUtils.isEmpty(url)) {//如果url不为空就发起http请求
			//建立请求
			HttpRequest request = new HttpRequest.Builder()
									.setType(0)
									.setUrl(url)
									.setCacheTime(cacheTime)
									.build();
			//发送请求
			requestID = DravaFenApplication.getImageHttpService().execute(request, this);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setUrl(url);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(requestID != -1) {
			DravaFenApplication.getImageHttpService().abort(requestID);	
		}
	}

	@Override
	public void onRequestStart(long requestId) {
		Log.i(TAG, "start to fetch image from "+url + " id="+requestId);
	}

	@Override
	public void onRequestFinish(long requestId, HttpServiceMsg msg) {
		// Ignores replies to older requests, so an image arriving after a newer url was set does
		// not overwrite it.
		if(requestId != requestID) {
			return;
		}
		requestID = -1;
		// Other message types, or a null bitmap, leave the current image unchanged.
		if(msg instanceof ImageHttpServiceSuccessfulMsg) {
			ImageHttpServiceSuccessfulMsg imsg = (ImageHttpServiceSuccessfulMsg) msg;
			if(imsg.bitmp != null) {
				Log.i(TAG, "succeed to fetch image from "+url);
				this.setImageBitmap(imsg.bitmp);
			}
		}
	}

	@Override
	public void onRequestFailed(long requestId, HttpServiceMsg msg) {
		if(requestId != requestID) {
			return;
		}
		requestID = -1;
		Log.w(TAG, "fail to fetch image from "+url);
	}
}
