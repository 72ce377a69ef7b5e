package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.ChangeSignalMessage;
import com.adobe.dps.contentviewer.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton, so several mediators share one instance and its folio subscriptions.
 */
@Singleton
public class ReadingApi extends FolioApiService {
    private FolioViewModel _folioViewModel;

    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        super();
        _folioViewModel = folioViewModel;
    }

    @Override
    public String getName() {
        return "readingService";
    }

    /**
     * Get the JS initialization JSObject.
     * 
     * The format is:
     * {"path": "readingService", "update": {"currentFolio": {...}}}
     *
     * @return JSON object representing the initialization state of the JS model
     */
    @Override
    protected JSONObject getInitJson() {
        JSONObject result = null;

        try {
            result = getFolioUpdateJson(getCurrentFolio());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // Null init data is skipped by initializeServices, leaving this service out of the
            // init array.
            result = null;
        }

        return result;
    }

    @Override
    public JSONObject onActivate() {
        // Creates _currentFolioChanged, which must exist before it is added to the signal below.
        init();

        Folio currentFolio = getCurrentFolio();
        // Only the folio current at activation is subscribed here; later ones are subscribed in
        // onCurrentFolioChanged.
        addFolioSignals(currentFolio);

        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
        return super.onActivate();
    }

    /**
     * Send the update to all mediators, wrapped and sent with the currentFolio path.
     *
     * @param updateJson the model change event summary's JSON object
     * @throws JSONException if JSONObject can't be created.
     */
    @Override
    protected void sendFolioUpdate(final JSONObject updateJson, final Folio folio) throws JSONException {
        // The folio argument is unused; updates always target "readingService.currentFolio".
        JSONObject json = new JSONObject();
        json.put("update", updateJson);

        sendUpdate(json, "currentFolio");
    }

    @Override
    protected void init() {
        super.init();

        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> msg) {
                ReadingApi.this.onCurrentFolioChanged(msg.getOldValue(), msg.getNewValue());
            }
        };
    }

    private Folio getCurrentFolio() {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio) {
        removeFolioSignals(oldFolio);

        // When the current folio becomes null the old one is unsubscribed but JS is not told.
        if (newFolio != null) {
            addFolioSignals(newFolio);
            try {
                // Notify Js side about the current folio change.
                sendUpdate(getFolioUpdateJson(newFolio));
            } catch (JSONException e) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    /**
     * Get the folio JSONObject representing the given folio object, the format is:
     * {"path": "readingService", "update": {"currentFolio": {...}}}
     *
     * @param folio the folio to get the JSON object from
     * @return the json object
     * @throws JSONException if the JSON object can't be created
     */
    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
        JSONObject result = new JSONObject();
        // sendJsonUpdate overwrites this "path" with the same name.
        result.put("path", getName());

        JSONObject update = new JSONObject();
        update.put("currentFolio", getFolioJson(folio));

        result.put("update", update);

        return result;
    }
}
