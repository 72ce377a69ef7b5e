package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Folio;

import java.util.List;

/**
 * A preview source that can also keep previews.
 */
public interface PreviewCache extends PreviewProvider {

    /**
     * Keeps the preview (taking its own reference where it holds the bitmap); the caller keeps
     * its reference.
     */
    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws Exception;

    /**
     * Whether a preview for the descriptor is kept.
     */
    boolean hasPreview(PreviewDescriptor descriptor);

    /**
     * Drops every preview of a folio that is not in the list.
     */
    void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
