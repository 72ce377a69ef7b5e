/*
 * Presents the sign-in dialog. It inflates a form for an ID and password, hands each attempt to an
 * AuthenticationHandler it builds in onCreateDialog, and shows progress through an
 * AuthProgressDialog found by tag. Dependencies arrive by injection in onAttach, before
 * onCreateDialog reads the handler factory and settings. Validation and sign-in failures share one
 * error TextView; a transient error is paired with ErrorClearingTextWatcher instances on the input
 * fields, tracked by view id so they can be replaced, saved and removed. progressDialogShowing is
 * kept in the saved state, so onResume can reattach to a running sign-in or finish one that ended
 * while the fragment was gone.
 */
package com.adobe.dps.contentviewer.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationState;
import com.adobe.dps.contentviewer.library.operation.SignIn;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * This class is a simple dialog that appears to the user once they must Sign In to access a given content.
 * The dialog solicits their credentials and initiates sign in. If it is successful, it closes and
 * accessing the restricted content should be possible at that time.
 *
 * This class has public methods that indicate validation errors may appear for the sign in user interface.
 * These errors are local to this fragment, and should be called on the UI thread.
 */
public class AuthenticationFragment extends DialogFragment {
	
	/**
	 * Filled by the injector in onAttach; the inject adapter writes these fields directly, so they
	 * cannot be private.
	 */
	@Inject LibraryModel _libraryModel;
	@Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
	@Inject AuthProgressDialogFactory _authProgressDialogFactory;
	@Inject NetworkUtils _networkUtils;
	@Inject SettingsService _settingsService;
	@Inject ExternalIntentHandler _externalIntentHandler;
	
	private View _view = null;
	/**
	 * Maps an EditText id to the watcher currently registered for it, keeping at most one entry
	 * per field; sized for the ID and password fields.
	 */
	private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
	/**
	 * Set when the progress dialog is shown, written to the saved state and cleared by
	 * cleanupAfterDialog; onResume reads it to decide whether a sign-in needs attention.
	 */
	private boolean progressDialogShowing = false;
	/**
	 * Created in onCreateDialog; onResume, onPause and cleanupAfterDialog call it, so they depend
	 * on onCreateDialog having run.
	 */
	private AuthenticationHandler _handler = null;
	
