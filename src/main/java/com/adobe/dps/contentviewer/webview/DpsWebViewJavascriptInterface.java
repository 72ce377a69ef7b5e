package com.adobe.dps.contentviewer.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

/**
 * The JavaScript interface to the JavaScript bridge.
 */
public class DpsWebViewJavascriptInterface {
    @Inject
    NavigationController _navigationController;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    ThreadUtils _threadUtils;

    private JavascriptEventHandler _handler;
    private String _webOverlayId;

    /**
     * Create a new Javascript interface.
     * 
     * @throws IllegalArgumentException
     *             if handler is {@code null}
     */
    public DpsWebViewJavascriptInterface(final JavascriptEventHandler handler, final String webOverlayId) {
        // Fields are injected before the handler check. webOverlayId may be null; it is only
        // passed on to analytics.
        final MainApplication app = MainApplication.getApplication();
        app.getApplicationGraph().inject(this);

        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        this._handler = handler;
        _webOverlayId = webOverlayId;
    }

    /**
     * This is called when open() is called from the web page. This opens the URL in a new web window.
     * 
     * @param url
     *            the URL to open.
     */
    @JavascriptInterface
    public void openInNewWindow(final String url) {
        // A null or empty URL is ignored without logging.
        if (!Strings.isNullOrEmpty(url)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", url);

            final Uri uri = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // Methods marked @JavascriptInterface are called on a WebView background thread,
                // so navto and goto navigation is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and http URIs go straight to the controller on the calling thread, with
                // true as the second argument.
                _navigationController.handleUri(uri, true);
            } else {
                // Any other scheme is handed to an outside activity with analytics. A false result
                // means no activity accepted it, and that is only logged.
                final boolean resolvable = _externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId,
                        OverlayType.WEBVIEW);

                if (!resolvable) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
                }
            }
        }
    }

    /**
     * Passes an event from the JavaScript bridge on to the handler.
     * 
     * @param type
     *            The type of the event, for instance "click".
     * @param clientX
     *            The X position.
     * @param clientY
     *            The Y position.
     * @param boundedWidth
     *            The width of the element.
     * @param boundedHeight
     *            The height of the element.
     * @param consumed
     *            Whether the event was consumed.
     */
    @JavascriptInterface
    public void jsEvent(final String type, final int clientX, final int clientY, final int boundedWidth,
            final int boundedHeight, final boolean consumed) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", type,
                clientX, clientY, consumed);

        // Every argument is forwarded, including the bounds, which the log line above leaves out.
        _handler.onJSEvent(type, clientX, clientY, boundedWidth, boundedHeight, consumed);
    }

    /**
     * Check if the WebView can scroll itself in any direction; used for API 15.
     * 
     * @param clientX
     *            The X position of the scroll.
     * @param clientY
     *            The Y position of the scroll.
     * @param scrollWidth
     *            The content width.
     * @param scrollHeight
     *            The content height.
     * @return {@code true} if the WebView will scroll itself.
     */
    @JavascriptInterface
    public boolean api15CanScroll(final int clientX, final int clientY, final int scrollWidth, final int scrollHeight) {
        // The answer is returned synchronously to the calling script.
        return _handler.canScroll(clientX, clientY, scrollWidth, scrollHeight);
    }
}
