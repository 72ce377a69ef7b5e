package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A one-page PDF document, drawn by the PDF renderer.
 */
public class PdfAsset extends Asset {

    public PdfAsset(Uri uri, Dimension size) {
        super(uri, size);
    }
}
