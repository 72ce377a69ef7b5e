package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A file of an article (an image, a PDF page or an HTML page) with the pixel size it is laid out
 * at. The uri is absolute (a file uri inside the article folder for local files).
 */
public abstract class Asset {

    public final Uri uri;
    public final Dimension size;

    protected Asset(Uri uri, Dimension size) {
        this.uri = uri;
        this.size = size;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uri + ", " + size + "]";
    }
}
