/*
 * Shows a single folio full screen and keeps that view in step with orientation, storage and
 * navigation changes. onCreate resolves the folio from intent extras, either by id from the
 * library model or by parsing a manifest under a directory or Uri. It then forces the folio's
 * supported orientation and, when the device is already in the right orientation, builds the view
 * controller, wires taps to the HUD and starts a background lazy parse beginning at the focused
 * article. Signal handlers react to parse completion, back-stack changes and storage removal, and
 * they move UI work onto the main thread. onPause persists the folio on the executor, while
 * onDestroy cancels the parse and releases shared resources only when the activity is finishing or
 * changing configuration. The activity recreates itself whenever the displayed orientation no
 * longer matches the device's orientation.
 */
package com.adobe.dps.contentviewer.folioview;

import static com.adobe.dps.contentviewer.debug.log.DpsLogCategory.ACTIVITY;
import static com.adobe.dps.contentviewer.debug.log.DpsLogCategory.DATABASE;
import static com.adobe.dps.contentviewer.debug.log.DpsLogCategory.FOLIO_CONTROLLER;
import static com.adobe.dps.contentviewer.debug.log.DpsLogCategory.FOLIO_VIEW;
import static com.adobe.dps.contentviewer.debug.log.DpsLogCategory.FOLIO_VIEWMODEL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.content.ContentFactory;
import com.adobe.dps.contentviewer.content.MediaPlaybackManager;
import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioReaderException;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewController;
import com.adobe.dps.contentviewer.folioview.controller.HudViewController;
import com.adobe.dps.contentviewer.folioview.controller.NavigationController;
import com.adobe.dps.contentviewer.folioview.controller.ViewControllerFactory;
import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dps.contentviewer.folioview.gesture.FolioViewGestureListener;
import com.adobe.dps.contentviewer.folioview.model.FolioViewModel;
import com.adobe.dps.contentviewer.folioview.view.FolioDrawerLayout;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.image.BitmapPool;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.FolioParse;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.OperationFactory;
import com.adobe.dps.contentviewer.model.ContentImpl;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.model.ScrollPosition;
import com.adobe.dps.contentviewer.pdf.PdfManager;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.DeviceUtils;
import com.adobe.dps.contentviewer.utils.DpsActivity;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.adobe.dps.contentviewer.utils.StorageLocation;
import com.adobe.dps.contentviewer.utils.StorageUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

/**
 * The main activity for the folio viewer. Simply contains the folio view.
 */
public class FolioActivity extends DpsActivity {
    /**
     * These injected fields are filled by the constructor's graph injection, so they are already
     * usable when onCreate runs.
     */
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    NavigationController _navigationController;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioViewModel _viewModel;
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    BitmapPool _bitmapPool;
    @Inject
    PdfManager _pdfManager;
    @Inject
    MediaPlaybackManager _mediaPlaybackManager;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    StorageUtils _storageUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    FolioViewGestureDetector _gestureDetector;
    @Inject
    FolioViewGestureListener _gestureListener;
    @Inject
    ContentFactory _contentFactory;

