package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A video played inside the overlay's bounds.
 */
public class VideoOverlay extends Overlay {

    public Uri uri;
    public boolean showControls = true;

    public VideoOverlay(String id) {
        super(id);
    }
}
