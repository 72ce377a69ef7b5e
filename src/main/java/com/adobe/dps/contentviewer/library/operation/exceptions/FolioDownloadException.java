package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public FolioDownloadException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Returns null for any code not listed, e.g. UNKNOWN_ERROR, so callers must handle null.
	 */
	@Override
	public String getUserFacingErrorMessage() {

		String errorMessage = null;
		ViewerExceptionCode errorCode = getErrorCode();

		if (errorCode == ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED){
			errorMessage = MainApplication.getResourceString(2131296316);
		}else if (errorCode == ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED){
			// Uses the same string that MetadataRetrievalFailedException always returns.
			errorMessage = MainApplication.getResourceString(2131296317);
		}else if (errorCode == ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED){
			errorMessage = MainApplication.getResourceString(2131296314);
		}else if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD){
			errorMessage = MainApplication.getResourceString(2131296312);
		}else if (errorCode == ViewerExceptionCode.SD_FILESYSTEM_ERROR){
			errorMessage = MainApplication.getResourceString(2131296320);
		}else if (errorCode == ViewerExceptionCode.EXTERNAL_STORAGE_ERROR){
			errorMessage = MainApplication.getResourceString(2131296313);
		}else if (errorCode == ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED){
			errorMessage = MainApplication.getResourceString(2131296318);
		}

		return errorMessage;
	}

}
