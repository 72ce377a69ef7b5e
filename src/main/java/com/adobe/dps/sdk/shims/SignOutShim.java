package com.adobe.dps.sdk.shims;

import com.adobe.dps.sdk.ViewerSdkService;

/**
 * Shows sign-outs; they are not stored, so they cannot be queried.
 */
public class SignOutShim extends OperationShim<Void> {

    public SignOutShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "SignOut";
    }
}
