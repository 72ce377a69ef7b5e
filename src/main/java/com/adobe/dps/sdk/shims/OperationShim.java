/*
 * Exposes background operations to SDK clients and serves as the base of the per-kind operation
 * shims, which supply a table through getDao and a progress bundle through progressToBundle. Each
 * time an operation is turned into a bundle it is remembered by its database id, so a later query
 * returns that running instance instead of a fresh row, and the client's uid keeps pointing at the
 * object whose signals fire. Actions pause, resume or cancel a registered operation and answer the
 * result together with the operation's state. The first bound listener attaches an Observer's
 * three handlers to the operation's signals, and the last unbind detaches them.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.sdk.ViewerSdkService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows an operation (download, update, archive, sign in...) to SDK clients: its state, progress
 * and failure. Bound listeners receive "state", "progress" and "removed" changes; the actions are
 * pause, resume and cancel. Kinds of operation without a shim of their own use this one.
 */
public class OperationShim<T> extends SdkShim<Operation<T>> {

    /**
     * Observers by uid, guarded by this shim's monitor like _known.
     */
    private final Map<String, Observer> _observers = new HashMap<String, Observer>();
    /** Operations handed out, by database id, so a query answers the running instance. */
    private final Map<String, Operation<T>> _known = new HashMap<String, Operation<T>>();

    public OperationShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "Operation";
    }

    /**
     * The table holding this kind of operation, or null when it is not stored (then query answers
     * SUCCESS=false).
     */
    protected Dao<? extends Operation<T>, String> getDao() throws SQLException {
        return null;
    }

    /**
     * The operation's progress, or null when it reports none.
     */
    protected Bundle progressToBundle(T progress) {
        return null;
    }

    @Override
    public Bundle objectToBundle(Operation<T> operation) {
        Bundle bundle = new Bundle();
        bundle.putString(ID, getIpcId(operation));
        // TYPE is the operation's simple class name, not this shim's name, so an operation served
        // by the generic shim still reports its own class.
        bundle.putString(TYPE, operation.getClass().getSimpleName());
        bundle.putString("OPERATION_ID", operation.getId());
        bundle.putString("STATE", operation.getState().name());
        bundle.putBoolean("IS_CANCELABLE", operation.isCancelable());
        bundle.putBoolean("IS_PAUSABLE", operation.isPausable());
        bundle.putBoolean("IS_DETERMINATE", operation.isDeterminate());
        T progress = operation.getProgress();
        // progressToBundle is called only with non-null progress, so subclasses need no null
        // check.
        Bundle progressBundle = progress == null ? null : progressToBundle(progress);
        if (progressBundle != null) {
            bundle.putBundle("PROGRESS", progressBundle);
        }
        Throwable throwable = operation.getThrowable();
        if (throwable != null) {
            // A failed operation carries its throwable under ERROR, in the same form as a failed
            // request.
            bundle.putBundle(ERROR, new ThrowableShim().objectToBundle(throwable));
        }
        // Operations without an id are not remembered, so a later query cannot match them.
        if (operation.getId() != null) {
            synchronized (this) {
                _known.put(operation.getId(), operation);
            }
        }
        return bundle;
    }

    @Override
    public Bundle query(Bundle parameters) {
        try {
            Dao<? extends Operation<T>, String> dao = getDao();
            if (dao == null) {
                return failure();
            }
            List<Operation<T>> operations = new ArrayList<Operation<T>>();
            for (Operation<T> row : runQuery(dao, parameters)) {
                Operation<T> live;
                synchronized (this) {
                    // A row whose id was handed out before is replaced by that instance; for
                    // example, a download already shown with id "x" comes back as the same object
                    // with the same uid, while unseen rows are answered as read.
                    live = row.getId() == null ? null : _known.get(row.getId());
                }
                operations.add(live != null ? live : row);
            }
            return results(operations);
        } catch (SQLException e) {
            return failure(e);
        } catch (RuntimeException e) {
            return failure(e);
        }
    }

    @Override
    public Bundle action(String uid, String action, Bundle parameters) {
        Operation<T> operation = getObject(uid);
        // Only operations already handed out, and so registered through getIpcId, can be acted on.
        if (operation == null || action == null) {
            return failure();
        }
        boolean done;
        if (action.equals("pause")) {
            done = operation.pause();
        } else if (action.equals("resume")) {
            done = operation.resume();
        } else if (action.equals("cancel")) {
            done = operation.cancel();
        } else {
            return failure();
        }
        // SUCCESS holds what pause, resume or cancel returned, and OBJECT is sent either way so
        // the client sees the resulting state.
        Bundle answer = new Bundle();
        answer.putBoolean(SUCCESS, done);
        answer.putBundle("OBJECT", objectToBundle(operation));
        return answer;
    }

    @Override
    protected void startObserving(String uid, Operation<T> operation) {
        // A new Observer for each uid; its handlers close over the uid, so their notifications go
        // to that uid's listeners.
        Observer observer = new Observer(uid);
        synchronized (this) {
            _observers.put(uid, observer);
        }
        operation.getStateChangeSignal().add(observer._stateHandler);
        operation.getProgressSignal().add(observer._progressHandler);
        operation.getRemovedSignal().add(observer._removedHandler);
    }

    @Override
    protected void stopObserving(String uid, Operation<T> operation) {
        Observer observer;
        synchronized (this) {
            observer = _observers.remove(uid);
        }
        // When nothing was stored for the uid, the signals are left as they are.
        if (observer != null) {
            operation.getStateChangeSignal().remove(observer._stateHandler);
            operation.getProgressSignal().remove(observer._progressHandler);
            operation.getRemovedSignal().remove(observer._removedHandler);
        }
    }

    /**
     * Start of every change bundle the Observer sends; each handler adds its own NEW_VALUE.
     */
    private static Bundle change(String propertyName) {
        Bundle change = new Bundle();
        change.putString("PROPERTY_NAME", propertyName);
        return change;
    }

    /**
     * The handlers of one bound operation (kept here: signals hold their handlers weakly).
     */
    private class Observer {
        private final String _uid;

        Observer(String uid) {
            _uid = uid;
        }

        final Signal.Handler<Operation<T>> _stateHandler = new Signal.Handler<Operation<T>>() {
            @Override
            public void onDispatch(Operation<T> operation) {
                // The state name goes under NEW_VALUE, plus ERROR when the operation holds a
                // throwable.
                Bundle change = change("state");
                change.putString("NEW_VALUE", operation.getState().name());
                Throwable throwable = operation.getThrowable();
                if (throwable != null) {
                    change.putBundle(ERROR, new ThrowableShim().objectToBundle(throwable));
                }
                notifyListeners(_uid, change);
            }
        };

        final Signal.Handler<Operation<T>> _progressHandler = new Signal.Handler<Operation<T>>() {
            @Override
            public void onDispatch(Operation<T> operation) {
                T progress = operation.getProgress();
                Bundle progressBundle = progress == null ? null : progressToBundle(progress);
                // When progressToBundle yields null, as the base class always does, no
                // notification is sent.
                if (progressBundle != null) {
                    Bundle change = change("progress");
                    change.putBundle("NEW_VALUE", progressBundle);
                    notifyListeners(_uid, change);
                }
            }
        };

        final Signal.Handler<Operation<T>> _removedHandler = new Signal.Handler<Operation<T>>() {
            @Override
            public void onDispatch(Operation<T> operation) {
                Bundle change = change("removed");
                // The removed change reports the state the operation was in when it was removed.
                change.putString("NEW_VALUE", operation.getState().name());
                notifyListeners(_uid, change);
            }
        };
    }
}
