/*
 * Base for checked viewer errors: each constructor appends the error code to the message, so
 * "Download failed" with NOT_FOUND becomes "Download failed (Code NOT_FOUND)", since concatenating
 * the enum prints its name rather than its number. The temporary flag is false unless a
 * constructor sets it, and subclasses may override the user-facing message.
 */
package com.adobe.dps.contentviewer;

/**
 * The main viewer exception, defining generic properties of a viewer exception
 */
public abstract class ViewerException extends Exception {

    public ViewerException(ViewerExceptionCode errorCode, String message) {
        super(message + " (Code " + errorCode + ")");
        _errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause) {
        super(message + " (Code " + errorCode + ")", cause);
        _errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean temporary) {
        super(message + " (Code " + errorCode + ")", cause);
        _errorCode = errorCode;
        this.temporary = temporary;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, boolean temporary) {
        super(message + " (Code " + errorCode + ")");
        _errorCode = errorCode;
        this.temporary = temporary;
    }

    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    public boolean temporary = false;

    public String getUserFacingErrorMessage() {
        // Null here means no user-facing text; callers must handle it.
        return null;
    }

    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;
}
