/*
 * Records a content's lifecycle state and focus; each transition here only sets the state, so
 * subclasses override them to load or unload and call super. Ready state changes dispatch the
 * content to ready-to-display handlers. Visibility blockers form a set: the first blocker added
 * hides the view and removing the last one shows it, with the changing-visibility signal fired
 * before the view changes.
 */
package com.adobe.dps.contentviewer.content.delegates;

import android.view.View;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Default lifecycle of a content: it records the lifecycle state and focus, keeps the set of
 * visibility blockers (the content's view is visible only while the set is empty) and dispatches
 * its ready state changes. Subclasses load and unload on the transitions.
 */
public class ContentLifecycleDelegate implements IContentLifecycle {

    protected final IContent _content;
    /**
     * Volatile, so a state written on one thread is read on another without locking; it starts
     * OUTSIDE.
     */
    protected volatile LifecycleState _state = LifecycleState.OUTSIDE;
    protected volatile boolean _isFocused = false;
    /**
     * Accessed in this class only while synchronized on the set itself.
     */
    protected final Set<Object> _visibilityBlockers = new HashSet<Object>();

    private volatile ReadyState _readyState = ReadyState.NONE;
    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;

    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        _content = content;
        _readyToDisplaySignal = signalFactory.createSignal();
        _changingVisibilitySignal = signalFactory.createSignal();
    }

    @Override
    public void onInView() {
        _state = LifecycleState.IN_VIEW;
    }

    @Override
    public void onNear(int pageNumber, WindowLocation locationInWindow) {
        _state = LifecycleState.NEAR;
    }

    @Override
    public void onFar(int pageNumber, WindowLocation locationInWindow) {
        _state = LifecycleState.FAR;
    }

    @Override
    public void onOutside() {
        _state = LifecycleState.OUTSIDE;
    }

    @Override
    public void onExitFar() {
        // Leaving the far window lands in the same OUTSIDE state as onOutside; subclasses tell
        // them apart only by which method ran.
        _state = LifecycleState.OUTSIDE;
    }

    @Override
    public void onFocus() {
        _isFocused = true;
    }

    @Override
    public void onUnfocus() {
        _isFocused = false;
    }

    @Override
    public LifecycleState getLifecycleState() {
        return _state;
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    /**
     * Handlers hear only real changes.
     */
    public void setReadyState(ReadyState readyState) {
        if (readyState != _readyState) {
            _readyState = readyState;
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "%s ready state %s", _content.getClass().getSimpleName(), readyState);
            // The signal carries the content, not the state; handlers read it back through
            // getReadyState.
            _readyToDisplaySignal.dispatch(_content);
        }
    }

    @Override
    public boolean addVisibilityBlocker(Object blocker) {
        boolean hidden;
        synchronized (_visibilityBlockers) {
            // Only the first blocker into an empty set hides the view. Example: adding A then B
            // returns true then false; adding A again while it is in the set returns false.
            hidden = _visibilityBlockers.isEmpty() && _visibilityBlockers.add(blocker);
            if (!hidden) {
                _visibilityBlockers.add(blocker);
            }
        }
        // The view is changed after the lock is released, so signal handlers never run while
        // holding the set's monitor.
        if (hidden) {
            applyVisibility(View.INVISIBLE);
        }
        return hidden;
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean shown;
        synchronized (_visibilityBlockers) {
            // Only the removal that empties the set shows the view. Example: with A and B
            // blocking, removing B returns false and removing A returns true; removing an absent
            // blocker returns false.
            shown = _visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty();
        }
        if (shown) {
            applyVisibility(View.VISIBLE);
        }
        return shown;
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyToDisplaySignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyToDisplaySignal.remove(handler);
    }

    @Override
    public Signal<Integer> getChangingVisibilitySignal() {
        return _changingVisibilitySignal;
    }

    /**
     * Listeners hear the visibility before the view takes it; the view is changed on the thread
     * that owns it.
     */
    private void applyVisibility(final int visibility) {
        // The signal fires on the calling thread before the view changes, even when that change is
        // posted.
        _changingVisibilitySignal.dispatch(visibility);
        final View view = _content.getView();
        if (view != null) {
            // Off the main thread the change is posted to the view, so it happens later on the ui
            // thread.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                view.setVisibility(visibility);
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(visibility);
                    }
                });
            }
        }
    }
}
