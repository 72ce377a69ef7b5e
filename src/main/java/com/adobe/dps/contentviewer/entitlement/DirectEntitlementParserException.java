/*
 * Checked wrapper for the underlying error raised while reading a sign-in response.
 */
package com.adobe.dps.contentviewer.entitlement;

public class DirectEntitlementParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public DirectEntitlementParserException(Throwable throwable) {
		super(throwable);
	}


}
