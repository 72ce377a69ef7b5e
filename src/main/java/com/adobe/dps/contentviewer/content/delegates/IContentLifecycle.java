package com.adobe.dps.contentviewer.content.delegates;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.signal.Signal;

/**
 * The lifecycle the folio view drives each piece of content through. A content moves between
 * OUTSIDE, FAR, NEAR and IN_VIEW as the reader approaches it, and reports how much of it is ready
 * to be shown.
 */
public interface IContentLifecycle {

    /**
     * Ordered from the furthest to the closest, so ordinals compare by closeness.
     */
    public static enum LifecycleState {
        OUTSIDE,
        FAR,
        NEAR,
        IN_VIEW
    }

    /**
     * Ordered from nothing to everything; ContentReadyHandler compares ordinals.
     */
    public static enum ReadyState {
        NONE,
        PARTIAL,
        FULL
    }

    void onInView();

    void onNear(int pageNumber, WindowLocation locationInWindow);

    void onFar(int pageNumber, WindowLocation locationInWindow);

    void onOutside();

    void onExitFar();

    void onFocus();

    void onUnfocus();

    LifecycleState getLifecycleState();

    ReadyState getReadyState();

    /**
     * @return true when this blocker hid a visible content.
     */
    boolean addVisibilityBlocker(Object blocker);

    /**
     * @return true when removing this blocker made the content visible.
     */
    boolean removeVisibilityBlocker(Object blocker);

    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * Dispatches the visibility (View.VISIBLE or View.INVISIBLE) a content is about to take.
     */
    Signal<Integer> getChangingVisibilitySignal();
}
