/*
 * Mirrors Folio model state to JavaScript as JSON. Subclasses call init to create two signal
 * handlers, then addFolioSignals to attach them to a folio. Property changes and changes in the
 * folio's current operations become partial JSON updates, which go to the subclass's
 * sendFolioUpdate, while getFolioJson builds the full snapshot. getFolioJsonValue is where a
 * property's JSON value is computed: FOLIO_PROP_NAME_MAP renames model properties to JSON keys,
 * and state, price, broker and entitlement codes are derived from the folio.
 */
package com.adobe.dps.contentviewer.jsapi;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.operation.BaseFolioDownload;
import com.adobe.dps.contentviewer.library.operation.FolioArchive;
import com.adobe.dps.contentviewer.library.operation.FolioPurchase;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationOwner;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FolioApiService extends JsApiService {
    /**
     * A change to any of these properties alters what getFolioState computes, so it triggers a
     * fresh "state" entry; the first two are not in the name map and produce nothing else.
     */
    protected static final List<String> FOLIO_STATE_PROPERTIES = Arrays.asList("currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase");
    /**
     * Keys are Folio property names as reported by PropertyChange and understood by
     * getFolioJsonValue; values are the JSON keys sent to JavaScript, e.g. magazineTitle becomes
     * "title" and isFree becomes "broker". Every key here has a branch in getFolioJsonValue.
     */
    protected static final Map<String, String> FOLIO_PROP_NAME_MAP = new HashMap<String, String>() {{
        put("id", "id");
        put("downloadSize", "downloadSize");
        put("magazineTitle", "title");
        put("canDownload", "isDownloadable");
        put("isViewable", "isViewable");
        put("canArchive", "isArchivable");
        put("canUpdate", "isUpdatable");
        put("productId", "productId");
        put("folioNumber", "folioNumber");
        put("date", "publicationDate");
        put("description", "folioDescription");
        put("price", "price");
        put("filter", "filter");
        put("targetDimensions", "targetDimensions");
        put("canPurchase", "isPurchasable");
        put("entitlementType", "entitlementType");
        put("hasSections", "hasSections");
        put("isFree", "broker");
        put("isCompatible", "isCompatible");
        put("state", "state");
        put("currentTransactions", "currentTransactions");
        put("isThirdPartyEntitled", "isThirdPartyEntitled");
        put("storeDescription", "description");


    }};

    /**
     * Must run before addFolioSignals or removeFolioSignals, since those register the handler
     * fields, which stay null until here. The same handler instances are kept so that removal
     * matches what was added.
     */
    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> result) {
                onFolioChanged(result);
            }
        };

        _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>() {
            @Override
            public void onDispatch(List<Operation<?>> result) {
                onFolioCurrentOperationsChanged(result);
            }
        };
    }


    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
    private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

    protected void onFolioChanged(List<PropertyChange<Folio>> changes) {
        try {
            JSONObject update = new JSONObject();
            boolean stateChanged = false;
            Folio folio = null;
            for (PropertyChange<Folio> propertyChange : changes) {
                // The folio of the first change is used for all lookups in this batch.
                if (folio == null) {
                    folio = propertyChange.getChangedObject();
                }
                String jsonKey = FOLIO_PROP_NAME_MAP.get(propertyChange.getPropertyName());
                // For derived properties such as price, state or isFree, the passed new value is
                // ignored and the value is recomputed from the folio.
                Object newValue = getFolioJsonValue(folio, propertyChange.getPropertyName(), propertyChange.getNewValue());
                // Properties missing from the name map, or whose value resolves to null, are left
                // out of the update.
                if (jsonKey != null && newValue != null) {
                    update.put(jsonKey, newValue);
                }
                if (FOLIO_STATE_PROPERTIES.contains(propertyChange.getPropertyName())) {
                    stateChanged = true;
                }
                // special cases : when entitlement type changes, update isThirdPartyEntitled
                if ("entitlementType".equals(propertyChange.getPropertyName())) {
                    update.put("isThirdPartyEntitled", getFolioJsonValue(folio, "isThirdPartyEntitled", null));
                }
                // when isFree changes, update the price and the entitlement type
                if ("isFree".equals(propertyChange.getPropertyName())) {
                    // price and entitlementType both depend on isFree, so they are recomputed too;
                    // e.g. a folio becoming free with no entitlement string sends broker
                    // "noChargeStore", the free price label and entitlementType 1.
                    update.put("price", getFolioJsonValue(folio, "price", null));
                    update.put("entitlementType", getFolioJsonValue(folio, "entitlementType", null));
                }
            }
            // If getFolioState returns null (an archive in progress), org.json's put with a null
            // value removes the key, so no state is sent.
            if (stateChanged) {
                update.put("state", getFolioState(folio));
            }
            // An empty change list leaves folio null, and nothing is sent.
            if (folio != null && update.length() > 0) {
                sendFolioUpdate(update, folio);
            }
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

    }

    /**
     * Only the first operation's owner is examined, and the full set of current operation keys is
     * sent rather than just the added or removed ones; owners that are not folios are ignored.
     */
    protected void onFolioCurrentOperationsChanged(List<Operation<?>> take) {
        if (take.size() > 0) {
            Operation<?> operation = take.get(0);
            OperationOwner operationOwner = operation.getOwner();
            if (operationOwner instanceof Folio) {
                Folio folio = (Folio) operationOwner;
                JSONArray currentTransactions = new JSONArray();
                for (Object key : folio.getCurrentOperations().keySet()) {
                    currentTransactions.put(key);
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("currentTransactions", currentTransactions);
                    sendFolioUpdate(json, folio);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        }
    }

    /**
     * Subclasses decide how and where the partial JSON reaches JavaScript.
     */
    abstract protected void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException;

    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Every mapped property is written under its JSON key; a null value removes the key, so
     * properties with no value are absent rather than null.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "Folio");

        for (Map.Entry<String, String> entry : FOLIO_PROP_NAME_MAP.entrySet()) {
            Object value = getFolioJsonValue(folio, entry.getKey(), null);
            json.put(entry.getValue(), value);
        }

        return json;
    }

    protected String getFolioBroker(Folio folio) {
        String broker;
        if (folio.isFree()) {
            broker = "noChargeStore";
        } else {
            broker = "appleStore";
        }
        return broker;
    }

    /**
     * Codes: 201 while a download and 101 while a purchase is in progress, null while archiving;
     * otherwise 1000 installed, 200 downloadable, 100 purchasable and 50 for none of these. The
     * starting 0 is always replaced before returning.
     */
    protected Integer getFolioState(Folio folio) {
        Integer state = 0;    // Unknown

        Operation<?> operation = folio.getCurrentStateChangingOperation();

        // Any other operation type leaves the state at 0, so the folio's own flags decide it.
        // Example: a folio that is not installed and has no operation but can be downloaded yields
        // 200.
        if (operation != null) {
            if (operation instanceof BaseFolioDownload) {
                state = 201;
            } else if (operation instanceof FolioPurchase) {
                state = 101;
            } else if (operation instanceof FolioArchive) {
                return null;
            }
        }

        if (state == 0) {
            if (folio.isInstalled()) {
                state = 1000;  // Available
            } else if (folio.canDownload()) {
                state = 200;  // Can be downloaded
            } else if (folio.canPurchase()) {
                state = 100;  // Can be bought
            } else {
                state = 50;
            }
        }

        return state;
    }

    /**
     * Maps the entitlement string: free 1, receipt 2, subscription 3, integrator 4, promotion 5,
     * any other string 0. With no string, the code is 1 for free folios and 0 otherwise.
     */
    protected int getFolioEntitlementType(Folio folio) {
        int entitlementType;
        String entitlement = folio.getEntitlementType();
        if (!Strings.isNullOrEmpty(entitlement)) {
            if (entitlement.equals("free")) {
                entitlementType = 1;
            } else if (entitlement.equals("receipt")) {
                entitlementType = 2;
            } else if (entitlement.equals("subscription")) {
                entitlementType = 3;
            } else if (entitlement.equals("integrator")) {
                entitlementType = 4;
            } else if (entitlement.equals("promotion")) {
                entitlementType = 5;
            } else {
                entitlementType = 0;
            }
        } else {
            entitlementType = folio.isFree() ? 1 : 0;
        }
        return entitlementType;
    }

    /**
     * Free folios show the localized free label from app resources instead of their stored price.
     */
    protected String getFolioPrice(Folio folio) {
        String price;
        if (folio.isFree()) {
            price = MainApplication.getAppContext().getResources().getString(R.string.storefront_folio_price_label_free);
        } else {
            price = folio.getPrice();
        }
        return price;
    }

    /**
     * For plain properties, a non-null value overrides the folio's current value. Derived ones
     * ignore value and compute from the folio, or for hasSections return a constant. Unknown names
     * return null.
     */
    protected Object getFolioJsonValue(Folio folio, String propertyName, Object value) {
        Object result = null;

        if (propertyName.equals("id")) {
            result = (value == null) ? folio.getId() : value;
        } else if (propertyName.equals("downloadSize")) {
            result = (value == null) ? folio.getDownloadSize() : value;
        } else if (propertyName.equals("magazineTitle")) {
            result = (value == null) ? folio.getMagazineTitle() : value;
        } else if (propertyName.equals("canDownload")) {
            result = (value == null) ? folio.canDownload() : value;
        } else if (propertyName.equals("isViewable")) {
            result = (value == null) ? folio.isViewable() : value;
        } else if (propertyName.equals("canArchive")) {
            result = (value == null) ? folio.canArchive() : value;
        } else if (propertyName.equals("canUpdate")) {
            result = (value == null) ? folio.canUpdate() : value;
        } else if (propertyName.equals("canPurchase")) {
            result = (value == null) ? folio.canPurchase() : value;
        } else if (propertyName.equals("productId")) {
            result = (value == null) ? folio.getProductId() : value;
        } else if (propertyName.equals("folioNumber")) {
            result = (value == null) ? folio.getFolioNumber() : value;
        } else if (propertyName.equals("date")) {
            // Dates are sent as epoch milliseconds; a value that is not a Date is ignored in
            // favour of the folio's own date, which may be null.
            if (value != null && value instanceof Date) {
                value = ((Date) value).getTime();
            } else {
                value = (folio.getDate() != null) ? folio.getDate().getTime() : null;
            }
            result = value;

        } else if (propertyName.equals("description")) {
            result = (value == null) ? folio.getDescription() : value;
        } else if (propertyName.equals("filter")) {
            result = (value == null) ? folio.getFilter() : value;
        } else if (propertyName.equals("targetDimensions")) {
            // Dimensions go out as their toString form, or null when the folio has none.
            result = (value == null) ? (folio.getTargetDimensions() == null ? null : folio.getTargetDimensions().toString()) : value;
        } else if (propertyName.equals("isCompatible")) {
            result = (value == null) ? folio.isCompatible() : value;
        } else if (propertyName.equals("hasSections")) {
            result = false; // NOTE: sections are not supported
        } else if (propertyName.equals("isFree")) {
            // The isFree property is sent as a broker name, not a boolean.
            result = getFolioBroker(folio);
        } else if (propertyName.equals("price")) {
            result = getFolioPrice(folio);
        } else if (propertyName.equals("entitlementType")) {
            result = getFolioEntitlementType(folio);
        } else if (propertyName.equals("state")) {
            result = (getFolioState(folio));
        } else if (propertyName.equals("currentTransactions")) {
            JSONArray currentTransactions = new JSONArray();
            // Keys of the folio's current operations map, collected in the map's iteration order.
            for (Object key : folio.getCurrentOperations().keySet()) {
                currentTransactions.put(key);
            }
            result = currentTransactions;
        } else if (propertyName.equals("isThirdPartyEntitled")) {
            String entitlement = folio.getEntitlementType();
            // Only the "integrator" entitlement counts; a null entitlement gives false.
            result = "integrator".equals(entitlement);
        } else if (propertyName.equals("storeDescription")) {
            result = (value == null) ? folio.getStoreDescription() : value;
        }

        return result;
    }

}
