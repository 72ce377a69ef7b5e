/*
 * Failure of one downloaded part; SectionDownloadException reads its error code to classify a
 * whole section's failures.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class PartDownloadException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public PartDownloadException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Keeps the underlying cause for stack traces.
	 */
	public PartDownloadException(ViewerExceptionCode errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
	
}
