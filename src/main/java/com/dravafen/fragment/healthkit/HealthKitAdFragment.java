/*
 * Shows an advertisement web page in a WebView, with a text label standing in for the page while
 * it loads or after it fails. The URL comes from the advertisement item held by the common request
 * in RequestManager and is loaded, in the form returned by ServerUrl.rewrite, only when URLUtil
 * accepts it as an http or https address; otherwise nothing is loaded. Tapping the close icon or
 * the WebView, or navigating to a URL containing app:close, each leave through the host activity's
 * back handling.
 */
package com.dravafen.fragment.healthkit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerUrl;

public class HealthKitAdFragment extends Fragment {

    private WebView mWebView;
    private TextView tv_load;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View _ret = inflater.inflate(R.layout.fragment_healthkit_ad, container, false);
        mWebView = (WebView) _ret.findViewById(R.id.webview);
        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });

        _ret.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });

        tv_load = (TextView) _ret.findViewById(R.id.tv_load);


        WebSettings webSettings = mWebView.getSettings();
        // A wide viewport together with overview mode makes the page open zoomed out to fit the
        // screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        String _url = RequestManager.getInstance().getmCommonReq().getmAdvertisementItem().getUrl();
        // The client and the load are set up only inside this branch, so for a non-network URL the
        // label keeps whatever the layout gives it.
        if (URLUtil.isNetworkUrl(_url)) {
            mWebView.setWebViewClient(new WebViewClient() {
                // Reset at every page start, so a reload after a failure can show the page again.
                private boolean mLoadFailed;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The close marker is matched anywhere in the URL; after closing, the default
                    // handling still decides whether the WebView loads it.
                    if (url != null && url.contains("app:close")) {
                        onClickClose();
                    }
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
                    // The label covers the page from the start of each load until onPageFinished
                    // reveals the WebView.
                    tv_load.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On an error the loading text changes to an error message. The flag keeps the
                    // onPageFinished that still follows from hiding it again.
                    tv_load.setVisibility(View.VISIBLE);
                    mLoadFailed = true;
                    tv_load.setText(R.string.load_error);
                }
            });
            // Loading begins only after the client is set, so the first onPageStarted already
            // reaches it.
            mWebView.loadUrl(ServerUrl.rewrite(_url));
        }
        return _ret;
    }

    /**
     * Assumes the host activity is a DravaFenCommonTabActivity; any other host would throw a
     * ClassCastException on this cast.
     */
    private void onClickClose() {
        ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
    }
}
