/*
 * Adds Volley networking: a request queue whose HurlStack passes every URL through
 * ServerUrl::rewrite, tag-based queuing and cancelling, and a lazily created ImageLoader with a
 * bitmap cache sized from available memory.
 */
package com.dravafen.app;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.framework.volley.toolbox.LruBitmapCache;
import com.android.volley.toolbox.Volley;
import com.dravafen.app.server.ServerUrl;

class BaseVolleyApplication extends BaseBleApplication {
	
	private static final String TAG = "DravaFenApplication";
	private RequestQueue mRequestQueue;

	private static ImageLoader mImageLoader;
	
	// LruCache最大容量，5M
	private static final int CACHE_MAX_SIZE = 5000000;

	@Override
	public void onCreate() {
		super.onCreate();
		mRequestQueue = Volley.newRequestQueue(this, new HurlStack(ServerUrl::rewrite));
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(ServerUrl::rewrite));
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so such requests can later be cancelled together
		// with cancelPendingRequests(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// 获取应用程序被分配的最大内容
			long maxMemory = Runtime.getRuntime().maxMemory();
			// 使用应用程序最大内存的1割
			int cacheSize = (int) (maxMemory * 0.1);
			if(cacheSize>CACHE_MAX_SIZE){
				cacheSize = CACHE_MAX_SIZE;
			}
			// The loader reads the field rather than calling getRequestQueue, so it depends on
			// onCreate having already built the queue.
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(cacheSize));
		}
		return mImageLoader;
	}
}
