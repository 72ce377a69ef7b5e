package com.adobe.dps.contentviewer.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.utils.Version;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class acts as the mediator between a JsApiService and a web view.
 *
 * All JSAPI service must be added to the mapping at the construction time of the
 * mediator. The initialization data of the services is sent to the javascript side once
 * the javascript API reports that it is ready.
 *
 * The JsApiMediator is passed to all JsApiServices it handles when they are activated, this enables
 * those JsApiServices to send their model changes through it.
 */
public class JsApiMediator {
    /**
     * Message size limit above which the message could be sent in parts.
     */
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;
    /**
     * LinkedHashMap keeps insertion order, so services are activated and their init data sent in
     * the order subclasses put them. A second service with the same name replaces the first.
     */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    /**
     * Not private because the injection adapter assigns it directly from this package.
     */
    @Inject
    ThreadUtils _threadUtils;

    private WebView _webView = null;
    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    /**
     * Null until first computed from _apiVersion, then cached for the mediator's lifetime.
     */
    private Boolean _canSendPartialInput = null;

    /**
     * Create a new mediator instance, and build the mapping between JsApiService instance
     * and Web view instance, so the messages can be forwarded.
     *
     * @param webView the web view for communication
     */
    public JsApiMediator(final WebView webView) {
        _webView = webView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * JavascriptInterface for receiving messages from Java script by service's mediator.
     *
     * The json message can be either an array of event objects or a single event object.
     *
     * @param messageText the json format string message
     */
    @JavascriptInterface
    public void out(final String messageText) {
        // JavascriptInterface methods run on a WebView background thread, not the UI thread.
        try {
            Object jsonMessages = new JSONTokener(messageText).nextValue();

            // A top-level value that is neither array nor object is ignored without logging.
            if (jsonMessages instanceof JSONArray) {
                JSONArray jsonList = (JSONArray) jsonMessages;
                int jsonListSize   = jsonList.length();

                for (int i = 0; i < jsonListSize; i++) {
                    // A malformed element throws out of the loop, so the rest of the array is
                    // dropped and the whole text is logged.
                    processJson(jsonList.getJSONObject(i));
                }
            } else if (jsonMessages instanceof JSONObject) {
                processJson((JSONObject) jsonMessages);
            }

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", messageText);
        }
    }

    /**
     * Send an update of a model with the given path to the bridge.
     *
     * Once the bridge receives the update, it uses the path to update the javascript model of
     * the specified JsApiService.
     *
     * @param json the model's new state
     * @param path the model path used to update the correct model
     */
    public void sendJsonUpdate(final JSONObject json, final String path) {
        try {
            // Mutates the caller's object; when one update fans out to several mediators each
            // writes the same path.
            json.put("path", path);

            JSONArray messageChunk = new JSONArray();
            messageChunk.put(json);

            sendToBridge(messageChunk, "_update");
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Get the event type name of JS API ready. This is used to parse the JS side read
     * event.
     *
     * @return event type name
     */
    protected String getJsApiReadyEventType() {
        return "";
    }

    /**
     * Get the event type name of JS API actions. This is used to parse the JS API actions
     * message.
     *
     * @return event type name
     */
    protected String getJsApiActionsEventType() {
        return "";
    }
    /**
     * Initialize all services, before that, call each service's activate method, and collect
     * their json initialization data, and then send the these data to JS side.
     */
    private void initializeServices() {
        JSONArray jsonArray = new JSONArray();
        for (JsApiService s : _services.values()) {
            JSONObject json = s.activate(this);
            if (json != null) {
                jsonArray.put(json);
            }
        }

        sendToBridge(jsonArray, "_initialize");
    }

    /**
     * Process the json object sent from JS, for bridge initialized or ready event,
     * it's handled directly, otherwise, the json object is sent to the service that
     * can process it.
     *
     * @param jsonObject the event object from JS
     */
    private void processJson(final JSONObject jsonObject) throws JSONException {
        // A missing "event" or "type" throws JSONException, which out() logs.
        JSONObject event = jsonObject.getJSONObject("event");

        String type = event.getString("type");

        // Must arrive before any send runs, since the send script reads _bridgeLocation.
        if (type.equals("BridgeInitialized")) {
            _bridgeLocation = event.getString("bridgeLocation");
        } else if (type.equals(getJsApiReadyEventType())) {
            // Set before initializeServices, whose send reaches canSendPartialInput and reads
            // _apiVersion.
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");
            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);

            // A repeated ready event activates every service again; already active ones return
            // getInitJson instead of running onActivate.
            initializeServices();
        } else if (type.equals(getJsApiActionsEventType())) {
            JSONArray actions = event.getJSONArray("actions");

            int actionsSize = actions.length();

            for (int i = 0; i < actionsSize; i++) {
                JsApiAction action = new JsApiAction(actions.getJSONObject(i));
                // Actions whose destination names no registered service are dropped silently.
                if (_services.containsKey(action.getDestination())) {
                    _services.get(action.getDestination()).processAction(action);
                }
            }
        }
   }

    private boolean canSendPartialInput() {
        if (_canSendPartialInput == null) {
            // Strictly greater: 1.0 gives false, 1.1 gives true. Computed once, so a later ready
            // event with another version does not change it.
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }
        return _canSendPartialInput.booleanValue();
    }

    /**
     * Send the message to the bridge, make sure the operation is executed in the UI thread
     *
     * @param requestArray the messages of the same type, in array type
     */
    private void sendToBridge(final JSONArray requestArray, final String type) {
        String messageString = requestArray.toString();

        // Compared in characters: 1024 * 1024 = 1,048,576.
        if (canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE) {
            // Partial sending is not implemented; the whole message is sent below.
        }
        // WebView must be driven from the UI thread, and callers include the JavascriptInterface
        // background thread.
        _threadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // quote makes a JS string literal; loadUrl percent-decodes javascript: URLs, so a
                // literal % is sent as %25.
                String location  = JSONObject.quote(_bridgeLocation).replace("%", "%25");
                // Example: bridgeLocation "a.b" splits to ["a","b"], walks window.a.b and calls
                // its input(message, type).
                String function  = String.format(Locale.US,
                        "javascript:(function(p){var o=window;for(var i=0;i<p.length;i++){o=o[p[i]];}o.input(%s,'%s');})(%s.split('.'))",
                        messageString.replace("%", "%25"),
                        type,
                        location);

                _webView.loadUrl(function);
            }
        });
    }

    public String getId() {
    	// Null until the ready event has been processed.
    	return _apiId;
    }
}
