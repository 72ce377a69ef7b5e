package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A tappable area that opens a link; optional images show its normal (up) and pressed (down)
 * state.
 */
public class HyperlinkOverlay extends Overlay {

    public Uri uri;
    public boolean requestNavigationConfirmation;
    public boolean openInApplication;
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
