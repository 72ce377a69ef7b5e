package com.adobe.dps.contentviewer.entitlement.exceptions;

import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

/**
 * A failure reported by, or while reaching, the entitlement service. A temporary one (no answer
 * from the server) may succeed when retried.
 */
public class EntitlementException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public EntitlementException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean temporary) {
        super(errorCode, message, cause, temporary);
    }
}
