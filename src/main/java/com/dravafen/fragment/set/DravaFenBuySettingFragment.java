/*
 * Shows one web page in a fragment with a back-arrow title bar. getFragmentlistView inflates the
 * body, turns on JavaScript in its WebView and loads a fixed network address after passing it
 * through ServerUrl.rewrite. getMainTitle builds the title bar, whose arrow hands control to the
 * hosting activity's back handling. The list callbacks it declares take no action of their own.
 */
package com.dravafen.fragment.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.fragment.CommonTitleFragment;

@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class DravaFenBuySettingFragment extends CommonTitleFragment  implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	private ImageView arrow_left = null;
	private WebView webView;

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dravafen_setting_buy_fragment_layout, null);
		webView = (WebView) rootView.findViewById(R.id.webView);
		// JavaScript is switched on before loadUrl so that scripts on the first page that loads
		// can run.
		webView.getSettings().setJavaScriptEnabled(true);
		
		// URLUtil.isNetworkUrl accepts only http and https addresses, so the page loads only when
		// the constant has one of those schemes; the address actually loaded is the rewritten one,
		// not the one checked here.
		if (URLUtil.isNetworkUrl("https://m.shop.example/store/index")) {
			webView.loadUrl(ServerUrl.rewrite("https://m.shop.example/store/index"));
		}
		
		return rootView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View mView = inflater.inflate(R.layout.fragment_setting_buy_title_layout, null);
		arrow_left = (ImageView) mView.findViewById(R.id.arrow_left);
		arrow_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes this fragment is only ever hosted by DravaFenCommonTabActivity;
				// any other host throws ClassCastException.
				DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
				a.onBackPressed();
			}
		});
		return mView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long click unconsumed by this fragment.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	

}
