/*
 * Controls page loads in the viewer's web views and injects bridge scripts into each real page.
 * URLs are filtered through UriUtils: navto and goto links go to the NavigationController, other
 * resolvable URLs load normally, and unresolvable ones are blocked. When a page starts, an early
 * bridge script from the app assets runs. When it finishes, the main bridge, the DOM walker and
 * the new-window scripts run in that order, and then the view is told the page is done.
 */
package com.adobe.dps.contentviewer.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {
    @Inject
    NavigationController _navigationController;
    @Inject
    NetworkUtils _networkUtils;

    /**
     * Injection happens in the constructor, so both fields are set before any callback arrives;
     * the application context must be a MainApplication.
     */
    public DpsWebViewClient() {
        ((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView v, final String url) {
        final Uri uri = Uri.parse(url);

        // Returning true cancels the WebView's own load, so unresolvable URLs and handled
        // navto/goto links never load; only other resolvable URLs return false and load in place.
        if (UriUtils.isResolvableUri(uri, _networkUtils)) {
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                _navigationController.handleNavToUri(uri);
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _navigationController.handleGoToUri(uri);
            } else {
                DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
                return false;
            }
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            return true;
        }
        return true;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // filter out blank urls
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);

            // The early bridge is injected when loading begins, ahead of the main bridge that is
            // added in onPageFinished.
            final String earlyEventBridge = readFile(view, "webview/adobe_event_bridge_early.js");
            injectJavascript(view, earlyEventBridge);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        // filter out blank urls
        if (!url.equals("about:blank")) {
            String adobeEventBridge = readFile(view, "webview/adobe_event_bridge.js");

            // Tells the script whether it runs below API 16 (Jelly Bean).
            boolean api15 = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN;

            // The placeholder text becomes the literal true or false; for example, on API 15 it
            // becomes true, and on API 16 or later it becomes false.
            adobeEventBridge = adobeEventBridge.replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(api15));
            injectJavascript(view, adobeEventBridge);

            final String walkDomElements = readFile(view, "webview/adobedps_walk_dom_elements.js");
            injectJavascript(view, walkDomElements);

            // After this last script the view's onPageFinished runs; the cast expects every view
            // using this client to be a DpsAbstractWebView.
            final String newWindows = readFile(view, "webview/adobedps_new_windows.js");
            injectJavascript(view, newWindows);

            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    @SuppressLint("NewApi")
    private void injectJavascript(final WebView view, final String javascript) {
        // Before KitKat the script runs through a javascript: URL load; from KitKat on,
        // evaluateJavascript is used with no result callback.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            view.loadUrl("javascript:" + javascript);
        } else {
            view.evaluateJavascript(javascript, null);
        }
    }

    /**
     * Returns the asset's UTF-8 text, or null if it cannot be opened or read; the Closer closes
     * the stream in both cases.
     */
    private String readFile(final WebView view, final String fileName) {
        InputStream is;
        String fileContents = null;
        Closer closer = Closer.create();
        try {
            is = closer.register(view.getContext().getAssets().open(fileName));
            fileContents = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));

        } catch (IOException exception) {
            DpsLog.e(DpsLogCategory.WEBVIEW, exception, "Cannot read %s", fileName);
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                // ignored
            }
        }

        return fileContents;
    }
}
