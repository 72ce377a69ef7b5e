/*
 * Combines the failures from downloading a section into one exception. The constructor derives a
 * single error code from all the causes through getDominantCauseError, which classifies each
 * throwable with getErrorCodeFromThrowable, and getUserFacingErrorMessage then turns that code
 * into text. With exactly one throwable, that throwable becomes the standard cause; with several,
 * each is printed after the main trace.
 */
package com.adobe.dps.contentviewer.library.operation.exceptions;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SectionDownloadException extends ViewerException {
	
	private static final long serialVersionUID = 1L;
	
	private final List<Throwable> _throwables;
	
	/**
	 * The list must not be null: getDominantCauseError accepts null, but the cause argument calls
	 * size on it. An empty list gives UNKNOWN_ERROR and no cause.
	 */
	public SectionDownloadException(String errorMessage,
			List<Throwable> throwables) {
		super(getDominantCauseError(throwables), errorMessage, throwables.size() == 1 ? throwables.iterator().next() : null);
		_throwables = throwables;
	}
	
	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		// Runs only for two or more throwables, because the superclass already prints a single
		// throwable as the cause.
		if(_throwables.size() > 1) {
			for(Throwable t : _throwables) {
				s.append("\tSuppressed: ");
				t.printStackTrace(s);
			}
		}
	}
	
	/**
	 * Gives the same output as the PrintStream version, for writers.
	 */
	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if(_throwables.size() > 1) {
			for(Throwable t : _throwables) {
				s.append("\tSuppressed: ");
				t.printStackTrace(s);
			}
		}
	}

	@Override
	public String getUserFacingErrorMessage() {
        String errorMessage = "";
        ViewerExceptionCode errorCode = getErrorCode();
        // Every code without its own case, such as UNKNOWN_ERROR, falls back to the
        // download-failed text, the same text FULFILLMENT_ERROR uses.
        switch (errorCode) {
            case NETWORK_UNAVAILABLE:
                errorMessage = MainApplication.getResourceString(R.string.error_network_unavailable);
                break;
            case INVALID_MD5:
                errorMessage = MainApplication.getResourceString(R.string.error_invalid_md5);
                break;
            case SD_FILESYSTEM_ERROR:
                errorMessage = MainApplication.getResourceString(R.string.error_external_storage);
                break;
            case NO_FREE_DISK_SPACE:
                errorMessage = MainApplication.getResourceString(R.string.error_not_enough_space);
                break;
            case FULFILLMENT_ERROR:
                errorMessage = MainApplication.getResourceString(R.string.error_download_failed);
                break;
            case ENTITLEMENT_ERROR:
                errorMessage = MainApplication.getResourceString(R.string.error_entitlement_verification);
                break;
            default:
                errorMessage = MainApplication.getResourceString(R.string.error_download_failed);
                break;
        }
        return errorMessage;
	}
	
	/**
	 * A DistributionException counts as a fulfillment error. A PartDownloadException is mapped by
	 * its own code, with the filesystem, internal filesystem and extraction codes folded into
	 * SD_FILESYSTEM_ERROR. Anything else is UNKNOWN_ERROR.
	 */
	private static ViewerExceptionCode getErrorCodeFromThrowable(final Throwable t) {
		if(t instanceof DistributionException) {
			return ViewerExceptionCode.FULFILLMENT_ERROR;
		} else if(t instanceof PartDownloadException) {
			PartDownloadException e = (PartDownloadException) t;
			switch(e.getErrorCode()) {
			case NETWORK_UNAVAILABLE:
				return ViewerExceptionCode.NETWORK_UNAVAILABLE;
			case INVALID_MD5:
				return ViewerExceptionCode.INVALID_MD5;
			case SD_FILESYSTEM_ERROR:
			case INTERNAL_FILESYSTEM_EXCEPTION:
			case EXTRACTION_EXCEPTION :
				return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
			default:
				return ViewerExceptionCode.UNKNOWN_ERROR;
			}
		} else {
			return ViewerExceptionCode.UNKNOWN_ERROR;
		}
	}
	
	public static ViewerExceptionCode getDominantCauseError(final List<Throwable> throwables) {
		//Validate Input
		if(throwables == null || throwables.size() == 0) {
			return ViewerExceptionCode.UNKNOWN_ERROR;
		}
		
		//Save ourselves extra work if the list only has one element
		if(throwables.size() == 1) {
			// A single throwable maps directly, so a lone INVALID_MD5 part keeps that code; in a
			// longer list it only adds to the unknown count.
			return getErrorCodeFromThrowable(throwables.get(0));
		}
		
		//More than 1 error in the list.  I will assume that either they are all the same, mostly the same (connection errors perhaps)
		//or a completely catastrophic error occurred
		final int size = throwables.size();
		int fulfillmentErrorCount = 0;
		int networkErrorCount = 0;
		int unknownErrorCount = 0;
		
		//Storage should be immediately fatal.
		final Collection<ViewerExceptionCode> codes = new ArrayList<ViewerExceptionCode>();
		for(Throwable t : throwables) {
			if(getErrorCodeFromThrowable(t) == ViewerExceptionCode.SD_FILESYSTEM_ERROR) {
				// The first storage failure found wins at once, whatever the other throwables are.
				return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
			}
			codes.add(getErrorCodeFromThrowable(t));
		}

		//Let's count up some types
		for(ViewerExceptionCode code : codes) {
			switch(code) {
			case NETWORK_UNAVAILABLE:
				networkErrorCount++;
				break;
			case FULFILLMENT_ERROR:
				fulfillmentErrorCount++;
				break;
			case UNKNOWN_ERROR:
				unknownErrorCount++;
				break;
			default:
				// INVALID_MD5 and every other code without its own case count as unknown.
				unknownErrorCount++;
				break;
			}
		}
		
		//If over half are all the same error, lets go with that.
		final int floor = (int) Math.floor((double) size / 2);
		// Example with 5 throwables: floor is 2 and ceil is 2. Three network errors win outright.
		// With 2 network, 2 fulfillment and 1 unknown, no count exceeds 2, but both network and
		// fulfillment reach a third, which gives NETWORK_UNAVAILABLE.
		final int ceil = (int) Math.ceil((double) size / 3);
		// The counts add up to size, so at most one of them can exceed half, and the order of
		// these three checks does not change the result.
		if(networkErrorCount > floor) {
			return ViewerExceptionCode.NETWORK_UNAVAILABLE;
		} else if(unknownErrorCount > floor) {
			return ViewerExceptionCode.UNKNOWN_ERROR;
		} else if(fulfillmentErrorCount > floor) {
			return ViewerExceptionCode.FULFILLMENT_ERROR;
		} else if(networkErrorCount >= ceil && fulfillmentErrorCount >= ceil){
			//If at least a third each are network and fulfillment errors, log it as network
			return ViewerExceptionCode.NETWORK_UNAVAILABLE;
		} else {
			//I have no idea what happened
			return ViewerExceptionCode.UNKNOWN_ERROR;
		}
	}
}
