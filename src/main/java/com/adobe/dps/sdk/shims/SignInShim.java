package com.adobe.dps.sdk.shims;

import com.adobe.dps.sdk.ViewerSdkService;

/**
 * Shows sign-ins; they are not stored, so they cannot be queried.
 */
public class SignInShim extends OperationShim<Void> {

    public SignInShim(ViewerSdkService.SdkBinder binder) {
        super(binder);
    }

    public static String getName() {
        return "SignIn";
    }
}
