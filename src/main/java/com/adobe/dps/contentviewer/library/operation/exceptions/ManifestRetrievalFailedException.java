/*
 * Behaves like its parent with nothing changed: an empty message, UNKNOWN_ERROR by default, and
 * the download-failed text for users.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {

	private static final long serialVersionUID = 1L;
	
	public ManifestRetrievalFailedException(ViewerExceptionCode code) {
		super(code);
	}
	
	public ManifestRetrievalFailedException() {
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}

}
