package com.dravafen.app.server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.dravafen.app.shoe.server.ShoeReq;

/**
 * Holds the one instance of each request class and routes their errors to the registered
 * listener; also gives the addresses of the server's web pages.
 */
public class RequestManager {

	private static RequestManager INSTANCE;

	private final AccountReq mAccountReq;
	private final CommonReq mCommonReq;
	private final ChartReq mChartReq;
	private final UploadReq mUploadReq;
	private final HealthKitReq mHealthKitReq;
	private final BabyReq mBabyReq;
	private final ShoeReq mShoeReq;
	private final MessageReq mMessageReq;

	private ErrorListener mErrorListener;

	/**
	 * Told about failed requests: authorizedError when the server refuses the token, reportError
	 * for any other failure.
	 */
	public interface ErrorListener {
		void reportError(String errorMsg, int responseCode);

		void authorizedError();
	}

	// The account request comes first: the others take it from the manager as they are built.
	private RequestManager() {
		mAccountReq = new AccountReq(this);
		mCommonReq = new CommonReq(this);
		mChartReq = new ChartReq(this);
		mUploadReq = new UploadReq(this);
		mHealthKitReq = new HealthKitReq(this, mAccountReq);
		mBabyReq = new BabyReq(this);
		mShoeReq = new ShoeReq(this);
		mMessageReq = new MessageReq(this);
	}

	public static synchronized RequestManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RequestManager();
		}
		return INSTANCE;
	}

	public AccountReq getmAccountReq() {
		return mAccountReq;
	}

	public CommonReq getmCommonReq() {
		return mCommonReq;
	}

	public ChartReq getmChartReq() {
		return mChartReq;
	}

	public UploadReq getmUploadReq() {
		return mUploadReq;
	}

	public HealthKitReq getmHealthKitReq() {
		return mHealthKitReq;
	}

	public BabyReq getmBabyReq() {
		return mBabyReq;
	}

	public ShoeReq getmShoeReq() {
		return mShoeReq;
	}

	public MessageReq getmMessageReq() {
		return mMessageReq;
	}

	public void addmErrorListener(ErrorListener listener) {
		mErrorListener = listener;
	}

	public void removemErrorListener() {
		mErrorListener = null;
	}

	/** Removes the listener only if it is still the one told, so a newer screen keeps its own. */
	public void removemErrorListener(ErrorListener listener) {
		if (mErrorListener == listener) {
			mErrorListener = null;
		}
	}

	/**
	 * Volley reports a 401 or 403 answer as AuthFailureError: the token was refused.
	 */
	public void reportError(VolleyError error) {
		ErrorListener listener = mErrorListener;
		if (listener == null) {
			return;
		}
		if (error instanceof AuthFailureError) {
			listener.authorizedError();
		} else {
			listener.reportError(String.valueOf(error.getMessage()),
					error.networkResponse == null ? 0 : error.networkResponse.statusCode);
		}
	}

	/**
	 * The day's first statistics fetch (clip or shoe) reports to this listener.
	 */
	public void addInitStack(CommonReq.InitStackListener listener) {
		mCommonReq.addmInitStackListener(listener);
		mShoeReq.addmInitStackListener(listener);
	}

	public void removeInitStack() {
		mCommonReq.removemInitStackListener();
		mShoeReq.removemInitStackListener();
	}

	public static String getFeedBackUrl(Context context) {
		return ServerUrl.rewrite("https://m.vendor.example/site/feedback?lang="
				+ context.getResources().getConfiguration().locale.getLanguage());
	}

	public static String getForgotPasswdUrl() {
		return ServerUrl.rewrite("https://m.api-server.example/site/forgot-password");
	}

	public static String getManualUrl() {
		return ServerUrl.rewrite("https://m.vendor.example/site/manual");
	}

	public static String hideNetUrl() {
		return ServerUrl.rewrite("https://m.vendor.example/site/privacy");
	}

	public static String getSportHelp(int sportItemId, int lan) {
		return ServerUrl.rewrite("https://m.vendor.example/site/sport-help?id=" + sportItemId + "&lan=" + lan);
	}
}
