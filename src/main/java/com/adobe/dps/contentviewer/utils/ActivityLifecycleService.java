/*
 * Turns Android activity lifecycle callbacks into signals that other components can listen to. The
 * constructor registers a private callback listener on the application and creates one signal per
 * lifecycle event. Each callback then dispatches the matching signal, either with the activity or,
 * for the create and save-state events, with an ActivityBundle that pairs the activity with its
 * Bundle. Because registration happens in the constructor, no events are reported until an
 * instance exists, which for this singleton means until something has injected it.
 */
package com.adobe.dps.contentviewer.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Android lifecycle events. After being used with injection, this class should start handling events.
 */
@Singleton
public class ActivityLifecycleService {

    /**
     * Each signal is final and set once in the constructor; the listener reads these fields when a
     * callback arrives, not when it is registered.
     */
    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    // Dispatched right after _activityResumedSignal for the same resumed Activity.
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

    @Inject
    public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
        // Registered on the application rather than on one activity, so every activity in the
        // process feeds these signals.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());
        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }

    /**
     * @return Signal dispatched after an Activity has been resumed.
     */
    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    /**
     * @return Signal dispatched after an Activity has been resumed, right after the resumed signal.
     */
    public Signal<Activity> getActivityPostResumedSignal() {
        return _activityPostResumedSignal;
    }

    /**
     * @return Signal dispatched when an Activity is paused.
     */
    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    /**
     * @return Signal dispatched when an Activity is destroyed.
     */
    public Signal<Activity> getActivityDestroyedSignal() {
        return _activityDestroyedSignal;
    }

    /**
     * Listener for any activity lifecycle event.
     */
    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // On a fresh start savedInstanceState is null, so ActivityBundle.bundle may be null
            // for listeners of the created signal.
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Both signals carry the same activity, so a listener on the later one can rely on the
            // resumed signal having already been dispatched for it.
            _activityResumedSignal.dispatch(activity);
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // The same outState reference is wrapped, not copied, so listeners see the Bundle that
            // Android passed in.
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }

    }

    /**
     *  Wraps an Activity and its associated Bundle into a signal message.
     */
    public static class ActivityBundle {
        /**
         * Public final fields set once in the constructor; the wrapper holds references only and
         * copies neither the activity nor the bundle.
         */
        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activityFor, Bundle bundle) {
            super();
            this.activity = activityFor;
            this.bundle = bundle;
        }
    }
}
