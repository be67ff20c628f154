/*
 * Small file helpers. forceMkdir turns a failed folder creation into an IOException, and
 * stripFileName gives the last path segment.
 */
package com.dravafen.app.util;

import java.io.File;
import java.io.IOException;

public class FileUtilities {

	/**
	 * Makes the folder and its parents.
	 * 
	 * @throws IOException when a file stands in the way or the folder cannot be made
	 */
	public static void forceMkdir(File dir) throws IOException {
		if (dir.isDirectory()) {
			return;
		}
		// A regular file with the folder's name cannot be turned into a folder.
		if (dir.exists()) {
			throw new IOException("not a directory: " + dir);
		}
		// mkdirs also returns false when the folder already appeared meanwhile, so the check is
		// repeated before failing.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create directory: " + dir);
		}
	}

	/**
	 * The last part of a url or path, e.g. "fw.zip" for "http://host/dfu/fw.zip".
	 */
	public static String stripFileName(String url) {
		// Without a slash, lastIndexOf gives -1, so the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
