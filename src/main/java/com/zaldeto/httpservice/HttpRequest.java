/*
 * Describes one request for the services: its type, URL, form pairs, raw stream or string body,
 * header and cache lifetime. Instances come from Builder; type and cacheTime are fixed, while URL,
 * header and pairs can still change after build. Identity rests on the request ID alone, which
 * starts as INVALID_REQUESTID and is set through a package-private setter.
 */
package com.zaldeto.httpservice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest {
	final public static int TYPE_GET = 0;
	final public static int TYPE_POST = 1;

	/**
	 * Cache lifetimes are in milliseconds; CACHE_DAILY is 86,400,000.
	 */
	final public static long CACHE_NEVER = 0;
	final public static long CACHE_MINUTE = 60 * 1000;
	final public static long CACHE_HOURLY = 60 * 60 * 1000;
	final public static long CACHE_DAILY = 24 * 60 * 60 * 1000;

	final public static long INVALID_REQUESTID = -1L;

	private final int type;
	private String url;
	private List<NameValuePair> nvps;
	private InputStream is;
	private String data;
	private String header;
	private final long cacheTime;
	private long requestID = INVALID_REQUESTID;

	private HttpRequest(int type, String url, List<NameValuePair> nvps,
			InputStream is, String data, long cacheTime, String header) {
		super();
		this.type = type;
		this.url = url;
		this.nvps = nvps;
		this.is = is;
		this.data = data;
		this.cacheTime = cacheTime;
		this.header = header;

	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public List<NameValuePair> getEntity() {
		return nvps;
	}

	public InputStream getInputStream() {
		return is;
	}

	public String getData() {
		return data;
	}

	/**
	 * The call is ignored when the request was built without a pair list, since there is no list
	 * to add to.
	 */
	public void addEntity(NameValuePair nvp) {
		if (nvps != null && nvp != null) {
			nvps.add(nvp);
		}
	}

	public long getCacheTime() {
		return cacheTime;
	}

	void setRequestID(long requestID) {
		this.requestID = requestID;
	}
	
	long getRequestID() {
		return this.requestID;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeader() {
		return this.header;
	}
	
	@Override
	public int hashCode() {
		// The cast keeps only the long's low 32 bits, so IDs that differ by a multiple of 2^32
		// share a hash, which still agrees with equals.
		return (int) requestID;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two requests whose IDs are both still INVALID_REQUESTID compare equal.
		if(obj instanceof HttpRequest) {
			if(((HttpRequest) obj).requestID == requestID) {
				return true;
			}
		}
		return false;
	}
	
	public static class Builder {
		private int type;

		private String url;

		private List<NameValuePair> nvps;

		private String data;

		private InputStream is;

		private long cacheTime = CACHE_NEVER;

		private String header;

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * Copies the given list, so later changes to the caller's list do not reach the request; a
		 * second call replaces the first copy, and null keeps it.
		 */
		public Builder addEntity(List<NameValuePair> nvps) {
			if (nvps != null) {
				this.nvps = new ArrayList<NameValuePair>();
				this.nvps.addAll(nvps);
			}
			return this;
		}

		public Builder setInputStream(InputStream is) {
			this.is = is;
			return this;
		}

		public Builder setCacheTime(long cacheTime) {
			this.cacheTime = cacheTime;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setHeader(String header) {
			this.header = header;
			return this;
		}

		public HttpRequest build() {
			return new HttpRequest(type, url, nvps, is, data, cacheTime, header);
		}
	}
}
