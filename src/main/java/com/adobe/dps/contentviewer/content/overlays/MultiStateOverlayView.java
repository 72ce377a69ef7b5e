/*
 * Builds one child StateView per model state through the overlay factory, stacks them all hidden
 * in the frame and registers each as a lifecycle child. showState makes exactly one visible and
 * writes its index to the data store. Binding actions are handed to the ui thread and mapped onto
 * showState or the slideshow. A slideshow is a PlaySlideshowTask posted again and again on the ui
 * thread; it is held in _slideshow while it runs and cleared when it finishes or is stopped. Auto
 * start plays it, and unfocus and exit-far stop it.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dps.contentviewer.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.MultiStateOverlay;
import com.adobe.dps.contentviewer.foliomodel.OnEventOverlayBinding;
import com.adobe.dps.contentviewer.foliomodel.OverlayAction;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one state of a multi-state overlay at a time. Actions go to a state, to the next or the
 * previous one (wrapping around), or play and pause the slideshow, which shows each state for the
 * overlay's interval and stops on the last state after loopCount passes (never, when negative).
 * The state shown is kept in the data store, so a view built again shows it too.
 */
public class MultiStateOverlayView extends FrameOverlayView<MultiStateOverlay> implements IOverlayActionTarget {

    /** Used when the overlay gives no positive slideshow interval. */
    static final int DEFAULT_SLIDESHOW_INTERVAL_MS = 1000;

    private final IOverlayDataStore _dataStore;
    private final ThreadUtils _threadUtils;
    private final PlaySlideshowTaskFactory _slideshowTaskFactory;
    private final List<StateView> _stateViews = new ArrayList<StateView>();
    /**
     * -1 only while no state has been shown; the constructor sets it whenever there is at least
     * one state.
     */
    private int _currentState = -1;
    /**
     * Non-null while a slideshow runs; isSlideshowPlaying and TOGGLE both check it.
     */
    private PlaySlideshowTask _slideshow = null;

