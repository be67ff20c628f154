package com.zaldeto.httpservice;

/**
 * Callbacks for a request. Each one gets the request ID, and the finish callbacks also get the
 * result message.
 */
public interface HttpResponseHandler {
	/**
	 * the start of a request
	 */
	public void onRequestStart(long requestId);

	/**
	 * the successful finish of a request
	 */
	public void onRequestFinish(long requestId, HttpServiceMsg msg);

	/**
	 * the failed finish of a request
	 */
	public void onRequestFailed(long requestId, HttpServiceMsg msg);

}
