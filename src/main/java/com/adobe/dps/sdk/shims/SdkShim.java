package com.adobe.dps.sdk.shims;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.sdk.IBindingListener;
import com.adobe.dps.sdk.ViewerSdkService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one kind of viewer object to SDK clients. Each object handed out gets an IPC id (uid)
 * through the binder; clients bind listeners to that uid and run actions on it.
 *
 * Every answer is a Bundle with SUCCESS; a shim answers SUCCESS=false to what it does not support.
 */
public abstract class SdkShim<T> {
    public static final String SUCCESS = "SUCCESS";
    public static final String ID = "ID";
    public static final String TYPE = "TYPE";
    public static final String RESULTS = "RESULTS";
    public static final String ERROR = "ERROR";

    protected final ViewerSdkService.SdkBinder _binder;

    private final Map<String, T> _objects = new HashMap<String, T>();
    private final Map<T, String> _uids = new IdentityHashMap<T, String>();
    private final Map<String, List<IBindingListener>> _listeners = new HashMap<String, List<IBindingListener>>();

    protected SdkShim(ViewerSdkService.SdkBinder binder) {
        _binder = binder;
    }

    /**
     * The object's fields, with its IPC id (ID) and shim name (TYPE).
     */
    public abstract Bundle objectToBundle(T object);

    public Bundle query(Bundle parameters) {
        return failure();
    }

    public Bundle action(String uid, String action, Bundle parameters) {
        return failure();
    }

    /**
     * Adds a listener for the property changes of the object uid and answers the object.
     */
    public Bundle bind(String uid, IBindingListener listener) {
        T object = getObject(uid);
        if (object == null || listener == null) {
            return failure();
        }
        boolean first;
        synchronized (this) {
            List<IBindingListener> listeners = _listeners.get(uid);
            first = listeners == null;
            if (first) {
                listeners = new ArrayList<IBindingListener>();
                _listeners.put(uid, listeners);
            }
            if (indexOf(listeners, listener) < 0) {
                listeners.add(listener);
            }
        }
        if (first) {
            startObserving(uid, object);
        }
        Bundle answer = success();
        answer.putBundle("OBJECT", objectToBundle(object));
        return answer;
    }

    public Bundle unbind(String uid, IBindingListener listener) {
        T object = getObject(uid);
        boolean removed = false;
        boolean last = false;
        synchronized (this) {
            List<IBindingListener> listeners = _listeners.get(uid);
            if (listeners != null && listener != null) {
                int index = indexOf(listeners, listener);
                if (index >= 0) {
                    listeners.remove(index);
                    removed = true;
                }
                if (listeners.isEmpty()) {
                    _listeners.remove(uid);
                    last = true;
                }
            }
        }
        if (last && object != null) {
            stopObserving(uid, object);
        }
        Bundle answer = new Bundle();
        answer.putBoolean(SUCCESS, removed);
        return answer;
    }

    /**
     * Called when the first listener binds to uid: start following the object's changes.
     */
    protected void startObserving(String uid, T object) {
    }

    /**
     * Called when the last listener of uid unbinds.
     */
    protected void stopObserving(String uid, T object) {
    }

    /**
     * Sends a property change to every listener bound to uid; listeners whose process is gone
     * are dropped.
     */
    protected void notifyListeners(String uid, Bundle change) {
        List<IBindingListener> listeners;
        synchronized (this) {
            List<IBindingListener> bound = _listeners.get(uid);
            listeners = bound == null ? new ArrayList<IBindingListener>() : new ArrayList<IBindingListener>(bound);
        }
        for (IBindingListener listener : listeners) {
            try {
                listener.onPropertyChange(uid, change);
            } catch (RemoteException e) {
                DpsLog.w(DpsLogCategory.SDK, e, "Dropping a listener of %s", uid);
                unbind(uid, listener);
            }
        }
    }

    /**
     * The IPC id of the object, made on first use.
     */
    protected String getIpcId(T object) {
        synchronized (this) {
            String uid = _uids.get(object);
            if (uid == null) {
                uid = _binder.getIpcId(this);
                registerObject(uid, object);
            }
            return uid;
        }
    }

    protected synchronized void registerObject(String uid, T object) {
        _objects.put(uid, object);
        _uids.put(object, uid);
    }

    protected synchronized T getObject(String uid) {
        return uid == null ? null : _objects.get(uid);
    }

    /**
     * Runs the query the parameters describe (LIMIT, OFFSET, ORDER_BY, WHERE) on the table.
     */
    protected <O, ID> List<O> runQuery(Dao<O, ID> dao, Bundle parameters) throws SQLException {
        return _binder.createQueryBuilder(dao, parameters == null ? new Bundle() : parameters).query();
    }

    /**
     * SUCCESS=true with each object's bundle under RESULTS.
     */
    protected Bundle results(List<? extends T> objects) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        for (T object : objects) {
            bundles.add(objectToBundle(object));
        }
        Bundle answer = success();
        answer.putParcelableArrayList(RESULTS, bundles);
        return answer;
    }

    /**
     * SUCCESS=false with the failure under ERROR.
     */
    protected Bundle failure(Throwable throwable) {
        DpsLog.w(DpsLogCategory.SDK, throwable, "SDK request failed");
        Bundle answer = failure();
        answer.putBundle(ERROR, new ThrowableShim().objectToBundle(throwable));
        return answer;
    }

    /**
     * The bundle of an operation, made by the shim named after its class (OperationShim for the
     * others).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Bundle operationToBundle(Object operation) {
        SdkShim shim = _binder.getShim(operation.getClass().getSimpleName());
        if (shim == null) {
            shim = _binder.getShim(OperationShim.getName());
        }
        return shim.objectToBundle(operation);
    }

    public static Bundle success() {
        Bundle answer = new Bundle();
        answer.putBoolean(SUCCESS, true);
        return answer;
    }

    public static Bundle failure() {
        Bundle answer = new Bundle();
        answer.putBoolean(SUCCESS, false);
        return answer;
    }

    private static int indexOf(List<IBindingListener> listeners, IBindingListener listener) {
        IBinder binder = listener.asBinder();
        for (int i = 0; i < listeners.size(); i++) {
            IBindingListener l = listeners.get(i);
            if (l == listener || (binder != null && binder.equals(l.asBinder()))) {
                return i;
            }
        }
        return -1;
    }
}
