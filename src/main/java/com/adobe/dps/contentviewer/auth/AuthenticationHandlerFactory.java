/*
 * Singleton factory that passes its injected LibraryModel to each AuthenticationHandler it
 * creates, together with the caller's fragment and sign-in handler; _libraryModel is set by member
 * injection after construction.
 */
package com.adobe.dps.contentviewer.auth;

import com.adobe.dps.contentviewer.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating instances of {@link AuthenticationHandler}.
 */
@Singleton
public class AuthenticationHandlerFactory {
	@Inject LibraryModel _libraryModel;
	
	@Inject
	public AuthenticationHandlerFactory() {
	}
	
	public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment fragment, ISignInHandler signInHandler)
	{
		return new AuthenticationHandler(fragment, _libraryModel, signInHandler);
	}
}
