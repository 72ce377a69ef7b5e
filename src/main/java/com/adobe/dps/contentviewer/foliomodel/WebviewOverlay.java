package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * A web page (local or remote) shown inside the overlay's bounds.
 */
public class WebviewOverlay extends Overlay {

    public Uri uri;
    public boolean scaleContentToFit;
    public boolean useTransparentBackground;
    public boolean userInteractionEnabled = true;
    /** Whether the page may use the reading API. */
    public boolean isTrustedContent;

    public WebviewOverlay(String id) {
        super(id);
    }
}
