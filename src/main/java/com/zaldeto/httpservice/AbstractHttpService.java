/*
 * Subclasses supply doInBackground, and services nest, each wrapping the next and passing on what
 * it does not handle. The pending map is the state shared by the calling thread, the worker thread
 * and the UI thread. Every callback path checks or removes its entry, so removing an entry stops
 * any later callback. Request IDs, worker threads and the UI handler are static, so IDs are unique
 * across all services in the process.
 */
package com.zaldeto.httpservice;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the service chain. execute gives the request an ID, runs doInBackground on a worker
 * thread and reports to the handler on the UI thread. A null result means "not handled here":
 * the request goes on to the wrapped service, whose callbacks still carry this service's ID. A
 * HttpServiceFailedMsg ends in onRequestFailed, any other message in onRequestFinish.
 */
public abstract class AbstractHttpService implements HttpService {
	private static final AtomicLong nextRequestID = new AtomicLong(1);
	/**
	 * At most three requests run doInBackground at once, across every service.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final HttpService wrappedHttpService;

	/**
	 * Pending requests by ID. The value is the wrapped service's ID once the request was handed
	 * on, else INVALID_REQUESTID. abort removes the entry, so no callback follows.
	 */
	private final Map<Long, Long> pending = new ConcurrentHashMap<Long, Long>();

	public AbstractHttpService(HttpService wrappedHttpService) {
		super();
		this.wrappedHttpService = wrappedHttpService;
	}

	@Override
	public long execute(final HttpRequest request,
			final HttpResponseHandler responseHandler) {
		final long requestId = nextRequestID.getAndIncrement();
		request.setRequestID(requestId);
		// Registered before the start callback and before queueing, so an abort made inside
		// onRequestStart already stops the work.
		pending.put(requestId, HttpRequest.INVALID_REQUESTID);
		if (responseHandler != null) {
			responseHandler.onRequestStart(requestId);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// An abort that comes before the worker starts skips doInBackground entirely.
				if (!pending.containsKey(requestId)) {
					return;
				}
				HttpServiceMsg msg = null;
				try {
					msg = doInBackground(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final HttpServiceMsg result = msg;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(requestId, request, result, responseHandler);
					}
				});
			}
		});
		return requestId;
	}

	private void deliver(final long requestId, HttpRequest request,
			HttpServiceMsg msg, HttpResponseHandler responseHandler) {
		// Checked again on the UI thread, since an abort may have come while doInBackground ran.
		if (!pending.containsKey(requestId)) {
			return;
		}
		if (msg == null && wrappedHttpService != null) {
			long wrappedId = wrappedHttpService.execute(request,
					new WrappedHttpResponseHandler(responseHandler) {
						@Override
						public void onRequestStart(long id) {
							// The caller was told of the start already.
						}

						@Override
						public void onRequestFinish(long id, HttpServiceMsg result) {
							// Removing the entry reports each request once, under the caller's ID,
							// and drops answers that arrive after an abort.
							if (pending.remove(requestId) != null) {
								super.onRequestFinish(requestId, result);
							}
						}

						@Override
						public void onRequestFailed(long id, HttpServiceMsg result) {
							if (pending.remove(requestId) != null) {
								super.onRequestFailed(requestId, result);
							}
						}
					});
			// Recorded so that abort can reach the wrapped request too.
			pending.put(requestId, wrappedId);
			return;
		}
		pending.remove(requestId);
		if (responseHandler == null) {
			return;
		}
		// With no wrapped service, a null result becomes a failure carrying a new
		// HttpServiceFailedMsg.
		if (msg == null || msg instanceof HttpServiceFailedMsg) {
			responseHandler.onRequestFailed(requestId,
					msg != null ? msg : new HttpServiceFailedMsg(0, null));
		} else {
			responseHandler.onRequestFinish(requestId, msg);
		}
	}

	@Override
	public void abort(long requestId) {
		Long wrappedId = pending.remove(requestId);
		// Only requests already handed on need aborting downstream; the rest are stopped by the
		// pending checks.
		if (wrappedId != null && wrappedId != HttpRequest.INVALID_REQUESTID
				&& wrappedHttpService != null) {
			wrappedHttpService.abort(wrappedId);
		}
	}

	/**
	 * Runs on a worker thread. Returns the result, or null to hand the request to the wrapped
	 * service.
	 */
	protected abstract HttpServiceMsg doInBackground(HttpRequest request);
}
