/*
 * Holds preview bitmaps in a map keyed by descriptor, and the map owns one reference to each
 * stored bitmap. getPreview gives the caller an extra reference to release, cachePreview takes its
 * own reference and releases the one it replaces, and trimCache removes and releases entries whose
 * folio id is not on the keep list. Every method is synchronized on the cache, so only one thread
 * touches the map at a time.
 */
package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Folio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews in memory, each holding one reference to its bitmap, until trimCache drops the
 * folios no longer wanted or a newer preview replaces it.
 */
public class MemoryPreviewCache implements PreviewCache {

    /**
     * Descriptors compare by folio id, orientation and size, so a new descriptor object still
     * finds an entry made by another.
     */
    private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<PreviewDescriptor, RefCountedBitmap>();

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        RefCountedBitmap bitmap = _previews.get(descriptor);
        // The retain gives the caller its own reference, so a later trim or replacement here
        // cannot free a bitmap still in use.
        return bitmap == null ? null : bitmap.retain();
    }

    @Override
    public synchronized boolean hasPreview(PreviewDescriptor descriptor) {
        return _previews.containsKey(descriptor);
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
        // The new bitmap is retained before the old one is released, so caching the same bitmap
        // twice leaves it held once: +1 then -1.
        RefCountedBitmap previous = _previews.put(descriptor, bitmap.retain());
        if (previous != null) {
            previous.release();
        }
    }

    @Override
    public synchronized void trimCache(List<Folio> foliosToKeep) {
        Set<String> idsToKeep = new HashSet<String>();
        // Locks the caller's list while copying the ids, so code that changes the list under the
        // same lock cannot do so during iteration.
        synchronized (foliosToKeep) {
            for (Folio folio : foliosToKeep) {
                idsToKeep.add(folio.getId());
            }
        }
        int dropped = 0;
        for (Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> it = _previews.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = it.next();
            if (!idsToKeep.contains(entry.getKey().getFolioId())) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                it.remove();
                entry.getValue().release();
                dropped++;
            }
        }
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Memory Preview Cache] trimmed %d previews, %d left", dropped, _previews.size());
    }
}
