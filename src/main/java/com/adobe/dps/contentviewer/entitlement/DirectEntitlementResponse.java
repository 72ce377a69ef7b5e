package com.adobe.dps.contentviewer.entitlement;

/**
 * Response from direct entitlement requests.
 */
public class DirectEntitlementResponse {
	/**
	 * The HTTP response code, or -1 if there was none.
	 */
	public int httpResponseCode = -1;
	/**
	 * An authorization token associated with the user whose credentials were 
	 * used in the direct entitlement request. This value may be null if the user
	 * credentials were invalid or in the case of an error.
	 */
	public String token = null;
	/**
	 * An error code if the request was unsuccessful. May be null.
	 */
	public String errorCode = null;
}
