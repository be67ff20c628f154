// Stand-in for LitePal's FindMultiExecutor (org.litepal.crud.async).
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

/** Runs a query on a worker thread once listened to, and hands the rows to the main thread. */
public class FindMultiExecutor {
	private final Callable<List<Object>> mQuery;

	public FindMultiExecutor(Callable<List<Object>> query) {
		mQuery = query;
	}

	public void listen(final FindMultiCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Object> rows = null;
				try {
					rows = mQuery.call();
				} catch (Exception e) {
					// Here a failed query still calls back, with null; LitePal's worker throws
					// instead.
					e.printStackTrace();
				}
				final List<Object> result = rows;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFinish(result);
						}
					}
				});
			}
		}).start();
	}
}
