/*
 * Names the two places a clicked URL can open, each printing as its readable label through
 * toString.
 */
package com.adobe.dps.contentviewer.analytics;

/**
 * Where a clicked URL was opened.
 */
public enum UrlDestination {
    IN_DEVICE_BROWSER("In Device Browser"),
    IN_WEB_VIEWER("In Web Viewer");

    private final String _label;

    UrlDestination(String label) {
        _label = label;
    }

    @Override
    public String toString() {
        return _label;
    }
}
