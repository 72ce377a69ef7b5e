package com.adobe.dps.contentviewer.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Allows links to be opened inside our Webview */
public class InAppBrowserClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Every link loads in this same WebView. Returning true stops the default handling, so
        // navigation never leaves the app.
        view.loadUrl(url);
        return true;
    }
}
