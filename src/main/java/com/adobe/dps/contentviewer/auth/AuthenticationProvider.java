package com.adobe.dps.contentviewer.auth;

import com.adobe.dps.contentviewer.signal.Signal;

/**
 * Checks credentials, reports the current authentication state and publishes each change of that
 * state through a Boolean signal.
 */
public interface AuthenticationProvider 
{
	/**
	 * This method will try to authenticate the given userName and password
	 * @param userName The username of the user account to authenticate
	 * @param password The password of the user account to authenticate
	 * @param requestPoint The place where this call is originating from
	 * @return The result of the authentication. True if the user was authenticated. False the user was not authenticated.
	 */
	public boolean authenticate(String userName, String password, String requestPoint) throws Exception;
	
	/**
	 * This method will return authentication state.
	 * @return The current state of authentication. True if the user is authenticated. False the user not authenticated.
	 */
	public boolean isAuthenticated();
	
	/**
	 * Signal containing new state of authentication when it changes
	 */
	public Signal<Boolean> getAuthenticationChangedSignal();
	
	public void logout();
}
