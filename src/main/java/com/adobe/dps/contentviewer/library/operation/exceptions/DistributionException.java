package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {

	private static final long serialVersionUID = 1L;
	final private URL _url;
	final private int _responseCode;

	/**
	 * Useful when errors in resources retrieved from the distributor server happen. Provides some information about what resource caused the error.
	 *
	 * @param code		A ViewerExceptionCode.
	 * @param message	A description of the error.
	 */
	public DistributionException(ViewerExceptionCode code, String message, Throwable t, URL url, int responseCode) {
		// Nothing separates the message from "URL: ". For example, message "Bad" with a null url
		// and code 0 gives "BadURL: Unknown, ResponseCode: 0".
		super(code, message + "URL: " + (url != null ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, t);
		_url = url;
		_responseCode = responseCode;
	}

	/**
	 * If available returns the response code from the Distributor server, otherwise 0
	 * @return	The httpResponse code from the Distributor server if any.
	 */
	public int getResponseCode() { return _responseCode; }

	@Override
	public String getUserFacingErrorMessage() {

		String errorMessage = "";
		ViewerExceptionCode errorCode = getErrorCode();

		if (errorCode == ViewerExceptionCode.INVALID_TICKET) {
			errorMessage = MainApplication.getResourceString(2131296308);
		} else {
			errorMessage = MainApplication.getResourceString(2131296307);
		}

		return errorMessage;
	}

}
