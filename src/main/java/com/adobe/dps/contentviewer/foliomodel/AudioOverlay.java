package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A sound with a play/pause button; the images show the button while stopped (play) and while
 * playing (pause).
 */
public class AudioOverlay extends Overlay {

    public Uri uri;
    public Asset playAsset;
    public Asset pauseAsset;

    public AudioOverlay(String id) {
        super(id);
    }
}
