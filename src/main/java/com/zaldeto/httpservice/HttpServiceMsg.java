/*
 * Base of every service result, carrying only a public status code.
 */
package com.zaldeto.httpservice;

public abstract class HttpServiceMsg {
	public int statusCode;
}
