package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * An HTML page, shown in a web view.
 */
public class HtmlAsset extends Asset {

    public HtmlAsset(Uri uri, Dimension size) {
        super(uri, size);
    }
}