	private OnClickListener _forgotPasswordListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The URL is read again at click time, not taken from the value connectWebLink
			// checked.
			final Uri u = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
			_externalIntentHandler.handleUriWithAnalytics(u, null, OverlayType.APPLICATION);
		}
	};
	
	private OnClickListener _createAccountListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Uri u = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
			_externalIntentHandler.handleUriWithAnalytics(u, null, OverlayType.APPLICATION);
		};
	};
	
	private OnClickListener _signInButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			_handler.handleAuthentication();
		}
	}; 
	
	private TextView.OnEditorActionListener _doneButtonHandler = new OnEditorActionListener() {
	    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
	        // Fires on the keyboard's Done action or on an Enter key event; event is null for
	        // plain IME actions, hence the null check. Returning false leaves the event
	        // unconsumed, so the widget's default handling still runs.
	        if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
	           _handler.handleAuthentication();
	        }
	        return false;
	    }
	};
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    public void onAttach(final Activity act)
    {
    	// Injection happens right after attaching, so the injected fields are ready before
    	// onCreateDialog uses them.
    	super.onAttach(act);
    	((MainApplication) act.getApplicationContext()).getApplicationGraph().inject(this);
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		final Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getResources().getString(R.string.sign_in));
		b.setIcon(R.drawable.icon);
		
		// The current activity performs the actual sign-in; it is passed as null when it does not
		// implement ISignInHandler.
		final ISignInHandler activity = (MainApplication.getCurrentActivity() instanceof ISignInHandler) ? (ISignInHandler) MainApplication.getCurrentActivity() : null;
		
		// A new handler is built on each dialog creation, including after recreation, which is why
		// onResume calls attach on it.
		_handler = _authenticationHandlerFactory.createAuthenticationHandler(this, activity);
		
		_view = getActivity().getLayoutInflater().inflate(R.layout.settings_auth, null);
		
		final Button signin = (Button) _view.findViewById(R.id.settings_signinbutton);
		signin.setOnClickListener(_signInButtonClickListener);
		
		final EditText passwordInput = (EditText) _view.findViewById(R.id.settings_password);
		passwordInput.setOnEditorActionListener(_doneButtonHandler);
		
		// Each link is hidden unless its configured URL parses with a scheme.
		connectWebLink(R.id.settings_forgotpassword, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
		connectWebLink(R.id.settings_createanaccount, "SignInUi/CreateAccountUrl", _createAccountListener);
		
		// After recreation, error watchers come back from the saved error texts, and the progress
		// flag is restored for onResume to act on.
		if (savedInstanceState != null) {
			restoreTextWatchers(savedInstanceState);
			if (savedInstanceState.getBoolean("progressDialogShowing"))
			{
				progressDialogShowing = true;
			}
		}
		
		b.setView(_view);
		
		final Dialog createdDialog = b.create();
		
		// Pans the window instead of resizing it, so the soft keyboard does not hide the focused
		// field.
		createdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		createdDialog.setCanceledOnTouchOutside(true);
		return createdDialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The offline message is shown or cleared on every resume, so connectivity changes while
		// paused are picked up.
		validateNetwork();
		final EditText authIdInput = (EditText) _view.findViewById(R.id.settings_auth_id);
		// Fields are validated when focus leaves them; setOnFocusChangeListener replaces any
		// listener from an earlier resume.
		authIdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View arg0, final boolean hasFocus) {
				if (!hasFocus) {
					validateAuthIdInput();
				}
			}
		});
		final EditText passwordInput = (EditText) _view.findViewById(R.id.settings_password);
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View arg0, final boolean hasFocus) {
				if (!hasFocus) {
					validatePasswordInput();
				}
			}
		});
		
		// The progress dialog fragment outlives a recreation and still points at the old fragment,
		// so it is pointed at this one. If a SignIn is still the current operation and has not
		// failed, the handler waits for it again. Otherwise sign-in ended while the fragment was
		// gone: the dialog is closed and respondToAuthentication(null) either dismisses this
		// fragment when signed in or shows the generic failure message.
		if (progressDialogShowing) {
			((AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog")).setAuthFragment(this);
			
			final Operation op = _libraryModel.getCurrentStateChangingOperation();
			
			if (op instanceof SignIn && op.getState() != OperationState.FAILED) {
				DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
				_handler.attach();
			} else {
				DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
				dismissDialog();
				_handler.respondToAuthentication(null);
			}
		}
		
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each watcher's error text is stored under its view id turned into a string;
		// restoreTextWatcher reads the same key back.
		for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
			final int id = _viewsWithTextWatchers.keyAt(i);
			final String errorText = _viewsWithTextWatchers.get(id).getErrorText();
			outState.putString(Integer.toString(id), errorText);
		}
		// Only a true flag is written; a missing key reads as false when restored.
		if (progressDialogShowing)
		{
			outState.putBoolean("progressDialogShowing", true);
		}
	}
	
	/**
	 * Detach the handler just as we pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stops listening for model changes while paused; onResume reattaches only when the
		// progress dialog was showing.
		_handler.detach();
	}
	
	public String getAuthId() {
		final EditText authIdInput = (EditText) _view.findViewById(R.id.settings_auth_id);
		final String username = authIdInput.getText().toString();
		return username;
	}
	
	public String getPassword() {
		final EditText passwordInput = (EditText) _view.findViewById(R.id.settings_password);
		final String password = passwordInput.getText().toString();
		return password;
	}
	
	/**
	 * The first error wins: a message is written only into an empty error view. The return value
	 * tells callers whether to add clearing watchers, so a "no ID" error raised while the offline
	 * message is showing gets no watcher.
	 */
	public boolean showError(final String message) {
		final TextView errTextView = (TextView) _view.findViewById(R.id.settings_error_text);
		if (errTextView.getText() == null || errTextView.getText().length() < 1) {
			errTextView.setText(message);
			return true;
		}
		return false;
	}
	
	/**
	 * Clears only when the view still shows this exact message, so clearing one error cannot erase
	 * a different one.
	 */
	public boolean clearError(final String message) {
		final TextView errTextView = (TextView) _view.findViewById(R.id.settings_error_text);
		if (errTextView.getText() != null && errTextView.getText().equals(message)) {
			errTextView.setText("");
			return true;
		}
		return false;
	}
	
	/**
	 * Clears any error and schedules removal of every tracked watcher. The map entries stay; a
	 * later add for the same id replaces them.
	 */
	public boolean clearError() {
		boolean changed = false;
		final TextView errTextView = (TextView) _view.findViewById(R.id.settings_error_text);
		if (errTextView.getText() != null && errTextView.getText().length() > 0) {
			errTextView.setText("");
			changed = true;
			
			// Clear the text watcher from the authId, and the password fields.
			for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
				final int id = _viewsWithTextWatchers.keyAt(i);
				removeTextWatcher(id, _viewsWithTextWatchers.get(id));
			}
			
		}
		
		return changed;
	}
	
	/**
	 * The message is tied to both fields, so editing either one clears it.
	 */
	public void showTransientError(final String message) {
		if (showError(message)) {
			addClearingTextWatcher(R.id.settings_auth_id, message);
			addClearingTextWatcher(R.id.settings_password, message);
		}
	}
	
	public void showTransientError(final String message, final int editId) {
		if (showError(message)) {
			addClearingTextWatcher(editId, message);
		}
	}
	
	/**
	 * Clears only if this message is still displayed, then drops the field's entry and detaches
	 * the given watcher.
	 */
	public void clearTransientError(final int editId, final ErrorClearingTextWatcher textWatcher, final String message) {
		if (clearError(message)) {
			_viewsWithTextWatchers.delete(editId);
			removeTextWatcher(editId, textWatcher);
		}
	}
	
	/**
	 * Valid when the ID field is non-empty; otherwise the "no ID" message is tied to the ID field
	 * only.
	 */
	public boolean validateAuthIdInput() {
		final EditText authIdInput = (EditText) _view.findViewById(R.id.settings_auth_id);
		final boolean valid = !Strings.isNullOrEmpty(authIdInput.getText().toString());
		if (!valid) {
			showTransientError(getResources().getString(R.string.signin_noId), R.id.settings_auth_id);
		}
		return valid;
	}
	
	/**
	 * Valid when the password is non-empty; otherwise the "no password" message is tied to the
	 * password field.
	 */
	public boolean validatePasswordInput() {
		final String password = getPassword();
		final boolean valid = (password != null && password.length() > 0);
		if (!valid) {
			showTransientError(getResources().getString(R.string.signin_noPassword), R.id.settings_password);
		}
		return valid;
	}
	
	/**
	 * Offline shows the message subject to the first-wins rule in showError; online clears it only
	 * if that message is the one displayed.
	 */
	public boolean validateNetwork() {
		final String errorMessage = getResources().getString(R.string.signin_noNetwork);
		final boolean online = _networkUtils.isOnline();
		if (!online) {
			showError(errorMessage);
		} else {
			clearError(errorMessage);
		}
		return online;
	}
	
	/**
	 * The tag is how dismissDialog and onResume find this dialog again, including after
	 * recreation.
	 */
	public void showProgressDialog() {
		final AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
		dialog.setAuthFragment(this);
		
		dialog.show(getFragmentManager(), "AuthProgressDialog");
		progressDialogShowing = true;
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
	}
	
	/**
	 * Cleanup runs whether or not a dialog was found, so the handler is detached and the flag
	 * reset in either case.
	 */
	public void dismissDialog() {
		
		final AuthProgressDialog dialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
		
		if (dialog != null) {
			dialog.dismiss();
			
		} else {
			DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
		}
		
		cleanupAfterDialog();
		
	}
	
	/**
	 * Also called from AuthProgressDialog.onCancel, so cancelling stops this screen from listening
	 * for the sign-in result.
	 */
	public void cleanupAfterDialog() {
		_handler.detach();
		progressDialogShowing = false;
	}
	
	private void restoreTextWatchers(final Bundle savedInstanceState) {
		restoreTextWatcher(savedInstanceState, R.id.settings_auth_id);
		restoreTextWatcher(savedInstanceState, R.id.settings_password);
	}
	
	/**
	 * A missing key means the field had no error when the state was saved.
	 */
	private void restoreTextWatcher(final Bundle savedInstanceState, final int id) {
		final String errorText = savedInstanceState.getString(Integer.toString(id));
		if (errorText != null) {
			addClearingTextWatcher(id, errorText);
		}
	}
	
	private void addClearingTextWatcher(final int id, final String message) {
		addClearingTextWatcherToView((EditText) _view.findViewById(id), message);
	}
	
	/**
	 * The new watcher is attached before the old one is removed, and the removal is posted, so
	 * both listen until the posted removal runs. The map then holds only the new watcher.
	 */
	private void addClearingTextWatcherToView(final EditText v, final String message) {
		final ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this, v.getId(), message);
		v.addTextChangedListener(textWatcher);
		final ErrorClearingTextWatcher oldWatcher = _viewsWithTextWatchers.get(v.getId());
		if (oldWatcher != null) {
			removeTextWatcher(v.getId(), oldWatcher);
			DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", v.getId(), message);
			
		}
		_viewsWithTextWatchers.put(v.getId(), textWatcher);
	}
	
	private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
		final EditText v = (EditText) _view.findViewById(editTextId);
		// Removal runs later on the view's message queue rather than immediately, so the watcher
		// stays attached until then.
		v.post(new Runnable() {
			@Override
			public void run() {
				v.removeTextChangedListener(textWatcher);
				DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
			}
		});
	}
	
	/**
	 * A link stays visible and clickable only when its config value exists and parses into a URI
	 * with a scheme. For example, "help/reset" parses but has no scheme, so the link is hidden; a
	 * parse failure is logged and also hides it.
	 */
	private void connectWebLink(final int viewId, final String configKey, final OnClickListener clickAction) {
		final TextView view = (TextView) _view.findViewById(viewId);
		final String sIdUrl = _settingsService.getString(configKey);
		boolean viewVisible = true;
		URI idUrl = null;
		if (sIdUrl != null) {
			try {
				idUrl = UriUtils.stringToJavaUri(sIdUrl);
			} catch (final URISyntaxException e) {
				DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "unable to parse a valid URL from the text in the configuration file: %s", sIdUrl);
			}
			if (idUrl != null && idUrl.getScheme() != null) {
				view.setOnClickListener(clickAction);
			} else {
				viewVisible = false;
			}
		} else
		{
			viewVisible = false;
		}
		
		if (!viewVisible) {
			view.setVisibility(View.GONE);
		}
	}
	
}
