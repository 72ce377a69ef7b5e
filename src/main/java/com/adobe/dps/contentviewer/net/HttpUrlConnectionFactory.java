package com.adobe.dps.contentviewer.net;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens HTTP connections for HttpUtils. The connection is returned unconnected, so the caller can
 * still set its method, headers and body.
 */
@Singleton
public class HttpUrlConnectionFactory {

    @Inject
    public HttpUrlConnectionFactory() {}

    /**
     * Returns null when the URL is malformed, is not an http(s) URL, or cannot be opened.
     */
    public HttpURLConnection createConnection(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            if (connection instanceof HttpURLConnection) {
                return (HttpURLConnection) connection;
            }
            DpsLog.e(DpsLogCategory.NETWORK, "Not an HTTP URL: %s", url);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.NETWORK, e, "Unable to open a connection to %s", url);
        }
        return null;
    }
}
