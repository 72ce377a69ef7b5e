package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * This class is the super class of all JS API action processor, it's used as the bridge between
 * the java model and JS model.
 */
public abstract class JsApiService {
    protected boolean _active = false;
    /**
     * One service can serve several mediators; the copy-on-write set lets sendUpdate iterate while
     * another thread adds one, and a repeated add has no effect.
     */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();

    /**
     * Get the service group name, this is used as the key to uniquely identify the service.
     *
     * @return the service's unique id
     */
    public abstract String getName();

    /**
     * Invoked when the service is activated, and get back the json initialization data
     * for the initializeServices callback.
     *
     * Subclass must override the getInitJson if the initialization is different.
     *
     * @return the initialization data
     */
    public JSONObject onActivate() {
        return getInitJson();
    }

    /**
     * Get the JSON object for the "_initialize" callback,
     * It's called when the JS engine is first initialized.
     */
    public JSONObject activate(JsApiMediator mediator) {
        _mediators.add(mediator);

        JSONObject json = null;
        // onActivate runs only for the first mediator; later ones receive the current state from
        // getInitJson.
        if (!_active) {
            _active = true;
            json = onActivate();
        } else {
            json = getInitJson();
        }
        return json;
    }

    public void processAction(JsApiAction action) {
        if (action.action.equals("add")) {
            add(action);
        } else if (action.action.equals("call")) {
            call(action);
        } else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    protected abstract JSONObject getInitJson();

    protected void add(JsApiAction action) {}

    protected void call(JsApiAction action) {}

    protected void sendUpdate(JSONObject json) {
        sendUpdate(json, null);
    }

    protected void sendUpdate(JSONObject json, String subPath) {
        // Updates sent before the first activation are dropped.
        if (_active) {
            String fullPath   = getName();
            if (!Strings.isNullOrEmpty(subPath)) {
                // Example: "libraryService" with subPath "folioMap" gives
                // "libraryService.folioMap"; a null or empty subPath leaves just the name.
                fullPath += "." + subPath;
            }

            for(JsApiMediator m: _mediators) {
                m.sendJsonUpdate(json, fullPath);
            }
        }
    }
}
