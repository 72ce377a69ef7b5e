/*
 * Shows an indeterminate, cancelable progress message while sign-in runs. When the user cancels
 * it, the AuthenticationFragment given through setAuthFragment detaches its handler and clears its
 * progress flag.
 */
package com.adobe.dps.contentviewer.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.adobe.dps.contentviewer.R;

public class AuthProgressDialog extends DialogFragment {

	/**
	 * Must be set before the dialog can be cancelled. AuthenticationFragment sets it when it shows
	 * the dialog and sets it again in onResume after being recreated.
	 */
	private AuthenticationFragment _fragment = null;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getResources().getString(R.string.auth_in_progress));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		
		return pd;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		_fragment.cleanupAfterDialog();
	}
	
	public void setAuthFragment(final AuthenticationFragment frag) {
		_fragment = frag;
	}
	
}
