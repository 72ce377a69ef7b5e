/*
 * Hosts the native library screen: a grid of folio covers, a progress bar, an optional sign-in
 * info view and an options menu whose items follow settings, sign-in and subscription state.
 * Dependencies arrive by injection in the constructor. `onCreate` attaches handlers to the library
 * model, network and authentication signals, and `onDestroy` detaches the same handler instances.
 * The handlers track the model's current state-changing operation. They show the progress bar
 * while an update, sign-out or subscribe runs, hide it when the operation's work is done and start
 * a fresh library update when sign-in or subscribe completes. Handlers may fire off the UI thread,
 * so every view or dialog change goes through `runOnUiThread`. `updateLibrary` asks before
 * fetching an empty library over a metered network.
 */
package com.adobe.dps.contentviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.dps.contentviewer.analytics.TrackerServiceUtils;
import com.adobe.dps.contentviewer.auth.AuthenticationProvider;
import com.adobe.dps.contentviewer.auth.ISignInHandler;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.library.CoverAdapter;
import com.adobe.dps.contentviewer.library.CoverGridView;
import com.adobe.dps.contentviewer.library.LibraryInfoView;
import com.adobe.dps.contentviewer.library.PreviewCachingStrategy;
import com.adobe.dps.contentviewer.library.PreviewCachingStrategyFactory;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.model.LibraryViewModel;
import com.adobe.dps.contentviewer.library.operation.LibraryUpdate;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationState;
import com.adobe.dps.contentviewer.library.operation.SignIn;
import com.adobe.dps.contentviewer.library.operation.SignOut;
import com.adobe.dps.contentviewer.library.operation.Subscribe;
import com.adobe.dps.contentviewer.library.operation.exceptions.DistributionException;
import com.adobe.dps.contentviewer.library.operation.exceptions.PurchasingException;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.library.settings.SettingsActivity;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.placeholder.SdcardBrowserActivity;
import com.adobe.dps.contentviewer.purchasing.PurchasingService;
import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.AlertUtils;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.ExternalIntentHandler;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.PdfUtils;
import com.adobe.dps.contentviewer.utils.PreferencesService;
import com.adobe.dps.contentviewer.utils.UriUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * Also serves as the `ISignInHandler` that the host activity's sign-in flow calls, so sign-in
 * requests pass through `signIn` below and get a follow-up library update.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler
{

    /**
     * Package-private so the injection adapter in the same package can assign them; all are filled
     * before `onCreate` touches them.
     */
    @Inject LibraryViewModel _libraryViewModel;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject SettingsService _settingsService;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject LibraryModel _libraryModel;
    @Inject NetworkUtils _networkUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject TrackerServiceUtils _trackerServiceUtils;
    @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
    @Inject PreferencesService _preferencesService;
    @Inject AlertUtils _alertUtils;

    private CoverGridView _gridView;
    private ProgressBar _progressBar;
    /**
     * Holds a strategy only between `onStart` and `onStop`; `onStop` unregisters this exact
     * instance and then clears it.
     */
    private PreviewCachingStrategy _cachingStrategy = null;
    /**
     * Set to true on every `onStart` and cleared only when a `LibraryUpdate` completes, so network
     * reconnects trigger an update until one succeeds during the current start.
     */
    private boolean _libraryUpdateNeeded = true;
    /**
     * Stays false until the menu has been inflated once; `workaroundMenuPrerendering` does nothing
     * before then.
     */
    private boolean _optionsMenuCreated = false;
    private SearchView _searchView;
    private MenuItem _searchItem;
    // Toggle to show and hide the search functionality in the ActionBar
    private final boolean _folioFilterOn = false;
    /**
     * Non-null while the metered-network dialog is showing, which stops `updateLibrary` from
     * stacking a second copy; each of the dialog's buttons resets it to null.
     */
    private AlertDialog _meteredAlertDialog = null;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler =
        new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
            @Override
            public void onDispatch(List<PropertyChange<LibraryModel>> obj) {
                // A single dispatch may carry several property changes, so each is checked by its
                // property name string, and the two names handled here are independent.
                for (PropertyChange<LibraryModel> change : obj) {
                    if ( change.getPropertyName().equals("currentStateChangingOperation") ) {
                        // The operation is read back from the model rather than from the change
                        // entry; a null or unrelated operation matches none of the `instanceof`
                        // checks and is skipped.
                        Operation operation = _libraryModel.getCurrentStateChangingOperation();
                        if ( operation instanceof LibraryUpdate
                             || operation instanceof SignOut
                             || operation instanceof Subscribe) {
                            // `addOnce` ties the done handler to this one operation only; the done
                            // handler later hides the progress bar again for all three operation
                            // kinds.
                            operation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    _progressBar.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // Subscribe operations get a second one-shot handler on the same work-done
                        // signal, so a purchasing failure raises an alert besides hiding the
                        // progress bar.
                        if ( operation instanceof Subscribe ) {
                            ((Subscribe)operation).getWorkDoneSignal().addOnce(_subscribeExceptionHandler);
                        }
                    }
                    if (change.getPropertyName().equals("isCurrentlySubscribed")) {
                        workaroundMenuPrerendering();
                    }
                }
            }
        };

    private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler
        = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> obj) {
            // Only a `PurchasingException` leads to an alert; other throwables, or none, are
            // ignored here, and `alert` itself skips a message id of 0.
            Throwable t = obj.getThrowable();
            if (t instanceof PurchasingException) {
                alert(((PurchasingException)t).getAlertMessageId());
            }
        }
    };

    private final Signal.Handler<NetworkInfo> _networkChangeHandler =
        new Signal.Handler<NetworkInfo>() {
            public void onDispatch(NetworkInfo netInfo) {
                // Acts only on a non-null, connected network while an update is still owed for
                // this start.
                if (_libraryUpdateNeeded && netInfo != null && netInfo.isConnected()) {
                    // Only update when no StateChangingOperation is active.
                    if ( _libraryModel.getCurrentStateChangingOperation() == null ) {
                        // Skipping while an operation is active avoids starting an update over a
                        // running sign-out, subscribe or update; the flag stays true, so a later
                        // network change can retry.
                        updateLibrary();
                    }
                }
            }
        };
        
    private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler =
        new Signal.Handler<Operation<Void>>() {
            @Override
            public void onDispatch(Operation<Void> libraryUpdate) {
                // Only a `LibraryUpdate` changes state here. A completed one clears the update
                // flag. A failed one whose `DistributionException` carries `INVALID_TICKET` signs
                // the user out, which starts a `SignOut` that the change handler tracks in turn.
                if (libraryUpdate instanceof LibraryUpdate) {
                    if (libraryUpdate.getState() == OperationState.COMPLETED) {
                        _libraryUpdateNeeded = false;
                    }
                    else {
                        Throwable t = libraryUpdate.getThrowable();
                        if (t instanceof DistributionException
                            && ((DistributionException) t).getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
                            _libraryModel.signOut();
                        }
                    }
                }

                // Runs for every operation kind that reached this handler, so the progress bar
                // shown by the change handler is hidden and the info view rechecked once the work
                // is done.
                runOnUiThread(new Runnable() {
                    public void run() {
                        _progressBar.setVisibility(View.INVISIBLE);
                        setupLibraryInfoView();
                    }
                });
            }
        };

    /**
     * The new authentication value is not used; the menu and the info view re-read sign-in state
     * themselves.
     */
    private Signal.Handler<Boolean> _authChangeHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(final Boolean authenticated) {
            workaroundMenuPrerendering();
            runOnUiThread(new Runnable() {
                public void run() {
                    setupLibraryInfoView();
                }
            });
        }
    };
    
    /**
     * Registered on the same library change signal as `_libraryChangeHandler`; it reacts only to
     * `isCurrentlySubscribed` by refreshing the menu.
     */
    private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler =
        new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
            
            @Override
            public void onDispatch(List<PropertyChange<LibraryModel>> changeList) {
                for (PropertyChange<LibraryModel> change : changeList) {
                    if(change.getPropertyName().equals("isCurrentlySubscribed")){
                        workaroundMenuPrerendering();
                    }
                }
            }
        };

    /**
     * Attached by `signIn` to the operation's removed signal; only a `COMPLETED` state starts a
     * library update, so a failed or cancelled sign-in leaves the library as it is.
     */
    private Signal.Handler<Operation<Void>> _signInFinishedHandler = new Signal.Handler<Operation<Void>>() {

        @Override
        public void onDispatch(Operation<Void> op) {
            if ( OperationState.COMPLETED.equals(op.getState()) ) {
                updateLibrary();
            }
        }
    };

    /**
     * Attached by `subscribe` in the same way, updating the library only after a subscribe
     * operation completes.
     */
    private Signal.Handler<Operation<Void>> _subscribeFinishedHandler = new Signal.Handler<Operation<Void>>() {

        @Override
        public void onDispatch(Operation<Void> op) {
            if ( OperationState.COMPLETED.equals(op.getState()) ) {
                updateLibrary();
            }
        }
    };
    
    //
    // Sign In Related Section Start
    //
    private LibraryInfoView _libraryInfoView;
    
    /**
     * The `acv:signIn` link opens the sign-in flow; any other URI string is parsed and handed to
     * the system through an `ACTION_VIEW` intent.
     */
    private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener() {
        @Override
        public void onClick(String uri) {
            if (uri.equals("acv:signIn")) {
                showAuthentication();
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        }
    };
    
    //
    // Instance Section Start
    //
    
    public NativeLibraryFragment() {
        // Injection happens at construction, so the injected fields are set before any lifecycle
        // callback runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // A retained fragment survives activity recreation without `onCreate`/`onDestroy`, so the
        // signal registrations below persist across configuration changes while views are rebuilt
        // in `onCreateView`.
        setRetainInstance(true);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the framework to call `onCreateOptionsMenu` and `onOptionsItemSelected` on
        // this fragment.
        setHasOptionsMenu(true);
        // Each registration here has a matching `remove` in `onDestroy` using the same handler
        // field, which is why the handlers are held in fields rather than created inline.
        _libraryModel.getChangedSignal().add(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
        _libraryModel.getChangedSignal().add(_subscribedChangeHandler);
    }

    public void onDestroy() {
        super.onDestroy();
        _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
        _libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
    }

    /**
     * Runs again whenever the view hierarchy is rebuilt, so the progress bar, grid and info view
     * references are replaced each time.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        _progressBar = (ProgressBar)view.findViewById(R.id.adui_progress);
        _progressBar.setIndeterminate(true);
        _gridView = (CoverGridView)view.findViewById(R.id.coverGridView);

        // Add the sign in information view when running Adobe Content Viewer.
        if (_settingsService.isAdobeContentViewer()) {
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            inflater.inflate(R.layout.library_info_view, frameLayout);

            _libraryInfoView = (LibraryInfoView) view.findViewById(R.id.info_view);
            _libraryInfoView.setOnLinkClickListener(_onLinkClickListener);
            setupLibraryInfoView();
        }
        
        // The adapter starts from the view model's current displayable folios, and the
        // asynchronous refresh afterwards brings that list up to date.
        CoverAdapter adapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider,
                _libraryViewModel.getDisplayableFolios());
        _libraryViewModel.updateDisplayableFoliosAsync();
        _gridView.setAdapter(adapter);
        return view;
    }
    
    public void onStart() {
        super.onStart();
        _libraryUpdateNeeded = true;
        // A new caching strategy is created per start for the current grid and registered both as
        // data set observer and scroll listener; `onStop` reverses both.
        _cachingStrategy = _cachingStrategyFactory.create(_gridView);
        _gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(_cachingStrategy);
    }

    public void onResume() {
        super.onResume();

        // Ask the user if the usage data can be transmitted.
        Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");

        // `showOptInDialog` is a nullable `Boolean`, so a missing setting counts as false; a null
        // stored preference means the user has never answered, so the prompt appears only until a
        // choice is saved.
        if ( showOptInDialog != null
             && showOptInDialog.booleanValue()
             && _preferencesService.getBoolean(R.string.enable_usage_tracker_key) == null ) {
            _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
        }

        // Every resume requests an update, which may show the metered-network dialog instead of
        // fetching.
        updateLibrary();
    }
    
    public void onStop() {
        super.onStop();
        // Must unregister the same instance registered in `onStart`, so it runs before the field
        // is cleared.
        _gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(null);
        _cachingStrategy = null;
        _previewProvider.stopCachingAndClearMemoryCache();
        // Release bitmap resources.
        _bitmapFactory.releaseResources(false);
    }

    /**
     * Inflates the full menu and then removes items that do not apply. For example, an empty
     * `IntegratorId` with a non-empty `AccountId` removes the sign-in item, while both empty keeps
     * it.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.library, menu);
        // Remove the sign in action if only an account ID is configured.
        if (Strings.isNullOrEmpty(_settingsService.getString("IntegratorId")) &&
            !Strings.isNullOrEmpty(_settingsService.getString("AccountId"))) {
            menu.removeItem(R.id.action_authentication);
        }

        // Remove the subscription action if no subscription is configured.
        if (Strings.isNullOrEmpty(_settingsService.getString("Marketplace/Amazon/DefaultSubscription"))) {
            menu.removeItem(R.id.action_show_subscribe_dialog);
        }

        // Hide the privacy policy link if the URL is not valid or points to a local file.
        String privacyPolicyUrl = _settingsService.getString("PrivacyPolicyUrl");

        // A URL that fails validation, or one that is a valid file URI, removes the privacy policy
        // item, so only non-file URIs reach `onOptionsItemSelected`.
        if (!UriUtils.isUriValid(privacyPolicyUrl) || UriUtils.isFileUriValid(privacyPolicyUrl)) {
            menu.removeItem(R.id.action_privacy_policy);
        }

        // Remove the sd card, refresh and rendering toggle actions.
        menu.removeItem(R.id.action_open_from_sdcard);
        // These items are removed unconditionally on every menu creation.
        menu.removeItem(R.id.action_refresh);
        menu.removeItem(R.id.action_base_remove);
        menu.removeItem(R.id.action_use_mupdf);

        // Because `_folioFilterOn` is a final false, the search item is removed; the search view
        // is wired up only when that toggle is true.
        if ( _folioFilterOn ) {
            _searchItem = menu.findItem(R.id.search);
            setupSearchView();
        }
        else {
            menu.removeItem(R.id.search);
        }

        // Marks that later model or authentication signals may invalidate the menu and trigger
        // `onPrepareOptionsMenu`.
        _optionsMenuCreated = true;
    }

    /**
     * Runs after each `invalidateOptionsMenu`, so titles and visibility follow the current model
     * state; the null checks cover items that `onCreateOptionsMenu` removed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Modify the sign in MenuItem depending on the authentication status.
        MenuItem profileItem = menu.findItem(R.id.action_authentication);

        if (profileItem != null) {
            if (_libraryModel.isSignedIn()) {
                profileItem.setTitle(getResources().getString(R.string.sign_out));
            } else {
                profileItem.setTitle(getResources().getString(R.string.sign_in));
            }
        }

        // Modify the subscription MenuItem depending on the subscription status.
        MenuItem subscriptionItem = menu.findItem(R.id.action_show_subscribe_dialog);

        if (subscriptionItem != null) {
            if (_libraryModel.isCurrentlySubscribed()) {
                subscriptionItem.setVisible(false);
            } else {
                subscriptionItem.setVisible(true);
            }
        }
    }

    /**
     * Items are matched by id in sequence and the result of the superclass call is always
     * returned, whether or not an item matched.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_authentication) {
            if (_libraryModel.isSignedIn()) {
                _libraryModel.signOut();
            } else {
                showAuthentication();
            }
        } else if (item.getItemId() == R.id.action_show_subscribe_dialog) {
            showSubscription();
        } else if(item.getItemId() == R.id.action_privacy_policy) {
            Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        } else if (item.getItemId() == R.id.action_about) {
            showAboutDialog();
        } else if (item.getItemId() == R.id.action_open_from_sdcard) {
            startActivityForResult(new Intent(getActivity(), SdcardBrowserActivity.class), 0);
        } else if (item.getItemId() == R.id.action_refresh) {
            updateLibrary();
        } else if (item.getItemId() == R.id.action_base_remove) {
            // These flip static flags on `PdfUtils`, so the change is process-wide rather than
            // scoped to this fragment.
            PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
        } else if (item.getItemId() == R.id.action_use_mupdf) {
            PdfUtils.enableMuPDF = !PdfUtils.enableMuPDF;
        } else if (item.getItemId() == R.id.action_preferences) {
            Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(settingsIntent, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the host activity is not a `LibraryActivity`, including when the fragment
     * is detached and `getActivity` is null.
     */
    public void showAuthentication() {
        if(getActivity() instanceof LibraryActivity) {
            ((LibraryActivity)getActivity()).showAuthentication();
        }
    }

    /**
     * The activity is captured on the calling thread before the purchase runs on the background
     * executor. An `ERROR` response is logged. Any other response starts a subscribe operation,
     * and an exception thrown anywhere in the purchase is caught and logged.
     */
    public void showSubscription() {
        final LibraryActivity activity = (LibraryActivity)getActivity();
        
        _executor.execute(new Runnable() {
            
            public void run() {
                try {
                    String productId = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
                    PurchasingService.PurchaseResponse purchaseResponse = _purchasingServiceFactory
                            .getPurchasingService().purchase(activity, productId, "");
                    
                    if (purchaseResponse.response == PurchasingService.Response.ERROR) {
                        DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
                    } else {
                        subscribe(productId, purchaseResponse);
                    }
                } catch (Exception e) {
                    DpsLog.i(DpsLogCategory.PURCHASING, e, "[%s] Something went wrong while purchasing a subscription %s",
                        _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
                }
            }
        });
    }

    /**
     * Shows an alert dialog that displays the applications build version as the message.
     */
    private void showAboutDialog() {
        // Builds the message in order: base text, then the marketing version if present, then the
        // client version in parentheses. When the client version is empty, the viewer version in
        // compact form with a `v` prefix is used instead, for example `\n\n2.0\n(v<compact
        // version>)` when only a marketing version of 2.0 is set.
        String aboutMessage = getResources().getString(R.string.about_dialog_message) + "\n\n";

        // Add marketing version if available.
        String marketingVersion = _deviceUtils.getMarketingVersion();

        if (!Strings.isNullOrEmpty(marketingVersion)) {
            aboutMessage += marketingVersion;
        }

        // Add version.
        String clientVersion = _deviceUtils.getClientVersion();

        if (!clientVersion.isEmpty()) {
            aboutMessage += ("\n(" + clientVersion + ")");
        } else {
            aboutMessage += ("\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")");
        }

        // Show acknowledgments for Adobe Content Viewer.
        if (_settingsService.isAdobeContentViewer()) {
            aboutMessage += "\n\n" + getResources().getString(R.string.acknowledgements_dialog_view);
        }

        // Uses the application's current activity rather than `getActivity`; the dialog is skipped
        // and an error logged when there is none.
        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null) {
            new AlertDialog.Builder(currentActivity)
                    .setMessage(aboutMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
        }
    }
    
    private void alert(final int messageId) {
        // Captured before posting so the runnable uses the activity the fragment had when the
        // alert was requested.
        final Activity activity = getActivity();
        
        runOnUiThread(new Runnable() {
            public void run() {
                if ( messageId != 0 ) {
                    new AlertDialog.Builder(activity)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok, null)
                    .show();
                }
            }
        });
    }

    /**
     * Invalidation is posted to the UI thread and only after the menu exists. The null check
     * covers the fragment being detached by the time the runnable runs.
     */
    private void workaroundMenuPrerendering() {
        if (_optionsMenuCreated) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /**
     * Visible only when the user is not authenticated and the library has no folios; any folio or
     * a signed-in user hides it.
     */
    private void setupLibraryInfoView() {
        if (_settingsService.isAdobeContentViewer()) {
            // Only show the sign in view if the current user is not authenticated and the library is empty.
            if (!_authenticationProvider.isAuthenticated() && _libraryModel.getFolios().isEmpty()) {
                _libraryInfoView.setVisibility(View.VISIBLE);
            } else {
                _libraryInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Single route by which signal handlers, which may run on other threads, reach views and
     * dialogs.
     */
    private void runOnUiThread(Runnable runnable) {
        _threadUtils.runOnUiThread(runnable);
    }

    /**
     * A null preference counts as false. With no folios, a metered network and the preference
     * unset or false, the user is asked first. For example, a fresh install on metered Wi-Fi gets
     * the dialog, while one folio or the preference set to true calls `update` directly.
     */
    private void updateLibrary() {
        // Always update if the checkbox is true.
        Boolean updateAlways = _preferencesService.getBoolean(R.string.update_always_key);
        boolean forceEnabled = updateAlways != null && updateAlways.booleanValue();

        if (_libraryModel.getFolios().size() == 0
                && _networkUtils.isNetworkMetered()
                && !forceEnabled) {
            // The check runs on the calling thread while the field is assigned on the UI thread,
            // so only a dialog already shown blocks a new one.
            if (_meteredAlertDialog == null) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(R.string.metered_wifi);
                        alertDialogBuilder.setMessage(R.string.metered_wifi_message);
                        // Non-cancelable, so the dialog can close only through one of the three
                        // buttons, each of which clears `_meteredAlertDialog`.
                        alertDialogBuilder.setCancelable(false);

                        // The user allows the app to update the library over metered wifi, but only this time.
                        alertDialogBuilder.setPositiveButton(R.string.update_once, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _libraryModel.update();
                                _meteredAlertDialog = null;
                                dialog.dismiss();
                            }
                        });

                        // The user allows the app to update the library over metered wifi for the next time.
                        alertDialogBuilder.setNeutralButton(R.string.update_always, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set the app to update always.
                                _preferencesService.setBoolean(R.string.update_always_key, true);
                                _libraryModel.update();
                                _meteredAlertDialog = null;
                                dialog.dismiss();
                            }
                        });

                        // The user doesn't allow the app to update the library.
                        alertDialogBuilder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _meteredAlertDialog = null;
                                dialog.dismiss();
                            }
                        });

                        // `show()` returns the created dialog, which is kept so the check at the
                        // top of `updateLibrary` can see it.
                        _meteredAlertDialog = alertDialogBuilder.show();
                    }
                });
            }
        } else {
            _libraryModel.update();
        }
    }

    /**
     * Assumes `_searchItem` was set from the inflated menu; a null action view leaves the search
     * without listeners.
     */
    private void setupSearchView() {
        _searchView = (SearchView) _searchItem.getActionView();

        if( _searchView != null){
            _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Collapses the search item and resets the query once focus leaves an empty
                    // query field, so an empty search does not stay expanded.
                    if ( !hasFocus && (_searchView.getQuery() == null || _searchView.getQuery().length() == 0) ) {
                        _searchItem.collapseActionView();
                        _searchView.setQuery("",false);
                    }
                }
            });

            _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke; returning true marks the event as handled.
                    informAdapterToProcessFilter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    informAdapterToProcessFilter(query);

                    // Hide virtual keyboard.
                    Context mContext = MainApplication.getAppContext();
                    // Submitting filters once more and hides the soft keyboard using the
                    // application context's input method service.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
                    return true;
                }
            });
        }
    }

    /**
     * The constraint is stored on the view model and also applied to the adapter's filter. The
     * grid's adapter is unwrapped when it is a `HeaderViewListAdapter`, and anything other than a
     * `CoverAdapter` gets no filter call.
     */
    private void informAdapterToProcessFilter(String constraint){
        _libraryViewModel.setFilterConstraint(constraint);
        ListAdapter adapter = _gridView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter)adapter).getFilter().filter(constraint);
        }
    }

    @Override
    public SignIn signIn(String userName, String pass) {

        // The model may return null, for example when it does not start the operation, and the
        // caller receives that null unchanged.
        SignIn signIn = _libraryModel.signIn(userName, pass);

        if (signIn != null) {
            // Listening on the removed signal means the update check runs once the sign-in
            // operation has been removed from the model, after it ends in any state.
            signIn.getRemovedSignal().addOnce(_signInFinishedHandler);
        }

        return signIn;
    }

    private Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse purchaseResponse) {
        // A null result means the model did not start the subscribe operation.
        Subscribe subscribe = _libraryModel.subscribe(productId, purchaseResponse);

        if (subscribe != null) {
            // On success, the finished handler updates the library once the operation is removed
            // and has completed.
            subscribe.getRemovedSignal().addOnce(_subscribeFinishedHandler);
        } else {
            // Retry once the current state changing operation has been removed.
            _libraryModel.getCurrentStateChangingOperation().getRemovedSignal()
                .addOnce(new Signal.Handler() {
                    @Override
                    public void onDispatch(Object obj) {
                        // The retry calls `subscribe` again with the same product and response,
                        // which either starts the operation or waits on the next active operation;
                        // in this branch the method returns null to its caller.
                        subscribe(productId, purchaseResponse);
                    }
                });
        }

        return subscribe;
    }
}
