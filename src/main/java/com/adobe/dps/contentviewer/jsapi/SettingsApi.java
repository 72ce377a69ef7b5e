/*
 * Exposes the viewer's analytics setting to JavaScript as the "settingsService" bridge service,
 * and lets scripts open the native settings screen. getInitJson reports the current tracker state
 * once. onActivate subscribes to the tracker's enabled signal and pushes every later change
 * through sendUpdate. call handles a single script method, "displaySettingsDialog". The generated
 * provider builds the service with its TrackerService and then injects the superclass members.
 */
package com.adobe.dps.contentviewer.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.settings.SettingsActivity;
import com.adobe.dps.contentviewer.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {

    private TrackerService _trackerService;
    private Signal.Handler<java.lang.Boolean> _changeHandler = null;

    /**
     * Dagger calls this constructor from the generated provider, which then runs the superclass
     * member injection on the new instance.
     */
    @Inject
    public SettingsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "settingsService";
    }

    /**
     * Builds {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":<tracker
     * state>,"isSupported":true}}}}. If any put throws, the error is logged and null is returned
     * instead of a partial object.
     */
    @Override
    protected JSONObject getInitJson() {
        JSONObject initObj;
        // Construct the initialization data..

        try {
            JSONObject responseObject = new JSONObject();
            JSONObject update = new JSONObject();
            responseObject.put("path", getName());


            JSONObject analyticsObject = new JSONObject();
            analyticsObject.put("isEnabled", _trackerService.getTrackerEnabled());
            analyticsObject.put("isSupported", true);
            JSONObject analyticsUpdate = new JSONObject();
            analyticsUpdate.put("update",analyticsObject);
            update.put("analytics",analyticsUpdate);

            responseObject.put("update", update);
            initObj = responseObject;
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initObj = null;
        }

        return initObj;
    }

    /**
     * The action's data must hold a "method" string. If that key is absent, getString throws and
     * only a warning is logged. Any other method name is also only logged.
     */
    @Override
    protected void call(JsApiAction action) {

        try {
            if (action.data.getString("method").equals("displaySettingsDialog")) {

                Activity activity = MainApplication.getCurrentActivity();
                // REORDER_TO_FRONT brings an existing SettingsActivity forward rather than
                // stacking another one. Request code 0 is passed to startActivityForResult.
                Intent dialogIntent = new Intent(activity, SettingsActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(dialogIntent, 0);

            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE,"Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE,e,"Method not found on call action");
        }

    }

    /**
     * Each call creates a new handler and adds it to the tracker's enabled signal. On dispatch it
     * sends {"path":..., "update":{"isEnabled":value}} under the "analytics" key. This payload is
     * flatter than the nested structure in getInitJson.
     */
    @Override
    public JSONObject onActivate() {
        _changeHandler = new Signal.Handler<java.lang.Boolean>() {
            @Override
            public void onDispatch(java.lang.Boolean newValue) {
                          try {

                    JSONObject responseObject = new JSONObject();
                    JSONObject analyticsObject = new JSONObject();

                              responseObject.put("path",getName());
                      analyticsObject.put("isEnabled", newValue);
                      responseObject.put("update", analyticsObject);
                      sendUpdate(responseObject,"analytics");

                } catch (JSONException e) {
                      DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
                }

            }
        };
        _trackerService.getTrackerEnabledSignal().add(_changeHandler);
        return super.onActivate();
    }
}
