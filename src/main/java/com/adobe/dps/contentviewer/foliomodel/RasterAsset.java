package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A bitmap image (PNG, JPEG, ...).
 */
public class RasterAsset extends Asset {

    public RasterAsset(Uri uri, Dimension size) {
        super(uri, size);
    }
}
