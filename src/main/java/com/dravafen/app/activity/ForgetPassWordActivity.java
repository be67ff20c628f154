/*
 * Opens the server's forgot-password page in a WebView, with a back button that finishes the
 * activity. Before loading, it clears the view's history, form data, cache and all cookies, and
 * turns caching off, so each visit starts fresh. The first request sends Accept-Language zh-CN
 * when the app locale language is zh and en-US otherwise. A loading label stands in for the page
 * until it finishes; if an error was reported during the load, the label shows the error text
 * instead.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.server.RequestManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ForgetPassWordActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_webview);

		findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final WebView mWebView = (WebView) findViewById(R.id.webview);
		// Makes the container holding the loading label and the web view visible.
		findViewById(R.id.ll).setVisibility(View.VISIBLE);
		final TextView tv_load = (TextView) findViewById(R.id.tv_load);

		Map<String, String> extraHeaders = new HashMap<String, String>();

		final Locale mLocale = DravaFenApplication.INSTANCE
				.getApplicationContext().getResources().getConfiguration().locale;
		if (mLocale.getLanguage().equalsIgnoreCase("zh")) {
			extraHeaders.put("Accept-Language", "zh-CN");
		} else {
			extraHeaders.put("Accept-Language", "en-US");
		}

		final WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		// The sync manager is created before CookieManager is used, then all cookies are removed.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		final String url = RequestManager.getForgotPasswdUrl();

		mWebView.setWebViewClient(new WebViewClient() {

			// Set by onReceivedError and reset on each page start; onPageFinished reads it to
			// choose between the page and the error text.
			private boolean mLoadFailed;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in this same view, without the language header sent on the first
				// load.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The cookie read returns a value that is not used.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.getCookie(url);
				if (!mLoadFailed) {
					tv_load.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				mLoadFailed = false;
				tv_load.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Error reports arrive before onPageFinished, so the flag set here keeps the web
				// view hidden and the error text visible.
				tv_load.setVisibility(View.VISIBLE);
				mLoadFailed = true;
				tv_load.setText(R.string.load_error);
			}
		});

		mWebView.loadUrl(url, extraHeaders);

	}

	/**
	 * Starts this screen from the given activity with a slide-in-from-left transition.
	 */
	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ForgetPassWordActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}
}
