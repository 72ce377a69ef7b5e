package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS API service exposing the library's folios to the JS side.
 */
@Singleton
public class LibraryApi extends FolioApiService {
    private LibraryModel _libraryModel;
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler   = null;

    @Inject
    LibraryApi(LibraryModel mdl) {
        super();
        _libraryModel = mdl;
    }

    @Override
    public String getName() {
        return "libraryService";
    }

    @Override
    public JSONObject onActivate() {
        // Creates the handlers; registering before this would add null handlers.
        init();

        SignalingMap<String, Folio> folios = _libraryModel.getFolios();
        if (folios != null) {
            // Registered once per instance because onActivate runs once; with a null folio map,
            // later adds and removes are never reported.
            folios.getAddSignal().add(_folioAddedHandler);
            folios.getRemoveSignal().add(_folioRemovedHandler);

            // Folios present at activation are subscribed here; later ones are subscribed in
            // onFolioAdded.
            for (Folio folio : folios.values()) {
                addFolioSignals(folio);
            }
        }

        return super.onActivate();
    }

    /**
     * Get the JS initialization JSObject.
     *
     * The format is:
     * {"path": "libraryService", "update": {"folioMap": []}}
     *
     * @return JSON object representing the initialization state of the JS model
     */
    @Override
    protected JSONObject getInitJson() {
        JSONObject result = null;

        try {
            result = new JSONObject();
            result.put("path", getName());

            JSONObject update = new JSONObject();
            JSONArray  folios = new JSONArray();

            SignalingMap<String, Folio> libraryFolios = _libraryModel.getFolios();
            Map<String, Folio> folioMap = libraryFolios != null ? libraryFolios.clone() : null;

            // A null folio map still yields an empty folioMap array in the init data.
            if (folioMap != null) {
                for (Folio f : folioMap.values()) {
                    folios.put(getFolioJson(f));
                }
            }

            update.put("folioMap", folios);
            result.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // Null init data is skipped by initializeServices, so JS gets no initial folio state.
            result = null;
        }

        return result;
    }

    @Override
    protected void init() {
        super.init();

         _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                LibraryApi.this.onFolioAdded(folios);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                LibraryApi.this.onFolioRemoved(folios);
            }
        };
    }

    /**
     * Send the update to all mediators, the update JSONObject is wrapped and
     * send together with FolioMap path.
     *
     * @param updateJson the changed model json object, the format is {"propertyPath": "newValue"}
     * @param folio the required folio
     * @throws JSONException if some problem happens when generating the wrapper json
     */
    @Override
    protected void sendFolioUpdate(JSONObject updateJson, Folio folio) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("update", updateJson);

        // Example: folio id "abc" gives path "libraryService.folioMap['abc']".
        sendUpdate(json, "folioMap['" + folio.getId() + "']");
    }

    /**
     * Send the update to all mediators, using FolioMap path.
     *
     * @param updateJson the changed model json object, the format is {"add": []} or {"remove": ...}
     * @throws JSONException if some problem happens when generating the wrapper json
     */
    private void sendFolioMapUpdate(JSONObject updateJson) throws JSONException {
        sendUpdate(updateJson, "folioMap");
    }

    private void onFolioAdded(List<Folio> folios) {
        try {
            JSONObject update = new JSONObject();

            JSONArray jsonMap = new JSONArray();

            // Build a response for all added folios
            for (Folio f : folios) {
                // First: listen to events for this folio.
                addFolioSignals(f);

                // Second: get its metadata in JSON format.
                jsonMap.put(getFolioJson(f));
            }

            // An empty list still sends {"add": []}. A JSONException aborts the whole batch.
            update.put("add", jsonMap);
            sendFolioMapUpdate(update);
        } catch (JSONException e){
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    private void onFolioRemoved(List<Folio> folios) {
        try {
            JSONObject update = new JSONObject();

            JSONArray removedFolioIds = new JSONArray();

            for (Folio f : folios) {
                // Unsubscribed before the remove message is sent, so no update for this folio
                // follows its removal.
                removeFolioSignals(f);

                removedFolioIds.put(f.getId());
            }

            update.put("remove", removedFolioIds);
            sendFolioMapUpdate(update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
}
