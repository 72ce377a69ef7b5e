/*
 * Purchase failure that is always coded PURCHASING_EXCEPTION, with an optional alert message id.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class PurchasingException extends ViewerException {
	
	private static final long serialVersionUID = 1L;
	
	private final int _alertMessageId;
	
	public PurchasingException(final String errorMessage) {
		// Uses 0 as the alert id when none is given.
		this(errorMessage, 0);
	}

	public PurchasingException(final String errorMessage,
			final int alertMessageId) {
		// A null message is replaced by a default text, so the stored message is never null.
		super(ViewerExceptionCode.PURCHASING_EXCEPTION,
				errorMessage != null ? errorMessage : "Unknown purchasing exception");
		_alertMessageId = alertMessageId;
	}

	public int getAlertMessageId() {
		return _alertMessageId;
	}
	
}
