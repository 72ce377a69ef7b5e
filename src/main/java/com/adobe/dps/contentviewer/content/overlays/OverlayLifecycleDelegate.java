/*
 * Extends the content lifecycle delegate for overlays with optional auto-start and registration
 * with the binding action service. Lifecycle callbacks register the overlay on in-view, near and
 * far, and unregister it on exit-far. They request auto-start on in-view, focus and blocker
 * removal. A DelayedStarter, run inline or on the executor, calls onAutoStart once its delay
 * passes if the overlay is still in view and focused. Near, far, exit-far, manual start and a
 * paused FolioActivity cancel a pending start, while unfocus clears the starter outright so the
 * next focus can start again.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.app.Activity;

import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * Overrides ContentLifecycleDelegate to perform auto-play if so requested.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
    /**
     * Holds the single auto-start attempt. While it is non-null, autoStart does nothing, so at
     * most one start is pending or done until it is cleared.
     */
    private DelayedStarter _starter;

    private OverlayBindingActionService _bindingService;
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    private final ActivityLifecycleService _activityLifecycleService;
    private final Signal.Handler<Activity> _activityPausedHandler;

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);

        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;

        // The paused-signal handler exists only when a lifecycle service is given, and onExitFar
        // removes it. Otherwise both final fields are null, so the removal check can test the
        // service alone.
        if (activityLifecycleService != null)
        {
            _activityLifecycleService = activityLifecycleService;
            _activityPausedHandler = new Signal.Handler<Activity>() {
                @Override
                public void onDispatch(Activity activity) {
                    // As soon as we go into the background, stop auto-start.
                    if (activity instanceof FolioActivity)
                    {
                        cancelAutoStart();
                    }
                }
            };
            activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
        else
        {
            _activityLifecycleService = null;
            _activityPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
    {
        // This form disables auto-start and passes no executor or lifecycle service, so autoStart
        // never schedules anything.
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView()
    {
        // Registration comes before the parent call, and auto-start after it, so canAutoStart sees
        // whatever state the parent has just set.
        registerWithBindingService();

        super.onInView();

        autoStart();
    }

    /**
     * Runs inside the starter's monitor, on the executor thread when one was supplied, otherwise
     * on the thread that called autoStart. A concurrent cancel therefore waits until this returns.
     */
    public void onAutoStart()
    {
        // Override to handle auto-start.
    }

    /**
     * Called to cancel auto-start if the overlay is started manually.
     */
    public void manuallyStart()
    {
        // Outside IN_VIEW only an error is logged, and a pending start is left alone.
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        }
        else
        {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int direction, WindowLocation location)
    {
        registerWithBindingService();

        super.onNear(direction, location);
        cancelAutoStart();
    }

    @Override
    public void onFar(int direction, WindowLocation location)
    {
        registerWithBindingService();

        super.onFar(direction, location);
        cancelAutoStart();
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();
        cancelAutoStart();

        unregisterWithBindingService();

        if (_activityLifecycleService != null)
        {
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        }
    }

    @Override
    public void onFocus()
    {
        super.onFocus();
        autoStart();
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object subscriptionKey)
    {
        boolean result = super.removeVisibilityBlocker(subscriptionKey);

        autoStart();

        return result;
    }

    protected boolean canAutoStart()
    {
        // All three conditions must hold: IN_VIEW, focused and no visibility blockers. Being
        // protected, it can be overridden by subclasses.
        return (_state == IContentLifecycle.LifecycleState.IN_VIEW) && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart()
    {
        if (_autoStart && (_starter == null))
        {
            if (canAutoStart())
            {
                // A zero or negative delay starts at once: on the executor if one exists, else
                // synchronously, so onAutoStart has run before autoStart returns. A positive delay
                // always goes through the executor, where the starter waits.
                if (_autoStartDelay <= 0)
                {
                    _starter = new DelayedStarter(0);

                    if (_executor != null)
                    {
                        _executor.execute(_starter);
                    }
                    else
                    {
                        _starter.run();
                    }
                }
                else
                {
                    _starter = new DelayedStarter(_autoStartDelay);

                    _executor.execute(_starter);
                }
            }
        }
    }

    /**
     * Drops the starter even if it has already started, which re-arms auto-start for the next
     * focus. cancelAutoStart, by contrast, keeps a starter that has already fired.
     */
    protected void resetAutoStart()
    {
        if (_starter != null)
        {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart()
    {
        // The starter is cleared only when cancel reports it had not started. Once onAutoStart has
        // run, _starter stays set and blocks further auto-starts until resetAutoStart.
        if ((_starter != null) && _starter.cancel())
        {
            _starter = null;
        }
    }

    private void registerWithBindingService()
    {
        if (_bindingService != null)
        {
            // The cast to IOverlayView relies on the constructors taking IOverlayView content.
            Article article = ((IOverlayView) _content).getArticle();
            Overlay overlay = ((IOverlayView) _content).getData();

            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService()
    {
        if (_bindingService != null)
        {
            Article article = ((IOverlayView) _content).getArticle();
            Overlay overlay = ((IOverlayView) _content).getData();

            _bindingService.unregisterOverlay(article, overlay);
        }
    }

    private class DelayedStarter implements Runnable
    {
        private int _delay;
        private boolean _canceled;
        private boolean _hasStarted;

        public DelayedStarter(int delay)
        {
            _canceled = false;
            _hasStarted = false;
            _delay = delay;
        }

        @Override
        public synchronized void run()
        {
            if (_delay > 0)
            {
                try
                {
                    // wait releases the monitor, so cancel can enter, set _canceled and end the
                    // wait early with notifyAll. With a 500 ms delay and a cancel after 200 ms,
                    // the wait ends at about 200 ms and onAutoStart is skipped. An interrupt or a
                    // spurious wakeup also ends the wait early and falls through to the checks
                    // below.
                    wait(_delay);
                }
                catch (InterruptedException e)
                {
                    // Ignore and fall through.
                }
            }

            // State and focus are read again after the wait; visibility blockers are not checked
            // here.
            if (!_canceled && (_state == IContentLifecycle.LifecycleState.IN_VIEW) && _isFocused)
            {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel()
        {
            _canceled = true;

            notifyAll();

            // Returns true when onAutoStart had not run; since _canceled is now set, it never
            // will.
            return !_hasStarted;
        }
    }
}
