/*
 * Loads a feedback web page into a WebView, with a text label shown in its place while the page
 * loads. getFragmentlistView reads the address from RequestManager.getFeedBackUrl, the language
 * flag and the loading text, then calls main, which needs the inflated view to find its widgets.
 * The WebViewClient switches between label and page: onPageStarted hides the page, onPageFinished
 * reveals it, and onReceivedError keeps the label up with an error message. On pause, the app
 * language is set to English or Chinese from the flag read at creation.
 */
package com.dravafen.fragment.set;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.server.RequestManager;
import com.dravafen.fragment.CommonTitleFragment;

public class DravaFenFeedbackFragment extends CommonTitleFragment {

	private WebView mWebView;
	private TextView tv_load;
	View view;
	String loading;
	String url;
	boolean isEqual;
	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		url = RequestManager.getFeedBackUrl(getActivity());
		// isEqual is true only when the lan resource string is exactly "1"; onPause reads it to
		// choose the language.
		isEqual = this.getString(R.string.lan).equals("1");
		loading = getString(R.string.loading);
		view = (View) inflater.inflate(R.layout.fragment_webview, null);
		main();
		return view;
	}

	public void main() {
		mWebView = (WebView) view.findViewById(R.id.webview);
		tv_load = (TextView) view.findViewById(R.id.tv_load);
		tv_load.setText(loading);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		// When the address is not http or https, no client is set, nothing loads and the label
		// keeps showing the loading text.
		if (URLUtil.isNetworkUrl(url)) {
			mWebView.setWebViewClient(new WebViewClient() {

				// Set by onReceivedError and cleared at each onPageStarted, so a failure only
				// affects the load it happened in.
				private boolean mLoadFailed;

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				@Deprecated
				public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
					super.onTooManyRedirects(view, cancelMsg, continueMsg);
				}

				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
					super.doUpdateVisitedHistory(view, url, isReload);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Swaps the label for the page once loading ends, unless onReceivedError showed
					// the error text for this load.
					if (!mLoadFailed) {
						tv_load.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Resetting the flag here lets a later successful load reveal the page after
					// an earlier failure.
					mLoadFailed = false;
					tv_load.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The WebView is not hidden here: onPageStarted already hid it, and the flag
					// stops onPageFinished from showing it again.
					tv_load.setVisibility(View.VISIBLE);
					mLoadFailed = true;
					tv_load.setText(R.string.load_error);
				}

			});
			mWebView.loadUrl(url);
		}

	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.fragment_setting_help_title_layout, null);
		TextView tvm = (TextView) v.findViewById(R.id.dravafen_friend);
		String str=getResources().getString(R.string.titil_setting_help);
		tvm.setText(str);

		ImageView arrow_left = (ImageView) v.findViewById(R.id.arrow_left);
		arrow_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
				a.onBackPressed();
			}
		});
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A lan value of "1" gives "zh"; any other value gives "en".
		if (!isEqual) {

			DravaFenApplication.changeAppLanguage("en");
		} else {
			DravaFenApplication.changeAppLanguage("zh");

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
