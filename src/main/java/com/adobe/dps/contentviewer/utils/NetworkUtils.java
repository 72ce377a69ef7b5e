/*
 * Tracks the device's active network and announces changes through a signal. Monitoring is
 * reference counted. monitorNetworkState registers a connectivity broadcast receiver on the first
 * call and reads the current state. stopMonitoringNetworkState unregisters the receiver when the
 * count drops from one. Lifecycle callbacks registered at construction pair these two calls with
 * each activity's resume and pause. Every broadcast or manual refresh goes through
 * updateNetworkInfo, which compares the new info with the cached one field by field and dispatches
 * the signal only when something differs. isOnline and getNetworkInfo read the cached state under
 * the same lock.
 */
package com.adobe.dps.contentviewer.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils {

    private ConnectivityManager _connectivityManager;
    /**
     * Cached connection flag; false until the first update.
     */
    private boolean _isConnected = false;
    private NetworkInfo _networkInfo = null;
    /**
     * Number of outstanding monitor calls; the receiver is registered only while this is above
     * zero.
     */
    private int _monitorCount = 0;
    private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-queries the active network instead of reading the broadcast extras, so the value
            // reflects the system's view at delivery time.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            updateNetworkInfo(networkInfo);
        }
    };
    /**
     * Read at field initialisation, so the application context must exist before this singleton is
     * built.
     */
    Context _context = MainApplication.getAppContext();
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    // Monitor the network only while an activity is in the foreground
    Application.ActivityLifecycleCallbacks _activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // When one activity resumes before another pauses, the count goes to 2 and back to 1,
            // so the receiver stays registered across the switch.
            monitorNetworkState();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            stopMonitoringNetworkState();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Inject
    public NetworkUtils(SignalFactory signalFactory, ConnectivityManager connectivityManager, Application app) {
        // From here on, the application invokes these callbacks for every activity, which ties
        // monitoring to the foreground.
        app.registerActivityLifecycleCallbacks(_activityLifecycleCallbacks);

        _connectivityManager = connectivityManager;
        _networkChangedSignal = signalFactory.createSignal();
    }

    public synchronized void monitorNetworkState() {
        // On the first monitor call, register the receiver and refresh at once, so the cached
        // state is current without waiting for a broadcast.
        if (_monitorCount == 0) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            _context.registerReceiver(_connectivityReceiver, filter);
            updateNetworkInfo();
        }
        ++_monitorCount;
    }

    public synchronized void stopMonitoringNetworkState() {
        // Unregister only on the transition from one to zero.
        if (_monitorCount == 1) {
            _context.unregisterReceiver(_connectivityReceiver);
        }
        // Extra stop calls leave the count at zero instead of making it negative, so the next
        // monitor call still registers the receiver.
        if (_monitorCount > 0) {
            --_monitorCount;
        }
    }

    /**
     * Not synchronized itself; the lock is taken by the overload it calls.
     */
    public void updateNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        updateNetworkInfo(networkInfo);
    }

    synchronized void updateNetworkInfo(NetworkInfo networkInfo) {
        // Injected at construction, or obtained here if missing; the log below and
        // isNetworkMetered use it for the metered query.
        if (_connectivityManager == null) {
            _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        boolean changed = false;
        // Info that differs in any compared field replaces the cache and recomputes the flag; for
        // example, going from a Wi-Fi info to null sets _isConnected to false and fires the
        // signal.
        if (!areNetworkInfosEqual(_networkInfo, networkInfo)) {
            changed = true;
            _networkInfo = networkInfo;
            _isConnected = (_networkInfo != null && _networkInfo.isConnected());
        } else if (_networkInfo != null) {
            if (_networkInfo.isConnected() != _isConnected) {
                changed = true;
                _isConnected = _networkInfo.isConnected();
            }
        }
        if (changed) {
            if (_networkInfo != null) {
                // Logs every compared field plus a metered check made through the connectivity
                // manager.
                DpsLog.d(DpsLogCategory.UTILS, "Network: %s", MoreObjects.toStringHelper(_networkInfo)
                                .add("type", _networkInfo.getTypeName())
                                .add("subtype", _networkInfo.getSubtypeName())
                                .add("extra", _networkInfo.getExtraInfo())
                                .add("state", _networkInfo.getState())
                                .add("detailedState", _networkInfo.getDetailedState())
                                .add("isAvailable", _networkInfo.isAvailable())
                                .add("isFailover", _networkInfo.isFailover())
                                .add("isRoaming", _networkInfo.isRoaming())
                                .add("reason", _networkInfo.getReason())
                                .add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
                                .toString()
                );
            } else {
                DpsLog.d(DpsLogCategory.UTILS, "Network: none");
            }
            // Dispatched while this object's lock is held; listeners receive null when there is no
            // active network.
            _networkChangedSignal.dispatch(_networkInfo);
        }
    }

    public synchronized boolean isOnline() {
        return _isConnected;
    }

    public synchronized NetworkInfo getNetworkInfo() {
        return _networkInfo;
    }

    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }

    public boolean isNetworkMetered() {
        // Asks the manager directly instead of using the cached info; it reads the manager field
        // set at construction or filled in by updateNetworkInfo.
        return ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager);
    }

    boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b) {
        // The same reference, including both being null, counts as equal; if exactly one is null,
        // they are different.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        } else {
            // Objects.equal boxes the primitives and tolerates null extra info and reason strings;
            // isConnected is not compared here, so a connection change with the same state fields
            // is caught separately by the caller.
            return Objects.equal(a.getType(), b.getType())
                    && Objects.equal(a.getSubtype(), b.getSubtype())
                    && Objects.equal(a.getState(), b.getState())
                    && Objects.equal(a.getDetailedState(), b.getDetailedState())
                    && Objects.equal(a.isAvailable(), b.isAvailable())
                    && Objects.equal(a.isFailover(), b.isFailover())
                    && Objects.equal(a.isRoaming(), b.isRoaming())
                    && Objects.equal(a.getExtraInfo(), b.getExtraInfo())
                    && Objects.equal(a.getReason(), b.getReason());
        }
    }
}
