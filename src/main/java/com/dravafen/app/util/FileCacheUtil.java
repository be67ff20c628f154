/*
 * Resolves a cache folder name against the external storage root. Two variants exist:
 * ensureDirCache fails loudly through FileUtilities.forceMkdir, while getDirCache returns the path
 * even when the folder could not be made.
 */
package com.dravafen.app.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Cache folders on external storage, such as "/dravafen" for screenshots and "/dravafen_clip" for
 * downloaded firmware and apks. The name is joined to the storage root, so "dravafen" and
 * "/dravafen" name the same folder.
 */
public class FileCacheUtil {

	/**
	 * The folder, created when missing.
	 * 
	 * @throws IOException when the folder cannot be created
	 */
	public static File ensureDirCache(String dir) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		FileUtilities.forceMkdir(file);
		return file;
	}

	/**
	 * The folder's absolute path; the folder is created when missing, as far as that succeeds.
	 */
	public static String getDirCache(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		// The mkdirs result is ignored, so a caller may get a path whose folder does not exist.
		file.mkdirs();
		return file.getAbsolutePath();
	}
}
