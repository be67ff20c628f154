/*
 * Points every URL the app opens at the host named by the dravafen.server system property, keeping
 * the path and query, or leaves the URL as written when that property is unset. The property is
 * read again on every call, so setting it later still takes effect.
 */
package com.dravafen.app.server;

/**
 * The app's one server setting. When the system property {@link #PROPERTY} gives a base URL
 * (for runs and tests, http://127.0.0.1:PORT), every URL the app opens keeps its path and query
 * but goes to that scheme and host; when it is unset, URLs stay as written.
 */
public final class ServerUrl {

	public static final String PROPERTY = "dravafen.server";

	private ServerUrl() {
	}

	public static String rewrite(String url) {
		// An empty or missing property, or a null URL, returns the URL unchanged.
		String base = System.getProperty(PROPERTY);
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		// A URL without "://" has no host to replace and is kept as written.
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}
}
