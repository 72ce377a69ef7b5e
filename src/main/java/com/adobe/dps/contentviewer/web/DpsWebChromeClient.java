package com.adobe.dps.contentviewer.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

// Implementation of the WebChromeClient , which is used when a page or browser needs to talk with our application
public class DpsWebChromeClient extends WebChromeClient {

    private boolean _jsAlertsEnabled = false;

    /**
     * Console levels map to log levels: ERROR to e, LOG to i, WARNING to w, any other level (such
     * as TIP or DEBUG) to d. Returning true marks the message handled, so the WebView does not log
     * it itself.
     */
    @Override
    public boolean onConsoleMessage(final ConsoleMessage message) {
        if (ConsoleMessage.MessageLevel.ERROR.equals(message.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(),
                    message.lineNumber());
        } else if (ConsoleMessage.MessageLevel.LOG.equals(message.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(),
                    message.lineNumber());
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(message.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(),
                    message.lineNumber());
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(),
                    message.lineNumber());
        }
        return true;
    }

    @Override
    public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult result) {
        // log alert messages
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);

        // don't show JS alerts unless explicitly enabled
        if (!_jsAlertsEnabled) {
            // When returning true, the result must be confirmed, or the page's alert() call stays
            // blocked waiting for a reply.
            result.confirm();
            return true;
        }

        // Returning false lets the WebView show its default alert dialog.
        return false;
    }

    // grant twice the estimated size when the database quota is exceeded
    @Override
    public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota,
            final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        // The quota is 2 × estimatedSize, so 5 MB gives 10 MB. currentQuota and totalUsedQuota are
        // not used.
        final long maxQuota = 2 * estimatedSize;
        quotaUpdater.updateQuota(maxQuota);
    }

    /**
     * Configure the DPS web chrome client.
     * 
     * @param jsAlertsEnabled
     *            {@code true} to enabled onJsAlert messages to show up, {@code false} to disable them.
     */
    public void setJsAlertsEnabled(final boolean jsAlertsEnabled) {
        _jsAlertsEnabled = jsAlertsEnabled;
    }
}
