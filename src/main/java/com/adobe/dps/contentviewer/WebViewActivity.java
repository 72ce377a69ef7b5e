package com.adobe.dps.contentviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

/**
 * Shows the page given by the "url" extra. A new intent to a running instance shows its url
 * instead; back goes back in the page history before closing.
 */
public class WebViewActivity extends Activity {

    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _webView = new WebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        // Links followed from the page stay in this view.
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);
        loadUrlFrom(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadUrlFrom(intent);
    }

    @Override
    protected void onDestroy() {
        _webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (_webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void loadUrlFrom(Intent intent) {
        String url = intent != null ? intent.getStringExtra("url") : null;
        if (url == null) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "WebViewActivity started without a url");
            finish();
            return;
        }
        _webView.loadUrl(url);
    }
}
