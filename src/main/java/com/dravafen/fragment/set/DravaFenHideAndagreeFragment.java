/*
 * Shows the web page from RequestManager.hideNetUrl() in a WebView below a titled header, with a
 * text label that covers the page while it loads or after a load fails. getFragmentlistView builds
 * the content, attaches a WebViewClient and starts the load. The client's callbacks switch
 * visibility between the label and the WebView, using a failure flag that they share. getMainTitle
 * builds the header with a back arrow, and onPause sets the app language from a resource value
 * read when the view was built.
 */
package com.dravafen.fragment.set;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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

public class DravaFenHideAndagreeFragment extends CommonTitleFragment{
	
	
	private WebView mWebView;
	
	private TextView tv_load;
	
	boolean isEqual ;
	String loading;
	
	@Override
	protected View getFragmentlistView(LayoutInflater mInflater, Bundle savedInstanceState) {
		// This is read from the localized resources active at view creation, so it records which
		// resource set was in use then. onPause sets "zh" when the value is "1" and "en" for any
		// other value.
		isEqual = getString(R.string.lan).equals("1");
		loading = getString(R.string.loading);
		
		final String phoneUrl = RequestManager.hideNetUrl();
		
		 View retView = mInflater.inflate(R.layout.fragment_webview, null);
		 mWebView = (WebView)retView.findViewById(R.id.webview);
		 tv_load = (TextView)retView.findViewById(R.id.tv_load);
		 WebSettings webSettings = mWebView.getSettings();
		
		 // Wide viewport with overview mode opens the page zoomed out to fit the screen width.
		 // Zoom is then turned off, so the user cannot change that scale.
		 webSettings.setJavaScriptEnabled(true);
		 
	     webSettings.setUseWideViewPort(true);
			
	     webSettings.setLoadWithOverviewMode(true); 
	     
	     /***   页面自适应 **/ 
	     webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	     
	     webSettings.setSupportZoom(false);  
	     webSettings.setBuiltInZoomControls(false);
		
		// URLUtil.isNetworkUrl accepts only http and https URLs. For any other value no client is
		// attached and nothing is loaded.
		if (URLUtil.isNetworkUrl(phoneUrl)) {  
			
			mWebView.setWebViewClient(new WebViewClient() {  
				
		        // This is set in onReceivedError and cleared in onPageStarted. onPageFinished,
		        // which also fires after a failed load, checks it so the error text stays in view
		        // instead of the page being revealed.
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
		        	// Each new navigation starts hidden behind the loading label and clears any
		        	// earlier failure.
		        	mLoadFailed = false;
		        	tv_load.setVisibility(View.VISIBLE);
			           mWebView.setVisibility(View.GONE);
		        }
		        
		        @Override
		        public void onReceivedSslError(WebView view, SslErrorHandler handler,
		        		SslError error) {
		            // The default handling cancels the load, so a page with a certificate error is
		            // not shown.
		            super.onReceivedSslError(view, handler, error);
		        }
		        @Override
		        public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
		            // The label is made visible again because an earlier onPageFinished may
		            // already have hidden it. Its text then switches from the loading text to the
		            // error string.
		            tv_load.setVisibility(View.VISIBLE);
		            mLoadFailed = true;
		            tv_load.setText(R.string.load_error);
		        }
		    });  
		
			mWebView.loadUrl(phoneUrl);
		} 
		return retView;
	}
	
	@Override
	protected View getMainTitle(LayoutInflater mInflater) {
		View view = mInflater.inflate(R.layout.fragment_setting_help_title_layout, null);
		TextView title=(TextView)view.findViewById(R.id.dravafen_friend);
		String[] strl=getResources().getStringArray(R.array.frag_help_list);
		// Index 2 of frag_help_list holds this page's title, so the array needs at least three
		// entries.
		title.setText(strl[2]);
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
		// This runs on every pause and pushes the language matching isEqual back to the
		// application. For example, a lan value of "1" restores "zh".
		if (!isEqual) {
			DravaFenApplication.changeAppLanguage("en");
		}else {
			DravaFenApplication.changeAppLanguage("zh");
		}
	};
}
