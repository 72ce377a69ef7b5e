package com.adobe.dps.contentviewer.webview;

/** Instructs the gesture handler how to interpret given gestures. */
public enum GestureTarget {
    /** Feed gesture directly into the WebView */
    WEBVIEW,

    /**
     * Feed gesture only into the central gesture responder and not into the WebView. Use this value to indicate that
     * the user is paging through the WebView content
     */
    CENTRAL,

    /**
     * Unknown gesture target. Use this value when the web view cannot make a reliable determination of the gesture
     * target through JS. Default behavior should be to pass the gesture into the central responder.
     */
    UNKNOWN
}
