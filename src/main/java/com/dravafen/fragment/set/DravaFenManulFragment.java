/*
 * Shows the manual page from RequestManager.getManualUrl() in a WebView below a titled header. A
 * text label covers the page while it loads or after a load fails. The WebViewClient's callbacks
 * share a failure flag and switch visibility between the label and the page. onPause sets the app
 * language from a resource value read when the view was built.
 */
package com.dravafen.fragment.set;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class DravaFenManulFragment extends CommonTitleFragment{
	private WebView mWebView;
	
	private TextView tv_load;
	
	boolean isEqual ;
	String loading;
	@Override
	protected View getFragmentlistView(LayoutInflater inflater,Bundle savedInstanceState) {
		// This URL is loaded as is, with no check that it is an http or https address.
		final String phoneUrl = RequestManager.getManualUrl();
		
		// This is read from the localized resources active at view creation. onPause later sets
		// "zh" when the value is "1" and "en" otherwise.
		isEqual = getString(R.string.lan).equals("1");
		loading = getString(R.string.loading);
		
		 View retView = inflater.inflate(R.layout.fragment_webview, null);
		 mWebView = (WebView)retView.findViewById(R.id.webview);
		 tv_load = (TextView)retView.findViewById(R.id.tv_load);
		 WebSettings webSettings = mWebView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 
		 webSettings.setJavaScriptEnabled(true);

	     // Wide viewport with overview mode opens the page zoomed out to the screen width. Zoom
	     // settings are left at the WebView defaults.
	     webSettings.setUseWideViewPort(true);

	     webSettings.setLoadWithOverviewMode(true);

	     /***   页面自适应 **/ 

	     webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new WebViewClient() {  
				
		        // This is set by onReceivedError and cleared by onPageStarted. onPageFinished also
		        // fires after a failure and checks it so the error text is not replaced by the
		        // page.
		        private boolean mLoadFailed;

		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		            if (!mLoadFailed) {
		            	tv_load.setVisibility(View.GONE);
		            	mWebView.setVisibility(View.VISIBLE);
		            }
		        }
		        @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        	// Every navigation, including redirects and links, hides the page behind the
		        	// loading label again.
		        	mLoadFailed = false;
		        	tv_load.setVisibility(View.VISIBLE);
		        	mWebView.setVisibility(View.GONE);
		        }
		        @Override
		        public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
		            // The label may already be hidden by an earlier onPageFinished, so it is made
		            // visible here before showing the error text.
		            tv_load.setVisibility(View.VISIBLE);
		            mLoadFailed = true;
		            tv_load.setText(R.string.load_error);
		        }
		    });  
			
			mWebView.loadUrl(phoneUrl);
		return retView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_setting_help_title_layout, null);
		TextView title=(TextView)view.findViewById(R.id.dravafen_friend);
		String[] strl=getResources().getStringArray(R.array.frag_help_list);
		// Index 0 of frag_help_list holds this page's title.
		title.setText(strl[0]);
		ImageView imgv_back=(ImageView)view.findViewById(R.id.arrow_left);
		imgv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity)getActivity()).onBackPressed();
			}
		});
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Restores the language matching isEqual on each pause. For example, a lan value of "1"
		// restores "zh".
		if (!isEqual) {
			DravaFenApplication.changeAppLanguage("en");
		}else {
			DravaFenApplication.changeAppLanguage("zh");
		}
	};
}
