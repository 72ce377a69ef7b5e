package com.adobe.dps.contentviewer.distribution;

import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;

/**
 * The distribution server's permission to download one folio: the folio's current details and the
 * one-time nonce that the download-complete call must return.
 */
public class EntitlementVerificationResponse {
    public FolioDescriptor folioDescriptor = null;
    public String downloadCompleteNonce = null;
}