    public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
            OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory slideshowTaskFactory,
            SignalFactory signalFactory, ThreadUtils threadUtils, OverlayBindingActionService bindingService) {
        super(context, article, overlay, new OverlayTracker(overlay, article, OverlayType.MULTI_STATE));
        _dataStore = dataStore;
        _threadUtils = threadUtils;
        _slideshowTaskFactory = slideshowTaskFactory;
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay,
                ForwardingOverlayLifecycleDelegate.AUTO_START_EXECUTOR, activityLifecycleService, signalFactory) {
            @Override
            public void onAutoStart() {
                // Auto start comes through the delegate's executor, so play is posted to the ui
                // thread and counted as auto-started.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play(null, true);
                    }
                });
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Leaving focus or going out of range ends any slideshow, and its delegate hears
                // cancel.
                stopSlideshowOnUiThread();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                stopSlideshowOnUiThread();
            }
        };

        Rect bounds = orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
        // States get the overlay's size in the current orientation, or null when that orientation
        // has no bounds.
        Dimension size = bounds == null ? null : new Dimension(bounds.width(), bounds.height());
        for (MultiStateOverlay.State state : overlay.states) {
            StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
            stateView.setModelSize(size);
            // All states start hidden; showState below makes one of them visible.
            stateView.setVisibility(View.INVISIBLE);
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            _stateViews.add(stateView);
            // As a lifecycle child, each state receives the overlay's transitions and lowers the
            // overlay's readiness until it is ready itself.
            _lifecycleDelegate.addChild(stateView);
        }
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        Object stored = dataStore.getOverlayData(overlay.id);
        // A stored Integer from an earlier view wins over the model's initial index; either one is
        // clamped by showState.
        showState(stored instanceof Integer ? (Integer) stored : overlay.initialStateIndex);
    }

    /**
     * @return the index of the state shown, -1 when the overlay has no state
     */
    public int getCurrentStateIndex() {
        return _currentState;
    }

    public boolean isSlideshowPlaying() {
        return _slideshow != null;
    }

    int getStateCount() {
        return _stateViews.size();
    }

    /**
     * Shows the state at index (clamped to the states there are) and remembers it.
     */
    void showState(int index) {
        if (_stateViews.isEmpty()) {
            return;
        }
        // With 3 states, 7 becomes 2 and -1 becomes 0.
        index = Math.max(0, Math.min(_stateViews.size() - 1, index));
        // Showing the state that is already shown changes nothing and writes nothing to the store.
        if (index != _currentState) {
            if (_currentState >= 0) {
                _stateViews.get(_currentState).setVisibility(View.INVISIBLE);
            }
            _currentState = index;
            _stateViews.get(index).setVisibility(View.VISIBLE);
            _dataStore.setOverlayData(_overlay.id, index);
            DpsLog.d(DpsLogCategory.OVERLAYS, "Multi-state %s shows state %s", _overlay.id, _overlay.states.get(index).id);
        }
    }

    private int indexOfState(String stateId) {
        for (int i = 0; i < _overlay.states.size(); i++) {
            if (_overlay.states.get(i).id.equals(stateId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An action counts as a manual start of the overlay only while the overlay is in
                // view.
                if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    _lifecycleDelegate.manuallyStart();
                }
                executeActionOnUiThread(action, delegate);
            }
        });
    }

    private void executeActionOnUiThread(OverlayAction action, ExecutionDelegate delegate) {
        int count = _stateViews.size();
        // With no states, every action is cancelled.
        if (count == 0) {
            delegate.cancel();
            return;
        }
        switch (action.type) {
            case NEXT_STATE:
                // With 4 states, next from 3 is 0, and previous from 0 is (0 - 1 + 4) % 4 = 3.
                showState((_currentState + 1) % count);
                delegate.done();
                break;
            case PREVIOUS_STATE:
                showState((_currentState - 1 + count) % count);
                delegate.done();
                break;
            case GO_TO_STATE:
                int index = indexOfState(action.stateId);
                // An unknown state id cancels the action and leaves the current state as it was.
                if (index < 0) {
                    DpsLog.w(DpsLogCategory.OVERLAYS, "Multi-state %s has no state %s", _overlay.id, action.stateId);
                    delegate.cancel();
                } else {
                    showState(index);
                    delegate.done();
                }
                break;
            case PLAY:
                // The delegate is told later by the slideshow, or at once if a slideshow already
                // runs.
                play(delegate, false);
                break;
            case PAUSE:
                stopSlideshow();
                delegate.done();
                break;
            case TOGGLE:
                // Toggle pauses a running slideshow and otherwise starts one.
                if (_slideshow != null) {
                    stopSlideshow();
                    delegate.done();
                } else {
                    play(delegate, false);
                }
                break;
            default:
                // Any other action type is cancelled.
                delegate.cancel();
                break;
        }
    }

    /**
     * Starts the slideshow (ui thread); a playing one goes on and the new delegate is told at
     * once. The delegate hears done when the slideshow ends, cancel when it is stopped.
     */
    void play(ExecutionDelegate delegate, boolean autoStarted) {
        if (_slideshow != null) {
            if (delegate != null) {
                delegate.done();
            }
            return;
        }
        _tracker.trackStart(autoStarted);
        // An interval of 0 or less falls back to 1000 ms. The task is stored before start, so a
        // task that finishes at once can clear the field again.
        _slideshow = _slideshowTaskFactory.createTask(this, _overlay.slideshowIntervalMs > 0 ? _overlay.slideshowIntervalMs : DEFAULT_SLIDESHOW_INTERVAL_MS,
                _overlay.loopCount, delegate, _threadUtils);
        _slideshow.start();
    }

    private void stopSlideshowOnUiThread() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopSlideshow();
            }
        });
    }

    void stopSlideshow() {
        // The field is cleared before cancel, so the task's own finish callback finds no match,
        // and a second stop finds nothing to cancel.
        PlaySlideshowTask slideshow = _slideshow;
        _slideshow = null;
        if (slideshow != null) {
            slideshow.cancel();
        }
    }

    void onSlideshowFinished(PlaySlideshowTask task) {
        // Only the current task clears the field, so a late finish of an older task cannot drop a
        // newer slideshow.
        if (_slideshow == task) {
            _slideshow = null;
        }
    }

    /**
     * Builds the slideshow tasks; a view is given its own factory.
     */
    public static class PlaySlideshowTaskFactory {
        public PlaySlideshowTask createTask(MultiStateOverlayView view, int intervalMs, int loopCount, ExecutionDelegate delegate, ThreadUtils threadUtils) {
            // Passes the view, interval, loop count and delegate straight to a new task.
            return new PlaySlideshowTask(view, intervalMs, loopCount, delegate, threadUtils);
        }
    }

    /**
     * Advances the view's state every interval on the ui thread. A pass ends when the last state
     * is left; after loopCount passes the slideshow stays on the last state.
     */
    public static class PlaySlideshowTask implements Runnable {
        private final MultiStateOverlayView _view;
        private final int _intervalMs;
        private final ThreadUtils _threadUtils;
        private final ExecutionDelegate _delegate;
        /**
         * Counts down once per completed pass; a negative value never reaches 0, so the slideshow
         * runs until it is stopped.
         */
        private int _passesLeft;
        /**
         * Set once by finish; after that, run does nothing and the delegate is not told again.
         */
        private boolean _finished = false;

        PlaySlideshowTask(MultiStateOverlayView view, int intervalMs, int loopCount, ExecutionDelegate delegate, ThreadUtils threadUtils) {
            _view = view;
            _intervalMs = intervalMs;
            _passesLeft = loopCount;
            _delegate = delegate;
            _threadUtils = threadUtils;
        }

        void start() {
            // A loop count of 0, or fewer than two states, finishes at once with done and leaves
            // the shown state as it is.
            if (_passesLeft == 0 || _view.getStateCount() < 2) {
                finish(false);
            } else {
                _threadUtils.postOnUiThread(this, _intervalMs, true);
            }
        }

        @Override
        public void run() {
            // A run that fires after finish or cancel stops here.
            if (_finished) {
                return;
            }
            int count = _view.getStateCount();
            int next = (_view.getCurrentStateIndex() + 1) % count;
            // With 3 states, loopCount 2 and state 0 shown, the steps show 1, 2 (one pass left),
            // 0, 1, 2 (none left), ending on state 2.
            _view.showState(next);
            // Reaching the last state completes a pass; a negative count never runs out.
            if (next == count - 1 && _passesLeft > 0 && --_passesLeft == 0) {
                finish(false);
            } else {
                _threadUtils.postOnUiThread(this, _intervalMs, true);
            }
        }

        void cancel() {
            // The pending step is removed, then the delegate hears cancel unless the task has
            // already finished.
            _threadUtils.removeUiThreadRunnable(this);
            finish(true);
        }

        private void finish(boolean canceled) {
            if (!_finished) {
                _finished = true;
                _view.onSlideshowFinished(this);
                if (_delegate != null) {
                    if (canceled) {
                        _delegate.cancel();
                    } else {
                        _delegate.done();
                    }
                }
            }
        }
    }
}
