/*
 * Always carries NETWORK_UNAVAILABLE and an empty message, and shows the network-unavailable
 * string to users, so it is thrown with no arguments.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class NetworkUnavailableException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException() {
		super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
	}

	@Override
	public String getUserFacingErrorMessage() {
		return MainApplication.getResourceString(R.string.error_network_unavailable);
	}

}
