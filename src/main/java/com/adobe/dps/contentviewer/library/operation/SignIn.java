package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.exceptions.EntitlementException;
import com.adobe.dps.contentviewer.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * An <tt>Operation</tt> that signs the user in with the given credentials through the
 * <tt>AuthenticationProvider</tt>. Refused credentials fail the operation with an
 * <tt>EntitlementException</tt> of code INVALID_CREDENTIALS; the library update that follows a
 * completed sign in fetches the entitlements.
 */
public class SignIn extends Operation<Void> {

    @Inject AuthenticationProvider _authenticationProvider;
    @Inject LibraryModel _libraryModel;

    private final String _username;
    private final String _password;
    /**
     * Where the sign in was asked for (a token from javascript, or null from the native UI). It is
     * handed to the provider as the request point.
     */
    private final String _requestPoint;

    protected SignIn(String username, String password, String requestPoint) {
        super(true);
        _username = username;
        _password = password;
        _requestPoint = requestPoint;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.AUTHENTICATION, "Signing in user [%s]", _username);
        if (!_authenticationProvider.authenticate(_username, _password, _requestPoint)) {
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, "Sign in was refused for user " + _username);
        }
        DpsLog.d(DpsLogCategory.AUTHENTICATION, "User [%s] signed in", _username);
    }
}
