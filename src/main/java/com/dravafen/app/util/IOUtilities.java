/*
 * Closes a stream without making the caller handle the IOException; a null stream is ignored.
 */
package com.dravafen.app.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

	/**
	 * Closes the stream if there is one; an error on close is only logged.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
