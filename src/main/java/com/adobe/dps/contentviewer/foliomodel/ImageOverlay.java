package com.adobe.dps.contentviewer.foliomodel;

/**
 * An image placed over the page. For a PDF asset the thumbnail is a low-resolution stand-in shown
 * until the asset is drawn.
 */
public class ImageOverlay extends Overlay {

    public Asset portraitAsset;
    public Asset landscapeAsset;
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    public ImageOverlay(String id) {
        super(id);
    }
}
