/*
 * Exposes the whole library model to SDK clients as one object under the fixed uid "global",
 * registered in the constructor so that bind and action find it without a prior query. A query
 * always answers that one object under OBJECT. Actions call the model's update, signIn or signOut,
 * where a null result means another state-changing operation is running, and answer the operation
 * started. One shared handler forwards the model's property changes to the listeners of "global"
 * while at least one listener is bound.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.sdk.BundleUtils;
import com.adobe.dps.sdk.ViewerSdkService;
import com.google.common.base.Strings;

import java.util.List;

/**
 * The library as a whole, under the IPC id "global": its state (signed in, subscribed, the
 * running state-changing operation) and the global actions update, signIn (USERNAME, PASSWORD)
 * and signOut. An action answers the operation it started under OPERATION.
 */
public class GlobalActionShim extends SdkShim<LibraryModel> {
    /**
     * objectToBundle writes this id directly rather than calling getIpcId.
     */
    public static final String GLOBAL_ID = "global";

    private final LibraryModel _libraryModel;
    private final SettingsService _settingsService;

    /**
     * Held as a field so that stopObserving can remove the same instance it added.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changedHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            for (PropertyChange<LibraryModel> change : changes) {
                Bundle bundle = new Bundle();
                BundleUtils.propertyChangeToBundle(change, bundle, _binder);
                notifyListeners(GLOBAL_ID, bundle);
            }
        }
    };

    public GlobalActionShim(ViewerSdkService.SdkBinder binder, LibraryModel libraryModel, SettingsService settingsService) {
        super(binder);
        _libraryModel = libraryModel;
        _settingsService = settingsService;
        // registerObject also fills the identity map, so getIpcId(libraryModel) would answer
        // "global" as well.
        registerObject(GLOBAL_ID, libraryModel);
    }

    public static String getName() {
        return "Global";
    }

    @Override
    public Bundle objectToBundle(LibraryModel libraryModel) {
        Bundle bundle = new Bundle();
        bundle.putString(ID, GLOBAL_ID);
        bundle.putString(TYPE, getName());
        bundle.putBoolean("isSignedIn", libraryModel.isSignedIn());
        bundle.putBoolean("isCurrentlySubscribed", libraryModel.isCurrentlySubscribed());
        // Computed from the settings, not from the model.
        bundle.putBoolean("isSignInSupported", isSignInSupported());
        Operation<?> operation = libraryModel.getCurrentStateChangingOperation();
        if (operation != null) {
            bundle.putBundle("currentStateChangingOperation", operationToBundle(operation));
        }
        return bundle;
    }

    @Override
    public Bundle query(Bundle parameters) {
        Bundle answer = success();
        answer.putBundle("OBJECT", objectToBundle(_libraryModel));
        return answer;
    }

    @Override
    public Bundle action(String uid, String action, Bundle parameters) {
        if (action == null) {
            return failure();
        }
        Operation<?> operation;
        if (action.equals("update")) {
            operation = _libraryModel.update();
        } else if (action.equals("signIn")) {
            // signIn needs a parameters bundle and sign-in support; a missing USERNAME or PASSWORD
            // is passed on as null.
            if (parameters == null || !isSignInSupported()) {
                return failure();
            }
            operation = _libraryModel.signIn(parameters.getString("USERNAME"), parameters.getString("PASSWORD"));
        } else if (action.equals("signOut")) {
            operation = _libraryModel.signOut();
        } else {
            return failure();
        }
        if (operation == null) {
            // Another state-changing operation is running.
            return failure();
        }
        Bundle answer = success();
        answer.putBundle("OPERATION", operationToBundle(operation));
        return answer;
    }

    /**
     * Direct sign-in needs an integrator; an account id alone offers none (as the library menu).
     */
    private boolean isSignInSupported() {
        // Answers false only when the integrator id is null or empty and the account id is set;
        // for example, both empty gives true, and an empty IntegratorId with an AccountId gives
        // false.
        return !(Strings.isNullOrEmpty(_settingsService.getString("IntegratorId"))
                && !Strings.isNullOrEmpty(_settingsService.getString("AccountId")));
    }

    @Override
    protected void startObserving(String uid, LibraryModel libraryModel) {
        // The same handler is added on the first bind, and stopObserving removes it when the last
        // listener of "global" unbinds.
        libraryModel.getChangedSignal().add(_changedHandler);
    }

    @Override
    protected void stopObserving(String uid, LibraryModel libraryModel) {
        libraryModel.getChangedSignal().remove(_changedHandler);
    }
}
