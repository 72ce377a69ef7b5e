/*
 * Metadata fetch failure with an empty message; the no-argument constructor uses UNKNOWN_ERROR.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class MetadataRetrievalFailedException extends ViewerException {

	private static final long serialVersionUID = 1L;
	
	public MetadataRetrievalFailedException(ViewerExceptionCode code) {
		// Any detail is carried only by the code.
		super(code, "");
	}
	
	public MetadataRetrievalFailedException() {
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}
	
	/**
	 * Shows the download-failed text whatever the error code is.
	 */
	@Override
	public String getUserFacingErrorMessage() {
		return MainApplication.getResourceString(R.string.error_download_failed);
	}

}
