/*
 * Shows a help page in a WebView under a title bar, filled from the KEY_URL and KEY_TITLE
 * arguments, which the caller must set. Only http or https URLs are loaded. The WebViewClient
 * swaps a loading or error text for the page as loading starts, fails and finishes. The back arrow
 * in the title forwards to the host activity's onBackPressed.
 */
package com.dravafen.fragment.moresport;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.fragment.CommonTitleFragment;

/**
 * More里面sport帮助界面
 */
public class SportHelpFragment extends CommonTitleFragment{
    private WebView mWebView;
    private TextView tv_load;//加载中或加载失败时显示的提示信息
    /**
     * Argument keys; SideBendFragment.onClickHelp fills both.
     */
    public static final String KEY_URL = "keyurl";
    public static final String KEY_TITLE = "keytitle";
    @Override
    protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview,null);
        mWebView = (WebView) view.findViewById(R.id.webview);
        tv_load = (TextView) view.findViewById(R.id.tv_load);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String url = getArguments().getString(KEY_URL);
        // Any other value, including null, loads nothing and leaves the views as the layout
        // defines them.
        if (URLUtil.isNetworkUrl(url)){
            mWebView.setWebViewClient(new WebViewClient(){
                // Set on error and cleared at each page start, so onPageFinished, which still runs
                // after an error, leaves the error text showing.
                private boolean mLoadFailed;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps followed links inside this WebView.
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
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
                    mLoadFailed = false;
                    tv_load.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    tv_load.setVisibility(View.VISIBLE);
                    mLoadFailed = true;
                    tv_load.setText(R.string.load_error);
                }
            });
            mWebView.loadUrl(url);
        }
        return view;
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting_help_title_layout,null);
        TextView textView = (TextView) view.findViewById(R.id.dravafen_friend);
        textView.setText(getArguments().getString(KEY_TITLE));
        ImageView imgv_left = (ImageView) view.findViewById(R.id.arrow_left);
        // The cast requires a DravaFenCommonTabActivity host, or a click throws
        // ClassCastException.
        imgv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DravaFenCommonTabActivity)getActivity()).onBackPressed();
            }
        });
        return view;
    }
}
