package com.adobe.dps.contentviewer.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A simple factory for a progress dialog. It ensures that injection
 * code does its thing when creating this object.
 */
@Singleton
public class AuthProgressDialogFactory {

	@Inject
	public AuthProgressDialogFactory() {
		// Intentionally blank body.
	}
	
	/**
	 * Returns a new dialog on every call. The caller must call setAuthFragment before showing it.
	 */
	public AuthProgressDialog createAuthProgressDialog()
	{
		return new AuthProgressDialog();
	}
	
}
