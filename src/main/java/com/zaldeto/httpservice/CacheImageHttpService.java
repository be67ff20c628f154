/*
 * Keeps a SQLite table of decoded images keyed by request URL, layered over another HttpService.
 * Lookups run in doInBackground: a row whose stored time plus the request's cache time has passed
 * is deleted and reported as a miss, otherwise the blob is decoded and returned as a status-200
 * image message. Writes happen in execute's wrapped handler when a request finishes, and the
 * message is then passed on to the caller's handler. The database handle is opened once in the
 * constructor and shared by both paths.
 */
package com.zaldeto.httpservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class CacheImageHttpService extends AbstractHttpService {
	private static final String TAG = "CacheImageHttpService";
	private static final boolean DEBUG = true;

	private static final String DBName = "cache";
	private static final String TABLE_CACHE = "imagecache";

	private SQLiteDatabase cacheDB;

	public CacheImageHttpService(Context context, HttpService wrappedHttpService) {
		super(wrappedHttpService);
		int openMode = 0;
		// Mode 0 is Context.MODE_PRIVATE; the database is created on first use and reopened
		// afterwards.
		cacheDB = context.openOrCreateDatabase(DBName, openMode, null);
		StringBuilder builder = new StringBuilder();
		// K holds the URL, T the insert time in milliseconds and V the PNG bytes; IF NOT EXISTS
		// keeps rows already stored by earlier instances.
		builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CACHE)
				.append(" (").append("K TEXT PRIMARY KEY, ").append("T LONG, ")
				.append("V BLOB ").append(");");
		cacheDB.execSQL(builder.toString());
	}

	@Override
	public long execute(final HttpRequest request,
			HttpResponseHandler responseHandler) {
		if (DEBUG) {
			Log.d(TAG, "start to execute url=" + request.getUrl());
		}
		final HttpRequest cacheRequestCopy = request;
		long ret = super.execute(cacheRequestCopy,
				new WrappedHttpResponseHandler(responseHandler) {
					@Override
					public void onRequestFinish(long requestId,
							HttpServiceMsg msg) {
						// A cache time of zero (CACHE_NEVER) means nothing is written for this
						// request, and only a successful image is written.
						if (cacheRequestCopy.getCacheTime() != 0
								&& msg instanceof ImageHttpServiceSuccessfulMsg
								&& ((ImageHttpServiceSuccessfulMsg) msg).bitmp != null) {
							String query = "SELECT * FROM " + TABLE_CACHE
									+ " WHERE K=?";
							Cursor cursor = null;
							try {
								cursor = cacheDB.rawQuery(query,
										new String[] { cacheRequestCopy.getUrl() });
								// Insert only when the URL has no row, so an existing entry keeps
								// its first write time T and is not refreshed.
								if (!cursor.moveToFirst()) {
									ContentValues values = new ContentValues();
									values.put("K", cacheRequestCopy.getUrl());
									values.put("T", System.currentTimeMillis());
									ByteArrayOutputStream buf = new ByteArrayOutputStream();
									ImageHttpServiceSuccessfulMsg successfulMsg = ((ImageHttpServiceSuccessfulMsg) msg);
									Bitmap bmp = successfulMsg.bitmp;
									bmp.compress(
											Bitmap.CompressFormat.PNG,
											100 /* ignored for PNG */, buf);
									values.put("V", buf.toByteArray());
									cacheDB.insert(TABLE_CACHE, null, values);
								}
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						}
						// Caching happens before forwarding, so the caller's handler runs after
						// the row is written.
						super.onRequestFinish(requestId, msg);
					}
				});
		return ret;
	}

	@Override
	protected HttpServiceMsg doInBackground(HttpRequest request) {
		if (DEBUG) {
			Log.d(TAG,
					"search result in database for url " + request.getUrl());
		}
		String query = "SELECT T , V FROM " + TABLE_CACHE + " WHERE K=?";
		Cursor cursor = null;
		try {
			cursor = cacheDB.rawQuery(query, new String[] { request.getUrl() });
			if (cursor.moveToFirst()) {
				long t = cursor.getLong(0);
				byte[] bytes = cursor.getBlob(1);
				Bitmap bmp = BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length);
				// Expiry is measured from the insert time: T=1000 with CACHE_MINUTE (60000) stays
				// valid until now exceeds 61000; with CACHE_NEVER a row is removed on any read
				// after its own millisecond.
				if (t + request.getCacheTime() < System.currentTimeMillis()) {
					if (DEBUG) {
						Log.i(TAG, "remove expired cache for url "
								+ request.getUrl());
					}
					cacheDB.delete(TABLE_CACHE, "K=?",
							new String[] { request.getUrl() });
					bmp = null;
				}
				if (bmp != null) {
					if (DEBUG) {
						Log.i(TAG, "hit the cache for url=" + request.getUrl()
								+ " !!");
					}
					return new ImageHttpServiceSuccessfulMsg(200, bmp);
				}
			} else {
				if (DEBUG) {
					Log.i(TAG, "can't find image in database for url "
							+ request.getUrl());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null means no usable cached image: there was no row, the row had expired, the blob could
		// not be decoded, or reading threw.
		return null;
	}
}
