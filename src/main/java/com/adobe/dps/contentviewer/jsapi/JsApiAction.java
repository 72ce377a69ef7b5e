/*
 * Parses a bridge event into its action, path and data; all three keys are required, and a missing
 * one throws JSONException.
 */
package com.adobe.dps.contentviewer.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction {

    private static final Pattern _pathPattern = Pattern.compile("\\.");

    public final String action;
    public final String path;
    public final JSONObject data;

    public JsApiAction(JSONObject eventData) throws JSONException {
        this.action = eventData.getString("action");
        this.path = eventData.getString("path");
        this.data = eventData.getJSONObject("data");
    }

    /**
     * Returns the path up to the first dot, so "a.b" gives "a"; a path without dots is returned
     * whole.
     */
    public String getDestination() {
        return _pathPattern.split(this.path)[0];
    }
}
