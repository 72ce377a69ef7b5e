/*
 * Handles "dialogService" calls from JavaScript. call reads the method and URL from the action
 * data, then either opens the URL in the in-app WebViewActivity on top of the current activity or
 * passes it to ExternalIntentHandler.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.WebViewActivity;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService {
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler) {
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "dialogService";
    }

    /**
     * Returns {"path":"dialogService"}, or null if building the object fails.
     */
    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        // Both "method" and "url" must be present, even for an unsupported method; a missing key
        // throws, and the exception is only logged.
        try {
            String method = action.data.getString("method");
            String url = action.data.getString("url");

            // "open" keeps the URL inside the app, while "openExternal" hands it to the external
            // handler as a parsed Uri.
            if (method.equals("open")) {
                openUrl(url);
            } else if (method.equals("openExternal")) {
                _externalIntentHandler.handleUri(Uri.parse(url));
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }

    }

    /**
     * Without a current activity there is nothing to start from, so the request is dropped with an
     * error log.
     */
    private void openUrl(String url) {
        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null) {
            Intent urlIntent = new Intent(currentActivity, WebViewActivity.class);
            urlIntent.putExtra("url", url);
            // REORDER_TO_FRONT brings an already running WebViewActivity to the front instead of
            // stacking a second one.
            urlIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(urlIntent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
