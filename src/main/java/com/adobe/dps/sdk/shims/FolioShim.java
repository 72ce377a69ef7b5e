/*
 * Exposes the library's folios to SDK clients. A query reads rows from the folio table through the
 * binder's query builder and swaps each row for the library model's live instance when one exists,
 * so listeners bound to the returned uid follow that instance. An action checks that the folio may
 * start a state-changing operation, creates the operation through the injected factory, starts it
 * on the background executor and answers its bundle. Binding the first listener to a folio adds a
 * handler to the folio's changed signal, and the handler is kept by uid until the last listener
 * unbinds.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.purchasing.Receipt;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.sdk.BundleUtils;
import com.adobe.dps.sdk.ViewerSdkService;

import org.json.JSONException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the library's folios: query lists them (LIMIT, OFFSET, ORDER_BY with COLUMN_NAME and
 * ASCENDING, WHERE over the folio table); bound listeners receive each property change; the
 * actions download, update, archive and registerReceipt (RECEIPT, SIGNATURE: a store receipt
 * and its signature) start the operation and answer it under OPERATION. The operations check
 * entitlement themselves, as they do for the library.
 */
public class FolioShim extends SdkShim<Folio> {
    /**
     * These three fields are filled by the application graph in the constructor.
     */
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject LibraryModel _libraryModel;

    /**
     * Handlers by folio uid, guarded by this shim's monitor like the base class's maps.
     */
    private final Map<String, Signal.Handler<List<PropertyChange<Folio>>>> _handlers =
            new HashMap<String, Signal.Handler<List<PropertyChange<Folio>>>>();

    public FolioShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
        // Fills the injected fields, which query and action both use.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public static String getName() {
        return "Folio";
    }

    @Override
    public Bundle query(Bundle parameters) {
        try {
            List<Folio> folios = new ArrayList<Folio>();
            // runQuery passes an empty Bundle when parameters is null, so a null request still
            // runs a query.
            for (Folio row : runQuery(Folio.getDao(), parameters)) {
                // Answer the library's own instance, whose changes can be bound.
                Folio live = _libraryModel.getFolios().get(row.getId());
                // uids are assigned per instance by identity, so a table row and the live folio
                // with the same id would get different uids; the row is used only when the library
                // does not hold that id.
                folios.add(live != null ? live : row);
            }
            return results(folios);
        } catch (SQLException e) {
            return failure(e);
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    @Override
    public Bundle objectToBundle(Folio folio) {
        Bundle bundle = new Bundle();
        // getIpcId assigns a uid the first time a folio is seen and registers it, which is what
        // lets a later bind or action find the folio by that uid.
        bundle.putString(ID, getIpcId(folio));
        bundle.putString(TYPE, getName());
        bundle.putString("id", folio.getId());
        bundle.putString("productId", folio.getProductId());
        bundle.putString("issueId", folio.getIssueId());
        bundle.putString("magazineTitle", folio.getMagazineTitle());
        bundle.putString("folioNumber", folio.getFolioNumber());
        bundle.putString("description", folio.getDescription());
        // The date is sent as epoch milliseconds and omitted when null.
        if (folio.getDate() != null) {
            bundle.putLong("date", folio.getDate().getTime());
        }
        bundle.putString("filter", folio.getFilter());
        bundle.putBoolean("isFree", folio.isFree());
        bundle.putString("price", folio.getPrice());
        bundle.putString("entitlementType", folio.getEntitlementType());
        bundle.putBoolean("isViewable", folio.isViewable());
        bundle.putBoolean("isInstalled", folio.isInstalled());
        bundle.putLong("downloadSize", folio.getDownloadSize());
        if (folio.getSupportedOrientations() != null) {
            bundle.putString("supportedOrientations", folio.getSupportedOrientations().toString());
        }
        bundle.putBoolean("canDownload", folio.canDownload());
        bundle.putBoolean("canUpdate", folio.canUpdate());
        bundle.putBoolean("canArchive", folio.canArchive());
        bundle.putBoolean("canPurchase", folio.canPurchase());
        // The nested bundle comes from the shim matching the operation's class name, so a running
        // download also carries its PROGRESS.
        Operation<?> operation = folio.getCurrentStateChangingOperation();
        if (operation != null) {
            bundle.putBundle("currentStateChangingOperation", operationToBundle(operation));
        }
        return bundle;
    }

    @Override
    public Bundle action(String uid, String action, Bundle parameters) {
        Folio folio = getObject(uid);
        // Only folios this shim has handed out can be acted on, and a folio that refuses a new
        // state-changing operation is rejected before any operation is created.
        if (folio == null || action == null || !folio.isNewStateChangingOperationAllowed()) {
            return failure();
        }
        Operation<?> operation;
        if (action.equals("download")) {
            operation = _operationFactory.createFolioDownload(folio);
        } else if (action.equals("update")) {
            operation = _operationFactory.createFolioUpdate(folio);
        } else if (action.equals("archive")) {
            operation = _operationFactory.createFolioArchive(folio);
        } else if (action.equals("registerReceipt")) {
            // RECEIPT is required; SIGNATURE may be null and is passed on as it is.
            if (parameters == null || parameters.getString("RECEIPT") == null) {
                return failure();
            }
            try {
                operation = _operationFactory.createRegisterReceipt(folio,
                        new Receipt(parameters.getString("RECEIPT"), parameters.getString("SIGNATURE")));
            } catch (JSONException e) {
                return failure(e);
            }
        } else {
            return failure();
        }
        try {
            // DoubleStartException means the operation was already started, and the client gets
            // SUCCESS=false with that error.
            operation.start(_executor);
        } catch (Operation.DoubleStartException e) {
            return failure(e);
        }
        Bundle answer = success();
        // The operation bundle carries an ID that the client can bind to for state and progress
        // changes.
        answer.putBundle("OPERATION", operationToBundle(operation));
        return answer;
    }

    @Override
    protected void startObserving(final String uid, Folio folio) {
        Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes) {
                // Each change in a dispatched list becomes a separate onPropertyChange call to
                // every listener of this uid.
                for (PropertyChange<Folio> change : changes) {
                    Bundle bundle = new Bundle();
                    BundleUtils.propertyChangeToBundle(change, bundle, _binder);
                    notifyListeners(uid, bundle);
                }
            }
        };
        // Kept here: signals hold their handlers weakly.
        synchronized (this) {
            _handlers.put(uid, handler);
        }
        folio.getChangedSignal().add(handler);
    }

    @Override
    protected void stopObserving(String uid, Folio folio) {
        Signal.Handler<List<PropertyChange<Folio>>> handler;
        synchronized (this) {
            // The handler is removed under the lock and the signal is called outside it; a uid
            // with no stored handler is ignored.
            handler = _handlers.remove(uid);
        }
        if (handler != null) {
            folio.getChangedSignal().remove(handler);
        }
    }
}
