package com.ycbjie.webviewlib;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the X5 web view library's page client (not served): lets a subclass decide each
 * link, and tells the listener when a page has finished or failed.
 */
public class X5WebViewClient extends WebViewClient {
    private InterWebListener webListener;

    public X5WebViewClient(X5WebView webView, Context context) {
    }

    public void setWebListener(InterWebListener listener) {
        webListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onCustomShouldOverrideUrlLoading(url);
    }

    /**
     * Returns true when the link is handled here; false lets the web view load it.
     */
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webListener.hindProgressBar();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webListener.showErrorView();
    }
}
