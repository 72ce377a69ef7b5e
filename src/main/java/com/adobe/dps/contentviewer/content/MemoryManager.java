/*
 * Holds at most one listener and forwards lifecycle-window invalidations and out-of-memory reports
 * to it; with no listener, only the out-of-memory log line happens.
 */
package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Overlay;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Relays memory events to the folio view that owns the lifecycle windows: new content that
 * needs its lifecycle set, and decodes that ran out of memory.
 */
@Singleton
public class MemoryManager {

    public interface Listener {
        void onLifecycleWindowsInvalidated();

        void onOutOfMemory();
    }

    /**
     * Each dispatch reads this volatile field once into a local, so a listener cleared on another
     * thread meanwhile cannot cause a null call.
     */
    private volatile Listener _listener = null;

    @Inject
    public MemoryManager() {
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void removeListener(Listener listener) {
        // Clears only if the given listener is still current, so a stale owner cannot remove a
        // newer one.
        if (_listener == listener) {
            _listener = null;
        }
    }

    public void onLifecycleWindowsInvalidated() {
        Listener listener = _listener;
        if (listener != null) {
            listener.onLifecycleWindowsInvalidated();
        }
    }

    public void onOutOfMemory(Overlay overlay, IContentLifecycle.LifecycleState state) {
        DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Out of memory decoding %s at %s", overlay == null ? "a tile" : overlay.id, state);
        Listener listener = _listener;
        if (listener != null) {
            listener.onOutOfMemory();
        }
    }
}
