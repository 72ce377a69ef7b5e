/*
 * Hosts the whole library as a local HTML page in a WebView. Construction injects its helpers
 * through the application graph, applies the viewer configuration, and sets file access, wide
 * viewport and pinch zoom. After inflation, the view exposes the native bridge to scripts, loads
 * the page, blocks long presses and installs web and chrome clients. Non-file URL loads go through
 * ExternalIntentHandler before the WebView may load them.
 */
package com.adobe.dps.contentviewer.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.jsapi.LibraryApiMediator;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.adobe.dps.contentviewer.web.DpsWebChromeClient;
import com.adobe.dps.contentviewer.web.WebViewUtils;

import javax.inject.Inject;

/**
 * A web view that represents an entire html library.
 * After inflation, it loads file:///android_asset/library/index.html.
 * 
 */
public class HtmlLibraryView extends WebView {

	@Inject WebViewUtils _webViewUtils;
	
	@Inject ExternalIntentHandler _externalIntentHandler;
	
    @SuppressLint("NewApi")
	public HtmlLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        // Relies on the inject call above having already filled _webViewUtils.
        _webViewUtils.applyViewerConfig(this);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	// The universal file-URL access setting exists only from API 16 on, so older devices
        	// keep the default.
        	this.getSettings().setAllowUniversalAccessFromFileURLs(true);	
        }
        
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setSupportZoom(true); 
        this.getSettings().setBuiltInZoomControls(true); 
        // Zoom stays available by pinch, but the on-screen zoom buttons are hidden.
        this.getSettings().setDisplayZoomControls(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // expose the native bridge to the library page's scripts
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        loadUrl("file:///android_asset/library/index.html");
        
        // disable long click
        setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View v) {
        		return true;
        	}
        });
        setLongClickable(false);
        
        setWebViewClient(new WebViewClient() {
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            	DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }
            // Non-file URIs are handed to the external intent handler; http URIs are not loaded in this view
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
            	// Returning true tells the WebView not to load the URL itself.
            	boolean retVal = true;
            	Uri uri = Uri.parse(url);
            	// Example: an http link is not a file URI, so it is first offered to the handler,
            	// and it still matches isHttpUri if the handler declines. A file URL skips the
            	// handler and loads in place. Any other scheme loads in the WebView only when the
            	// handler returns false.
            	if(!UriUtils.isFileUri(uri) && (_externalIntentHandler.handleUri(uri) || UriUtils.isHttpUri(uri))) {
            		DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            	} else {
            		DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            		retVal = false;
            	}
                return retVal;
            }
        });
        
        DpsWebChromeClient webChromeClient = new DpsWebChromeClient();
        webChromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(webChromeClient);
    }
}
