package com.adobe.dps.contentviewer.auth;

import com.adobe.dps.contentviewer.library.operation.SignIn;

/**
 * Starts a sign-in with user credentials and returns the resulting SignIn operation.
 */
public interface ISignInHandler
{
	/**
	 * Handles user sign-in with the given credentials.
	 * @param userName The username of the user account
	 * @param password The password of the user account
	 */
	public SignIn signIn(String userName, String password);
}
