/*
 * Decorator that forwards each of the three callbacks to an inner handler and skips the call when
 * that handler is null. Subclasses override a callback, do their own work, then call super to pass
 * the event on, as the image cache does on finish.
 */
package com.zaldeto.httpservice;

public class WrappedHttpResponseHandler implements HttpResponseHandler {

	private HttpResponseHandler wrappedHttpResponseHandler;
	
	public WrappedHttpResponseHandler(HttpResponseHandler wrappedHttpResponseHandler) {
		super();
		this.wrappedHttpResponseHandler = wrappedHttpResponseHandler;
	}

	@Override
	public void onRequestStart(long requestId) {
		if (wrappedHttpResponseHandler != null) {
			wrappedHttpResponseHandler.onRequestStart(requestId);
		}
	}

	@Override
	public void onRequestFinish(long requestId, HttpServiceMsg msg) {
		if (wrappedHttpResponseHandler != null) {
			wrappedHttpResponseHandler.onRequestFinish(requestId, msg);
		}
	}

	@Override
	public void onRequestFailed(long requestId, HttpServiceMsg msg) {
		if (wrappedHttpResponseHandler != null) {
			wrappedHttpResponseHandler.onRequestFailed(requestId, msg);
		}
	}
	
}
