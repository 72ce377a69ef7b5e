package com.adobe.dps.sdk.shims;

import com.adobe.dps.sdk.ViewerSdkService;

/**
 * Shows registrations of a store receipt for a folio; they are not stored, so they cannot be queried.
 */
public class RegisterReceiptShim extends OperationShim<Void> {

    public RegisterReceiptShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "RegisterReceipt";
    }
}
