/*
 * Failure message: a status code plus an untyped result, such as error text.
 */
package com.zaldeto.httpservice;

public class HttpServiceFailedMsg extends HttpServiceMsg {
	public Object result;

	public HttpServiceFailedMsg(int statusCode, Object object) {
		super();
		this.statusCode = statusCode;
		this.result = object;
	}

}
