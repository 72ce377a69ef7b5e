/*
 * Turns a Throwable into a Bundle for SDK clients. The TYPE key always holds "Throwable". A
 * non-null throwable adds its simple class name and its message, and a ViewerException that
 * carries an error code also adds that code's enum name.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.contentviewer.ViewerException;

/**
 * Describes a failure to SDK clients: its class, message and, for viewer exceptions, error code.
 */
public class ThrowableShim extends SdkShim<Throwable> {

    public ThrowableShim() {
        super(null);
    }

    public static String getName() {
        return "Throwable";
    }

    @Override
    public Bundle objectToBundle(Throwable throwable) {
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, getName());
        // A null throwable yields a Bundle holding only the TYPE entry.
        if (throwable != null) {
            bundle.putString("CLASS", throwable.getClass().getSimpleName());
            bundle.putString("MESSAGE", throwable.getMessage());
            if (throwable instanceof ViewerException && ((ViewerException) throwable).getErrorCode() != null) {
                bundle.putString("ERROR_CODE", ((ViewerException) throwable).getErrorCode().name());
            }
        }
        return bundle;
    }
}