    /**
     * Stays null when onCreate returns early, for example when the folio needs rotation. The
     * options menu and onDestroy check for null before using it.
     */
    private FolioViewController _folioViewController;
    /**
     * Guards _folioParseOperation, which onCreate and onDestroy change on the UI thread and the
     * parse handler clears from whichever thread dispatches the work-done signal.
     */
    private final Object _folioParseOperationLock = new Object();
    private FolioParse _folioParseOperation;
    /**
     * Registered with addOnce, so it runs at most once for each parse. It clears the current
     * operation under the lock and reads the id before clearing it, so the log can name the folio.
     * A failed parse then closes the activity through postParseError.
     */
    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>() {
        @Override
        public void onDispatch(Operation<FolioParse.Progress> op) {
            String folioId = null;
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null)
                    folioId = _folioParseOperation.getFolioId();
                _folioParseOperation = null;
            }
            DpsLog.d(FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null ? "<unknown>" : folioId);
            Throwable error = op.getThrowable();
            if (error != null)
                postParseError(error);
        }
    };

    private HudViewController _hudController;
    private MenuItem _backButton = null;

    /**
     * True when the folio allows only one orientation and the device is in the other one. In that
     * case onCreate stops before the navigation handlers are added, and onDestroy uses this flag
     * to skip removing them.
     */
    private boolean _activityNeedsRotation = false;

    private FolioDrawerLayout _contentView = null;

    public FolioActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the folio (if any)
        final Folio folio = getFolioFromExtras(getIntent().getExtras());
        // A null result from getFolioFromExtras or a folio that is not viewable ends the activity
        // before any state is set up.
        if (folio == null || !folio.isViewable()) {
            DpsLog.e(FOLIO_VIEW, "Failed to load a folio from the Activity extras");
            finish();
            return;
        }

        _viewModel.setCurrentFolio(folio);

        // Closes the activity when the current folio's storage volume disappears or becomes
        // read-only. It reads the folio from the view model at dispatch time, so once onDestroy
        // clears it the handler does nothing.
        _storageChangedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void event) {
                Folio currentFolio = _viewModel.getCurrentFolio();
                if (currentFolio != null) {
                    StorageLocation storage =
                            _storageUtils.getLocation(currentFolio.getVolumeId());
                    if (storage == null || !storage.canWrite()) {
                        DpsLog.e(FOLIO_VIEW, "Storage location removed");
                        finish();
                    }
                }
            }
        };

        // Added before the orientation checks, so onDestroy can remove it even when onCreate
        // returned early.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        // The HUD controller is created before the early returns because onResume,
        // onWindowFocusChanged and toggleToc call it without a null check.
        _hudController = _controllerFactory.createHudViewController(this, folio);
        _hudController.hideHud();

        // Get the orientation supported by the folio
        SupportedOrientations supportedOrientation = _viewModel.getOrientationToRequest();
        // NONE means the folio declares no orientation that can be used, so the activity shows an
        // error toast and closes.
        if (supportedOrientation == SupportedOrientations.NONE) {
            DpsLog.toast(FOLIO_VIEW, getString(R.string.folio_open_error));
            finish();
            return;
        }

        final Orientation currentOrientation = _deviceUtils.getCurrentOrientation();

        // Example: a PORTRAIT_ONLY folio opened while the device is in LANDSCAPE sets the flag to
        // true. Any other supported value leaves the flag at false.
        if (supportedOrientation == SupportedOrientations.PORTRAIT_ONLY) {
            _activityNeedsRotation = (currentOrientation == Orientation.LANDSCAPE);
        } else if (supportedOrientation == SupportedOrientations.LANDSCAPE_ONLY) {
            _activityNeedsRotation = (currentOrientation == Orientation.PORTRAIT);
        }

        // The orientation is requested before checking the flag. When rotation is needed, the
        // method returns without building a view, and the rest of onCreate is left to the instance
        // that runs once the orientation has changed.
        _deviceUtils.setRequestedOrientation(this, supportedOrientation, true);

        if (_activityNeedsRotation)
            return;

        // Makes the hardware volume keys adjust the media stream, which is the stream used for
        // playback, while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _navigationController.setCurrentFolio(folio);
        // These registrations are paired with removals in onDestroy, which only happen when
        // _activityNeedsRotation is false, matching the early return above.
        _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
        _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

        // Create the top FolioViewController for this folio
        _folioViewController = _controllerFactory.createFolioController(folio, this);

        // The cast assumes the folio controller's root view is a FolioDrawerLayout; toggleToc
        // relies on it to open and close the left drawer.
        _contentView = (FolioDrawerLayout) _folioViewController.getView();
        setContentView(_contentView);

        // Records the orientation actually displayed; shouldRecreate compares the device
        // orientation against this value.
        _viewModel.setCurrentOrientation(currentOrientation);

        // Register with the gesture listener to intercept touch events
        _gestureListener.setRoot(_contentView);

        // Handles taps that nothing else consumed. A single tap hides the keyboard and clears
        // focus, then toggles the HUD. Double taps return false so they stay unconsumed.
        _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Dismiss the keyboard if it was open
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    focus.clearFocus();
                }

                // If an HUD View Controller has been created, show or hide the HUD View as necessary
                boolean consumed = false;
                if (_hudController != null) {
                    consumed = true;
                    if (_hudController.hudIsVisible())
                        _hudController.hideHud();
                    else
                        _hudController.showHud();
                }
                // Return true if the tap was consumed
                return consumed;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }
        });

        final String folioId = folio.getId();

        // When lazy parsing a folio, we'll parse starting
        // with the article currently being displayed.
        int parseStartArticleIndex = 0;
        // Example: a folio at BEGINNING with 10 articles starts parsing at index 0 with left
        // binding, or at index 9 with right binding, because reading begins at the last article. A
        // folio scrolled elsewhere starts at its focus index.
        if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
            if (folio.isRightBinding())
                parseStartArticleIndex = folio.getArticles().size() - 1;
        } else {
            parseStartArticleIndex = folio.getScrollPosition().getFocusIndex();
        }
        // Cancels any earlier parse before starting a new one, so at most one operation is
        // tracked. The handler is added before start so completion cannot be missed. A
        // DoubleStartException is only logged, and the operation stays in the field.
        synchronized (_folioParseOperationLock) {
            if (_folioParseOperation != null) {
                _folioParseOperation.cancel();
                _folioParseOperation = null;
            }
            _folioParseOperation = _operationFactory.createFolioParse(folio, parseStartArticleIndex);
            _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);
            DpsLog.d(FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
            try {
                _folioParseOperation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(FOLIO_VIEW, e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Make sure the HUD is hidden when the activity resumes.
        _hudController.hideHud();

        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touch events that reach the activity go to the folio gesture detector, and its return
        // value decides whether they are consumed.
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * Reads the bundle of extras to obtain the folio to view, either by its id or by
     * reading its manifest from a root directory.
     * 
     * @param extras A bundle containing extras defining the state of the activity. Null
     *            is logged as an error.
     * @return The Folio to view, or null if there was an error.
     */
    private Folio getFolioFromExtras(Bundle extras) {
        // Prohibit direct creation of the folio view activity. The
        // activity MUST be created with a bundle of arguments
        // containing either a full file path or a folio id.
        if (extras == null) {
            // A null bundle means the activity was started without a folio id or a directory, so
            // it fails at once.
            DpsLog.e(FOLIO_CONTROLLER,
                    "Bundle extras are null. Arguments are required to start the folio activity");
            return null;
        }

        // Setup information and variables for other delegates.
        Folio folio = null;

        // Retrieve the folio ID or folio root directory.
        // If only the ID is found, then load the Folio from the database instead.
        String folioId = extras.getString("folioId");

        if (folioId != null) {
            // An id takes priority over folio_dir; the folio is looked up in the library model's
            // loaded folios rather than parsed from disk.
            folio = _libraryModel.getFolios().get(folioId);
        } else {
            // Grab the folio root directory or Uri
            Object uriObj = extras.get("folio_dir");
            // folio_dir may be a Uri or any object whose toString() gives a path.
            if (uriObj == null) {
                DpsLog.e(FOLIO_CONTROLLER, "Folio root directory was null");
                return null;
            }

            // Defaults used when no scheme or manifest name is supplied. Extras override them only
            // when they are Strings; any other type is ignored.
            String scheme = "file";
            String manifestName = "Folio.xml";

            Object schemeObj = extras.get("folio_scheme");
            if (schemeObj instanceof String)
                scheme = (String) schemeObj;

            Object manifestObj = extras.get("folio_manifest");
            if (manifestObj instanceof String)
                manifestName = (String) manifestObj;

            Uri root;
            if (uriObj instanceof Uri)
                root = (Uri) uriObj;
            else
                root = Uri.parse(scheme + "://" + uriObj.toString());

            Uri manifest = Uri.withAppendedPath(root, manifestName);

            Context context = getApplicationContext();

            try {
                // Opening through the ContentResolver lets the manifest Uri use content schemes as
                // well as file paths.
                InputStream stream = context.getContentResolver().openInputStream(manifest);
                folio = _folioXmlReader.readTopLevelFolioXml(stream, root);
                try {
                    // The setters take a ModificationKey, which is read by reflection from
                    // ContentImpl's private field. A manifest-loaded folio and each part in its
                    // parts map are marked installed, and the folio is also marked viewable on the
                    // "internal" volume. Any failure here discards the folio.
                    Field modificationKey = ContentImpl.class.getDeclaredField("modificationKey");
                    modificationKey.setAccessible(true);
                    ModificationKey key = (ModificationKey) modificationKey.get(folio);
                    folio.setInstalled(key, true);
                    folio.setViewable(key, true);
                    folio.setVolumeId(key, "internal");

                    for (String id : folio.getPartsMap().keySet()) {
                        folio.getPartsMap().get(id).setInstalled(key, true);
                    }

                } catch (Exception e) {
                    DpsLog.e(FOLIO_VIEW, e);
                    folio = null;
                }
            } catch (FolioReaderException e) {
                folio = null;
            } catch (FileNotFoundException e) {
                DpsLog.e(FOLIO_VIEW, e);
                folio = null;
            }
        }
        return folio;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hide the status bar when the window gets focus, as long as the HUD is hidden
        if (hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Persistence runs on the background executor so the database write does not block the
        // pause. The folio is captured now, so a later clear of the view model does not affect
        // this write. An SQLException is logged and dropped.
        final Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s",
                            folio.getId());
                    try {
                        folio.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DATABASE, e);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown runs only when the activity is finishing or being recreated for a configuration
        // change. The parse is cancelled under the lock, and the controller and shared renderer
        // and bitmap resources are released. The view model is then cleared, which also disables
        // the storage handler.
        if (isFinishing() || isChangingConfigurations()) {
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }
            if (_folioViewController != null) {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }
            _rendererFactory.releaseResources();
            _bitmapFactory.releaseResources(false);

            // Disassociate the folio with the view model as well
            _viewModel.setCurrentFolio(null);
            _viewModel.setCurrentOrientation(null);
            // The navigation handlers were added only when no rotation was needed, so they are
            // removed under the same condition.
            if (!_activityNeedsRotation) {
                _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
            }
            _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the folio view was built. The about item is always
        // removed, and the back item is shown only if the navigation controller has an earlier
        // reading position to return to.
        if (_folioViewController != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.folio_menu, menu);
            menu.removeItem(R.id.folio_menu_about);
            _backButton = menu.findItem(R.id.folio_menu_back);
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item handled here returns true; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.folio_menu_toc:
                toggleToc();
                break;
            case R.id.folio_menu_back:
                _navigationController.goToLastSavedPosition();
                break;
            case android.R.id.home:
                _navigationController.gotoLibrary();
                break;
            case R.id.folio_menu_about:
                showAboutDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        DpsLog.d(ACTIVITY, "%s@%s - onNewIntent()", this.getClass().getSimpleName(),
                Integer.toHexString(hashCode()));
        Bundle extras = intent.getExtras();
        // Get the folio path
        final Folio folio = getFolioFromExtras(extras);

        // The activity recreates itself only for a folio that differs from the current one by
        // reference, or for an explicit isResetActivity request. setIntent runs first so the
        // recreated instance reads the new extras in onCreate.
        final boolean isReset = extras != null && extras.getBoolean("isResetActivity");

        if ((folio != null && !(folio == _viewModel.getCurrentFolio())) || isReset) {
            setIntent(intent);
            recreate();
        }
    }

    /**
     * Responds to a lazy parse error by showing an error toast and
     * closing the activity.
     * @param error Error details
     */
    private void postParseError(Throwable error) {
        // The parse handler may run off the main thread, so the toast and finish are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DpsLog.toast(FOLIO_VIEW, getString(R.string.folio_open_error));
                finish();
            }

        });
    }

    /**
     * Runs when the navigation controller saves a new back position. The back item is made visible
     * on the UI thread; the null check covers the case where the menu has not been created yet.
     */
    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void event) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the back button is not yet clickable/visible
                    if (_backButton != null && !_backButton.isVisible())
                        _backButton.setVisible(true);
                }
            });
        }
    };

    /**
     * After navigating back, the back item is hidden once no earlier position remains, and the HUD
     * timer restarts.
     */
    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void event) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_backButton != null && !_navigationController.canGoToPreviousReadingPosition())
                        _backButton.setVisible(false);
                    _hudController.startHudTimer();
                }
            });

        }
    };

    /**
     * Assigned in onCreate because it reads _viewModel and _storageUtils and calls finish() on
     * this instance.
     */
    private Signal.Handler<Void> _storageChangedHandler = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(),
                Integer.toHexString(hashCode()));
        super.onConfigurationChanged(newConfig);

        // Handles orientation changes delivered to this instance and uses the same check as
        // onResume.
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // The menu key opens or closes the table-of-contents drawer and counts as handled; all
        // other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleToc();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Toggles the left drawer when the content view exists, and hides the HUD in both cases.
     */
    private void toggleToc() {
        if (_contentView != null) {
            if (_contentView.isDrawerOpen(Gravity.LEFT))
                _contentView.closeDrawer(Gravity.LEFT);
            else
                _contentView.openDrawer(Gravity.LEFT);
        }
        _hudController.hideHud();
    }

    private void showAboutDialog() {
        final Folio folio = _viewModel.getCurrentFolio();

        if (folio != null) {
            // The article shown is the one at the folio's current focus index in its article list.
            String aboutMessage = "Folio ID: " + folio.getLocalStorageId() + "\n";
            aboutMessage +=
                    "Article ID: "
                            + folio.getArticles().get(folio.getScrollPosition().getFocusIndex())
                                    .getLocalStorageId();
            // The dialog is built on the application's current activity; when none is set, only an
            // error is logged.
            Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null) {
                new AlertDialog.Builder(currentActivity).setMessage(aboutMessage)
                        .setPositiveButton(R.string.ok, null).show();
            } else {
                DpsLog.e(ACTIVITY,
                        "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

    private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
        Orientation folioDisplayOrientation = _viewModel.getCurrentOrientation();
        // Returns false while the view model has no orientation, since no device orientation
        // equals null.
        return _deviceUtils.getCurrentOrientation() == folioDisplayOrientation;
    }

    /**
     * Recreation is wanted only when the keyguard is not blocking input, the screen is on and the
     * displayed orientation differs from the device's. A sleeping or locked device therefore waits
     * until it is awake and unlocked.
     */
    private boolean shouldRecreate() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the screen is off i.e. device is asleep, don't recreate until the
        // device awakes.
        // Time to recreate when the screen is awake and
        // the recommended system orientation mismatches with what is being
        // displayed now.
        return (!isKeyguardRestrictingInput() && powerManager.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation());
    }

    private void recreateActivity() {
        // Post the recreation instead of recreating immediately.
        _threadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                recreate();
            }
        }, 1, false);
    }

    private boolean isKeyguardRestrictingInput() {
        // Uses the application context's keyguard service, so this check does not depend on the
        // activity's own state.
        KeyguardManager km =
                (KeyguardManager) MainApplication.getAppContext().getSystemService(
                        Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

}
