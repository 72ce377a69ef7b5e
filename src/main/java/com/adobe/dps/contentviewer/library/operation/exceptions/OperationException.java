/*
 * Plain viewer exception with a code and message supplied by the caller; it adds no user-facing
 * text of its own.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class OperationException extends ViewerException {

	private static final long serialVersionUID = 1L;
	
	public OperationException(final ViewerExceptionCode code, final String errorMessage) {
		super(code, errorMessage);
	}
	
}
