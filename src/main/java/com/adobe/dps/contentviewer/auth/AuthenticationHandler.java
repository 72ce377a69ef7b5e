package com.adobe.dps.contentviewer.auth;

import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.SignIn;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;

import java.util.List;

/**
 * An instance of this class is responsible for driving the UI to move in response to Sign In operations.
 * This class should only be created using the {@link AuthenticationHandlerFactory}.
 */
public class AuthenticationHandler {
	
    private final AuthenticationFragment _authFragment;
    private final LibraryModel _libraryModel;
    private final ISignInHandler _signInHandler;
    
    /**
     * A handler for changes in the Library Model. If a Sign In Operation is running, then a handler is attached to it.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<LibraryModel>> data) {
            for (final PropertyChange<LibraryModel> ch : data) {
                if (ch.getPropertyName().equals("currentStateChangingOperation")) {
                    final Operation op = _libraryModel.getCurrentStateChangingOperation();
                    
                    // addOnce means the done handler fires at most once per registration.
                    if (op instanceof SignIn) {
                        ((SignIn) op).getWorkDoneSignal().addOnce(_signInDoneHandler);
                    }
                    
                }
            }
        };
    };
    
    /**
     * A handler for a Sign In operation being complete. The result is handled on the UI thread.
     */
    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(final Operation<Void> data) {
        	final Throwable t = data.getThrowable();
        	// The result is applied on the UI thread because the fragment's views are touched
        	// there.
        	_authFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					respondToAuthentication(t);
				}
			});
        };
    };
    
    
    protected AuthenticationHandler(final AuthenticationFragment authFragment, final LibraryModel lm, final ISignInHandler signInHandler) {
    	DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
    	// Only the fragment is checked. lm and signInHandler are stored as given.
    	if (authFragment == null) {
    		throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
    	}
    	
    	_authFragment = authFragment;
    	_libraryModel = lm;
    	_signInHandler = signInHandler;
    }
    
    /**
     * Validates the input and, if it is valid, starts signing in.
     */
    public void handleAuthentication() {
    	// On each attempt to sign in, we clear errors.
    	_authFragment.clearError();
    	// Checks short-circuit in this order, so only the first failing check shows its error.
    	if (_authFragment.validateNetwork()
    			&& _authFragment.validateAuthIdInput()
    			&& _authFragment.validatePasswordInput()) {
    		
    		// The dialog is shown and the listener attached before signIn, so a fast completion is
    		// not missed.
    		_authFragment.showProgressDialog();
    		attach();
    		_signInHandler.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
    		
    	}
    }
    
    public void attach() {
    	_libraryModel.getChangedSignal().add(_changeHandler);
    	DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }
    
    public void detach() {
    	DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
		_libraryModel.getChangedSignal().remove(_changeHandler);
		// Removes the done handler only from the operation current at this moment.
		final Operation op = _libraryModel.getCurrentStateChangingOperation();
		if (op instanceof SignIn) {
			((SignIn) op).getWorkDoneSignal().remove(_signInDoneHandler);
		}
    }
    
    public void respondToAuthentication(final Throwable optionalError) {
		// The progress dialog closes first. If signed in, the sign-in dialog closes. A temporary
		// ViewerException shows the retry message. A null error or any other error shows the
		// generic failure.
		_authFragment.dismissDialog();
		if (_libraryModel.isSignedIn()) {
			_authFragment.dismiss();
		} else if (optionalError instanceof ViewerException && ((ViewerException) optionalError).temporary) {
			_authFragment.showTransientError(_authFragment.getResources().getString(R.string.signin_failed_retry));
		} else {
			_authFragment.showTransientError(_authFragment.getResources().getString(R.string.signin_failed));
		}
		// Detaching afterwards stops later model changes from re-registering the done handler.
		detach();
    	
    }
}
