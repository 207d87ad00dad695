package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the store's web pages: links open inside the page's own web view.
 */
abstract class BaseWebViewClient extends WebViewClient {

    final Activity activity;

    BaseWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link loads in this same web view; returning true keeps the system from handing it
        // elsewhere.
        view.loadUrl(url);
        return true;
    }
}
