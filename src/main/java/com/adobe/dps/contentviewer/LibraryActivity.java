/*
 * Entry activity of the library: it picks an HTML or native library fragment depending on whether
 * the HTML library assets are available, places it under the tag "libraryFragmentTag", shows the
 * authentication dialog on demand and routes sign-in requests. Sign-in goes to the library
 * fragment when it handles sign-in itself, otherwise to the library model. When the chosen handler
 * returns null, the request is retried once the current state-changing operation dispatches its
 * removed signal.
 */
package com.adobe.dps.contentviewer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.dps.contentviewer.auth.AuthProgressDialogFactory;
import com.adobe.dps.contentviewer.auth.AuthenticationFragment;
import com.adobe.dps.contentviewer.auth.AuthenticationHandlerFactory;
import com.adobe.dps.contentviewer.auth.ISignInHandler;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.SignIn;
import com.adobe.dps.contentviewer.purchasing.PurchasingActivity;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.AssetUtils;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.NetworkUtils;

import javax.inject.Inject;

/**
 * The main activity which hosts the library fragment (HTML or native) and handles signing in.
 *
 * This activity must be the root activity on its task when launched as a new task.
 */
public class LibraryActivity extends PurchasingActivity implements ISignInHandler {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;

    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    AssetUtils _assetUtils;

    public LibraryActivity() {
        // Inject all dependencies from the application graph
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mask tests only the new-task flag, whatever other flags are set; a new-task launch
        // that lands above existing activities would put a second library on the stack, so this
        // instance finishes before any layout or fragment work.
        if (!isTaskRoot()
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
            finish();
            return;
        }

        _deviceUtils.setOrientationFromManifestLock(this);

        super.setContentView(R.layout.activity_library);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // After recreation the fragment manager restores the tagged fragment, so it is reused
        // instead of building another; the replace below keeps the same tag so later lookups still
        // find it.
        Fragment libraryFragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
        if (libraryFragment == null) {
            if(isHTMLLibraryEnabled()) {
                libraryFragment = new HtmlLibraryFragment();
            }
            else {
                libraryFragment = new NativeLibraryFragment();
            }
        }

        //add the fragment to the layout, with the specific tag so that we find it in calls to getFragmentManager().findFragmentByTag()
        fragmentTransaction.replace(R.id.library_container, libraryFragment, "libraryFragmentTag");
        fragmentTransaction.commit();
    }

    public void showAuthentication() {
        // The tag lookup keeps repeated calls from stacking a second authentication dialog.
        Fragment dialog = getFragmentManager().findFragmentByTag("authDialog");

        if(dialog == null) {
            new AuthenticationFragment().show(getFragmentManager(), "authDialog");

            // Runs the show transaction now, so a call made right after this one already finds the
            // "authDialog" tag.
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Native alerts are turned off exactly when the HTML library is in use.
     */
    public boolean shouldDisableNativeAlert() {
        return isHTMLLibraryEnabled();
    }

    private boolean isHTMLLibraryEnabled() {
        return _assetUtils.isHtmlLibraryAvailable();
    }

    @Override
    public SignIn signIn(String userName, String password) {
        SignIn result;
        Fragment fragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");

        if(fragment instanceof ISignInHandler) {
            result = ((ISignInHandler)fragment).signIn(userName, password);
        } else {
            result = _libraryModel.signIn(userName, password);
        }

        // A null result means no SignIn was returned now; the request is parked on the current
        // operation's removed signal for one dispatch, and the caller also gets null.
        if (result == null) {

            // Final copies let the anonymous handler capture the credentials.
            final String finalUserName = userName;
            final String finalPassword = password;

            //waiting for the current operation to end before retrying
            _libraryModel.getCurrentStateChangingOperation()
                    .getRemovedSignal()
                    .addOnce(new Signal.Handler() {
                        @Override
                        public void onDispatch(Object value) {
                            // Re-enters the whole method, so routing is decided again and a second
                            // null result queues another retry.
                            LibraryActivity.this.signIn(finalUserName, finalPassword);
                        }
                    });
            return null;
        }
        return result;
    }
}
