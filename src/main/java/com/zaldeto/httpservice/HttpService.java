/*
 * Contract for running an HttpRequest with a handler and aborting by request id.
 */
package com.zaldeto.httpservice;

public interface HttpService {
	public long execute(HttpRequest request, HttpResponseHandler responseHandler);

	public void abort(long requestId);
}
