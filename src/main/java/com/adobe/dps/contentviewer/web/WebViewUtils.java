/*
 * Sets up one shared helper that prepares a WebView for viewer content: it turns on DOM storage,
 * the web database and JavaScript, and enables remote content debugging only for debuggable
 * builds.
 */
package com.adobe.dps.contentviewer.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {};

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public void applyViewerConfig(final WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
        // older versions need an explicit database path
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // Below KitKat the database needs a private app directory; getDir creates "webdb" if
            // it does not exist yet.
            File dbDir = webView.getContext().getDir("webdb", Context.MODE_PRIVATE);
            webView.getSettings().setDatabasePath(dbDir.getPath());
        }
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // FLAG_DEBUGGABLE is set only in debuggable builds, so inspection stays off in release
            // builds; the setting is static and covers every WebView in the process.
            final boolean debuggable =
                    (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
    }
}
