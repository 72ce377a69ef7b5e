package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.image.RefCountedBitmap;

/**
 * A source of preview images.
 */
public interface PreviewProvider {

    /**
     * The preview, with one reference that the caller owns and must release; null when this
     * source has none.
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception;
}
