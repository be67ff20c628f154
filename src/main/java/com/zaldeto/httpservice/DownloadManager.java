/*
 * Copies the body of an HTTP URL into a local file, reporting only success or failure. download
 * checks both settings, opens the file and hands the stream to downloadUrlToStream. That method
 * copies in 4 KB chunks through buffered streams and logs progress roughly every 4 KB. The setters
 * let one instance be reused for another URL or file before download is called again.
 */
package com.zaldeto.httpservice;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private static final boolean DEBUG = true;
	
	private String url;
	private String destination;

	private static final int IO_BUFFER_SIZE = 1024 * 4;


	public DownloadManager(String url, String destination) {
		super();
		this.url = url;
		this.destination = destination;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public boolean download() {
		// If either setting is null, the download fails at once, before any file is created.
		if (url == null || destination == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			if (DEBUG) {
				Log.d(TAG, "start to download file url=" + url
						+ " destination=" + destination);
			}
			// Opening truncates an existing file at that path or creates it.
			fos = new FileOutputStream(destination);
			return downloadUrlToStream(url, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;

	}

	private boolean downloadUrlToStream(String urlString,
			OutputStream outputStream) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(),
					IO_BUFFER_SIZE);

			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
			
			// HttpURLConnection gives -1 when the length is unknown; the value is only logged.
			final int contentLength = urlConnection.getContentLength();
			final int notifyLength = IO_BUFFER_SIZE;
			int readLength = 0;

			int currentNotifyLength = 0;
			byte[] bytes = new byte[IO_BUFFER_SIZE];
			// read until end of stream, logging progress after every notifyLength bytes
			readLoop: while (true) {
				currentNotifyLength = 0;
				while (true) {
					int length = in.read(bytes, 0, bytes.length);
					if (length == -1) {
						break readLoop;
					} else {
						out.write(bytes, 0, length);
						readLength += length;
						currentNotifyLength += length;
						// The check is strictly greater, so one full 4096-byte read is not enough:
						// reads of 4096 then 4096 reach 8192 and log, then the outer loop resets
						// the counter.
						if (currentNotifyLength > notifyLength) {
							Log.d(TAG, "download notify: readLength="
									+ readLength + " totalLength="
									+ contentLength);
							break;
						}
					}
				} 
			}
			
			return true;
		} catch (final IOException e) {
			Log.w(TAG, "Download failed" + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				// Closing the buffered output flushes its last partial buffer into the file
				// stream.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		return false;
	}
}
