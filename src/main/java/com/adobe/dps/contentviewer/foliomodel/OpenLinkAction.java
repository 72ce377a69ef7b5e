package com.adobe.dps.contentviewer.foliomodel;

import android.net.Uri;

/**
 * Opens a link: a web or file uri, or a navto:// / goto:// destination in the folio.
 */
public class OpenLinkAction extends BaseOverlayAction {

    public final Uri uri;
    public final boolean requestConfirmation;
    public final boolean openInApp;

    public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        this.openInApp = openInApp;
    }

    @Override
    public String toString() {
        return "OpenLinkAction[" + uri + "]";
    }
}
