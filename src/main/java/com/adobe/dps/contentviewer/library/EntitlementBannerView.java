/*
 * Shows the bundled banner page in a WebView whose scroll bars, touch moves and long presses are
 * suppressed. The constructor injects WebViewUtils through the application graph and applies the
 * viewer configuration. After inflation, the view exposes the native bridge, loads the local page
 * and installs a chrome client.
 */
package com.adobe.dps.contentviewer.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.jsapi.LibraryApiMediator;
import com.adobe.dps.contentviewer.web.DpsWebChromeClient;
import com.adobe.dps.contentviewer.web.WebViewUtils;

import javax.inject.Inject;

public class EntitlementBannerView extends WebView {

	@Inject
	WebViewUtils _webViewUtils;
	
    public EntitlementBannerView(Context context, AttributeSet atts) {
        super(context, atts);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);                
        // Must follow the inject call, because _webViewUtils stays null until the graph fills it.
        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // expose the native bridge to the banner page's scripts
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");

        loadUrl("file:///android_asset/banner/index.html");
        
        // hide scroll bars
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        
        // disable long click
        setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View v) {
        		return true;
        	}
        });
        setLongClickable(false);

        setWebChromeClient(new DpsWebChromeClient());
    }
    
    // Swallow move and scroll events so the banner does not scroll
    @Override public boolean onTouchEvent(MotionEvent e) {
    	// Down, up and other actions still reach WebView handling, so taps on the page keep
    	// working.
    	if(e.getAction() != MotionEvent.ACTION_MOVE && e.getAction() != MotionEvent.ACTION_SCROLL)
    		super.onTouchEvent(e);

    	// Every event is reported as consumed, including the moves that were dropped.
    	return true;
    }
}
