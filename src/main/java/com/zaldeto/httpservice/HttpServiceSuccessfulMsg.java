/*
 * Success message holding a status code and a JSONObject result, both set in the constructor.
 */
package com.zaldeto.httpservice;

import org.json.JSONObject;

public class HttpServiceSuccessfulMsg extends HttpServiceMsg {

	public JSONObject result;

	public HttpServiceSuccessfulMsg(int statusCode, JSONObject obj) {
		super();
		this.statusCode = statusCode;
		this.result = obj;
	}
}
