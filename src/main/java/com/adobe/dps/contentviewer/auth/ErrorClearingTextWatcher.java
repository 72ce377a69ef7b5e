/*
 * Text watcher bound to one view ID and one error message of an AuthenticationFragment. After each
 * edit of the watched text, it asks the fragment to clear that transient error, passing itself
 * along with the ID and message. The before-change and on-change callbacks do nothing, so
 * afterTextChanged is the only callback that acts.
 */
package com.adobe.dps.contentviewer.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;

public class ErrorClearingTextWatcher implements TextWatcher
{
	private String _errorText = null;
	private int _myViewId = -1;
	private AuthenticationFragment _authFragment = null;
	
	public ErrorClearingTextWatcher(AuthenticationFragment authFragment,
									int myViewId, 
									String errorText)
	{
		_authFragment = authFragment;
		_myViewId = myViewId;
		_errorText = errorText;
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}
	
	@Override
	public void afterTextChanged(Editable editable)
	{
		// This runs after every change, not just the first, so the fragment can receive repeated
		// clear requests for the same error.
		_authFragment.clearTransientError(_myViewId, this, _errorText);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	public String getErrorText()
	{
		return _errorText;
	}

}
