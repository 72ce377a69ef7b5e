package com.adobe.dps.contentviewer.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.SharedPreferencesFactory;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The class manages application opening and closing.
 * An application is assumed to be open when the first activity is started.
 * An application is assumed to be closed when the last started activity
 * is stopped (configuration changes excluded).
 */
@Singleton
public class AnalyticsAppStartCloseMonitor {

    private Signal.Handler<TrackEvent> _handler = null;

    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    /**
     * Constructor made public for Injection purpose
     */
    @Inject
    public AnalyticsAppStartCloseMonitor() {
    }

    private List<String> _startedActivities;
    private boolean _shouldDispatchStartupEvent;
    /**
     * Only the first call takes effect. Later calls keep the first handler and do not reset the
     * started list or the startup flag. Until this runs, both monitor methods do nothing.
     */
    public void initWithHandler(Signal.Handler<TrackEvent> handler) {
        if (_handler == null) {
            _handler = handler;
            _startedActivities = new LinkedList<>();
            _shouldDispatchStartupEvent = true;
        }
    }

    /**
     * Records the activity. On the first start since initialization or since the last close, it
     * dispatches APP_START, and also APP_INSTALL when no installed flag is stored yet.
     */
    public void monitorActivityStarted(TrackEvent event) {
        if (_handler != null) {
            // Keep track of the started activities, so the application close can be detected
            // once the last one is stopped.
            _startedActivities.add(event.activityClassName);

            if (_shouldDispatchStartupEvent) {
                event.activity.getCacheDir();
                TrackEvent duplicateEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_START);

                _handler.onDispatch(duplicateEvent);

                // Fresh installs are tracked on the first application startup.
                boolean isFreshInstall = isFreshInstall();
                if (isFreshInstall) {
                    TrackEvent installEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_INSTALL);
                    _handler.onDispatch(installEvent);
                    // The flag is written only after APP_INSTALL is dispatched. Once it is stored,
                    // later startups no longer report an install.
                    persistInstalledFlag();
                }
                // Cleared so that further activity starts in the same session send no APP_START
                // until a close re-arms it.
                _shouldDispatchStartupEvent = false;
            }
        }
    }

    /**
     * Returns the live list held by the monitor, which is null before initWithHandler.
     */
    public List<String> getStartedActivitiesList() {
        return _startedActivities;
    }

    /**
     * We shall follow a very strict installation definition: an app is considered installed
     * if it is the app's first start
     * @return true if the installed flag has not been persisted yet
     */
    private boolean isFreshInstall() {
        return !_sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE).getBoolean("appInstalled", false);
    }

    private void persistInstalledFlag() {
        SharedPreferences sp = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("appInstalled", true);
        // apply() writes asynchronously, but the in-memory preferences already hold the flag for
        // the next isFreshInstall check.
        editor.apply();
    }

    public void monitorActivityStopped(TrackEvent event) {
        if (_handler!=null) {
            // Only activities recorded at start are counted, and a stop for an unrecorded name is
            // ignored. remove() drops one occurrence, so two started instances of one class need
            // two stops.
            if (_startedActivities.remove(event.activityClassName)) {
                // A stop caused by a configuration change still removes the activity from the
                // list, but it never closes the application.
                if (!event.isChangingConfigurations) {
                    if (_startedActivities.size() == 0) {
                        // The last started activity was stopped: the application is closed.
                        TrackEvent duplicateEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_CLOSE);
                        _handler.onDispatch(duplicateEvent);
                        // Re-armed so that the next activity start is reported as a new APP_START.
                        _shouldDispatchStartupEvent = true;
                    }
                }
            }
        }
    }
}
