/*
 * Download failure that carries a viewer error code, and that code picks the message shown to the
 * user.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException {

	private static final long serialVersionUID = 1L;

	/**
	 * Stores only the code and the message; the user-facing text comes from the code.
	 */
	public FolioDownloadException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Maps seven specific codes to their own resource strings. Any other code, such as
	 * UNKNOWN_ERROR, leaves the result null, so callers must handle null or fall back to their own
	 * text.
	 */
	@Override
	public String getUserFacingErrorMessage() {

		String errorMessage = null;
		ViewerExceptionCode errorCode = getErrorCode();

		// Example: DOWNLOAD_VERIFICATION_FAILED yields the download-failed string, the same text
		// that MetadataRetrievalFailedException always shows.
		if (errorCode == ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED){
			errorMessage = MainApplication.getResourceString(R.string.error_app_version_not_supported);
		}else if (errorCode == ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED){
			errorMessage = MainApplication.getResourceString(R.string.error_download_failed);
		}else if (errorCode == ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED){
			errorMessage = MainApplication.getResourceString(R.string.error_entitlement_verification);
		}else if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD){
			errorMessage = MainApplication.getResourceString(R.string.error_not_enough_space);
		}else if (errorCode == ViewerExceptionCode.SD_FILESYSTEM_ERROR){
			errorMessage = MainApplication.getResourceString(R.string.error_sd_filesystem);
		}else if (errorCode == ViewerExceptionCode.EXTERNAL_STORAGE_ERROR){
			errorMessage = MainApplication.getResourceString(R.string.error_external_storage);
		}else if (errorCode == ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED){
			errorMessage = MainApplication.getResourceString(R.string.error_folio_format_not_supported);
		}

		return errorMessage;
	}

}
