/*
 * Builds usage events for folio reading, overlays, video, links, downloads, purchases and app
 * start/close, and writes each as one log line while the user's opt-in preference is on. Public
 * track methods fill a TrackEvent from their arguments. Folio-scoped events also take the reading
 * context kept in fields (folio, article stack, screen). Every event also gets network state and
 * screen orientation, and then goes to a single dispatch handler that drops it whenever tracking
 * is off. Overlay starts are also handed to per-type stop monitors, which share that handler.
 * Callers set the folio and article before folio-scoped events so those carry context, and setting
 * a new one first flushes stops for overlays still running.
 */
package com.adobe.dps.contentviewer.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.WindowManager;

import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.analytics.overlays.monitors.AudioOverlayMonitor;
import com.adobe.dps.contentviewer.analytics.overlays.monitors.OverlayStopMonitor;
import com.adobe.dps.contentviewer.analytics.overlays.monitors.VideoOverlayMonitor;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records the app's usage events while the user has opted in (the boolean preference named by
 * R.string.enable_usage_tracker_key; unset counts as opted out).
 *
 * The analytics backend is outside code: this service stands in for it by writing each event as
 * one line to the app's log (DpsLog, category ANALYTICS, info level). Nothing leaves the device.
 *
 * It starts the event monitors itself: the application start/close monitor (fed from the
 * application's activity lifecycle callbacks) and the overlay stop monitors (fed from the overlay
 * start/stop calls).
 */
@Singleton
public class TrackerService {
    private final Application _application;
    private final SharedPreferences _preferences;
    private final String _enabledKey;
    /**
     * Dispatched by updateTrackerEnabled only when the flag really changes, and outside the lock.
     */
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;
    /**
     * Volatile because it is read without the lock (dispatch handler, getter, download and
     * purchase methods) while writes happen under the instance lock in updateTrackerEnabled.
     */
    private volatile boolean _trackerEnabled;

    private final AnalyticsAppStartCloseMonitor _appStartCloseMonitor;
    /**
     * Catch-all monitor for every overlay type other than video and audio, including a null type;
     * see monitorFor.
     */
    private final OverlayStopMonitor _overlayStopMonitor;
    private final VideoOverlayMonitor _videoOverlayMonitor;
    private final AudioOverlayMonitor _audioOverlayMonitor;

    // Reading context, set by setFolio and setArticleInformation.
    private String _folioId;
    private String _issueId;
    private PurchaseType _folioPurchaseType;
    private String _subscriberId;
    private String _subscriberType;
    private SupportedOrientations _folioOrientations;
    /**
     * -1 means no article in focus; createFolioEvent then leaves stack id, title and advertisement
     * flag off the event.
     */
    private int _stackIndex = -1;
    private String _stackTitle;
    private boolean _isAdvertisement;
    private LayoutType _layoutType;
    /**
     * -1 means no screen shown yet; showArticle resets it on each article change, so a screen from
     * the previous article is not reported.
     */
    private int _screenIndex = -1;

    /**
     * Written only by the lifecycle callbacks and read through
     * isFolioActivityRecreatedDueToChangingConfiguration.
     */
    private boolean _folioActivityRecreatedDueToChangingConfiguration = false;

    /**
     * Sends an event to the backend (the log), and only while tracking is enabled.
     */
    private final Signal.Handler<TrackEvent> _dispatchHandler = new Signal.Handler<TrackEvent>() {
        @Override
        public void onDispatch(TrackEvent event) {
            // The monitors receive this handler in the constructor, so anything they dispatch
            // passes this check too and is dropped once tracking is off, even when the matching
            // start was recorded while it was on.
            if (_trackerEnabled) {
                sendToBackend(event);
            }
        }
    };

    // Kept in a field: SharedPreferences holds its listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener _preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Other keys in the default preferences file are ignored; the value is re-read
                    // with default false, so removing the key counts as opting out.
                    if (_enabledKey.equals(key)) {
                        updateTrackerEnabled(sharedPreferences.getBoolean(_enabledKey, false));
                    }
                }
            };

    private final Application.ActivityLifecycleCallbacks _lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Every activity start goes to the monitor, not only the first, and it is passed on
            // even while tracking is off; the event carries the activity and whether it is
            // changing configuration.
            _appStartCloseMonitor.monitorActivityStarted(createActivityEvent(TrackEventType.APP_START, activity));
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A resume, such as that of the recreated activity, ends the configuration-change
            // window opened in onActivityStopped or onActivityDestroyed.
            _folioActivityRecreatedDueToChangingConfiguration = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // During a rotation the old activity stops with isChangingConfigurations true, so the
            // flag reads true until the new instance resumes.
            _folioActivityRecreatedDueToChangingConfiguration = activity.isChangingConfigurations();
            _appStartCloseMonitor.monitorActivityStopped(createActivityEvent(TrackEventType.APP_CLOSE, activity));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroy follows stop for the same activity, so this normally writes the same answer
            // again; an activity finishing for good sets it false.
            _folioActivityRecreatedDueToChangingConfiguration = activity.isChangingConfigurations();
        }
    };

    @Inject
    public TrackerService(Application application, SignalFactory signalFactory, AnalyticsAppStartCloseMonitor appStartCloseMonitor) {
        _application = application;
        _trackerEnabledSignal = signalFactory.createSignal();
        _enabledKey = application.getString(R.string.enable_usage_tracker_key);
        _preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // The stored value is read before the listener is registered, so no change signal fires
        // for the value already on disk.
        _trackerEnabled = _preferences.getBoolean(_enabledKey, false);
        _preferences.registerOnSharedPreferenceChangeListener(_preferenceListener);

        // One monitor per overlay kind; monitorFor chooses among these three by overlay type.
        _overlayStopMonitor = new OverlayStopMonitor(_dispatchHandler);
        _videoOverlayMonitor = new VideoOverlayMonitor(_dispatchHandler);
        _audioOverlayMonitor = new AudioOverlayMonitor(_dispatchHandler);
        _appStartCloseMonitor = appStartCloseMonitor;
        // The start/close monitor gets its handler before the lifecycle callbacks are registered
        // below, so no callback can reach it uninitialized.
        _appStartCloseMonitor.initWithHandler(_dispatchHandler);
        application.registerActivityLifecycleCallbacks(_lifecycleCallbacks);
    }

    // ---------------------------------------------------------------- opt-in

    public boolean getTrackerEnabled() {
        return _trackerEnabled;
    }

    /**
     * Stores the user's answer; the change signal follows the stored preference.
     */
    public void setTrackerEnabled(boolean enabled) {
        // commit writes synchronously before the flag is updated. Whichever of the listener and
        // the direct call comes second sees no change, so the signal fires once: going from false
        // to true, the first call dispatches true and the second finds _trackerEnabled already
        // true.
        _preferences.edit().putBoolean(_enabledKey, enabled).commit();
        // The preference listener reports the change; this covers a listener that runs later.
        updateTrackerEnabled(enabled);
    }

    /**
     * Dispatches the new value each time the enabled flag changes.
     */
    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    /**
     * Compare-and-set under the instance lock keeps the listener and setTrackerEnabled from both
     * reporting one change; logging and the signal dispatch run after the lock is released, so
     * signal handlers run without holding it.
     */
    private void updateTrackerEnabled(boolean enabled) {
        boolean changed;
        synchronized (this) {
            changed = _trackerEnabled != enabled;
            _trackerEnabled = enabled;
        }
        if (changed) {
            DpsLog.i(DpsLogCategory.ANALYTICS, "Usage tracking %s", enabled ? "enabled" : "disabled");
            _trackerEnabledSignal.dispatch(enabled);
        }
    }

    // ---------------------------------------------------------------- folio reading

    /**
     * A new folio is being read: records the folio view.
     */
    public synchronized void setFolio(String folioId, String issueId, PurchaseType purchaseType, String subscriberId,
                                      String subscriberType, SupportedOrientations supportedOrientations) {
        // Runs before the fields change: the stop trigger built in stopAllOverlays reads the
        // outgoing folio and article, so flushed stops are attributed to where those overlays ran.
        stopAllOverlays();
        _folioId = folioId;
        _issueId = issueId;
        _folioPurchaseType = purchaseType;
        _subscriberId = subscriberId;
        _subscriberType = subscriberType;
        _folioOrientations = supportedOrientations;
        // The folio view is recorded with no article in focus (stack -1), so it carries folio
        // fields, network and orientation only.
        showArticle(null, false, -1, null, TrackEventType.FOLIO_VIEW);
    }

    /**
     * A new article has the focus: overlays still running in the previous one stop, and the
     * article view is recorded.
     */
    public synchronized void setArticleInformation(String title, boolean isAdvertisement, int stackIndex, LayoutType layoutType) {
        // Same ordering as setFolio: stops are flushed with the previous article's context before
        // showArticle overwrites it.
        stopAllOverlays();
        showArticle(title, isAdvertisement, stackIndex, layoutType, TrackEventType.FOLIO_ARTICLE_VIEW);
    }

    /** Takes the article in focus (none: stackIndex -1), with no screen yet, and records its view. */
    private void showArticle(String title, boolean isAdvertisement, int stackIndex, LayoutType layoutType, TrackEventType viewType) {
        _stackIndex = stackIndex;
        _stackTitle = title;
        _isAdvertisement = isAdvertisement;
        _layoutType = layoutType;
        // A new article has no screen until trackFolioContentView reports one.
        _screenIndex = -1;
        trackFolioEvent(viewType);
    }

    public synchronized void trackFolioContentView(int screenIndex) {
        // The screen stays current for later folio events (end of article, overlay stops, link
        // clicks) until the next article change.
        _screenIndex = screenIndex;
        trackFolioEvent(TrackEventType.FOLIO_CONTENT_VIEW);
    }

    public synchronized void trackFolioEndOfArticleReached() {
        trackFolioEvent(TrackEventType.FOLIO_END_OF_ARTICLE);
    }

    /** Sends an event carrying the current folio, article and screen, while tracking is enabled. */
    private void trackFolioEvent(TrackEventType type) {
        // Checked here as well as in the handler so that, with tracking off, the event is not
        // built at all, which would query connectivity and display state.
        if (_trackerEnabled) {
            _dispatchHandler.onDispatch(createFolioEvent(type));
        }
    }

    /**
     * True while the last activity that stopped (or was destroyed) is being recreated for a
     * configuration change; cleared when an activity resumes.
     */
    public boolean isFolioActivityRecreatedDueToChangingConfiguration() {
        return _folioActivityRecreatedDueToChangingConfiguration;
    }

    // ---------------------------------------------------------------- overlays

    public synchronized void trackFolioOverlayView(String overlayName, OverlayType type, int stackIndex, int screenIndex) {
        // Stack and screen come from the caller, not the current position; createOverlayEvent
        // decides how they override the article fields.
        if (_trackerEnabled) {
            _dispatchHandler.onDispatch(createOverlayEvent(TrackEventType.FOLIO_OVERLAY_VIEW, overlayName, type, stackIndex, screenIndex));
        }
    }

    public synchronized void trackFolioOverlayStarted(String overlayName, OverlayType type, int stackIndex, int screenIndex,
                                                      EngagementType engagementType, String triggeringOverlayName,
                                                      OverlayType triggeringOverlayType) {
        if (!_trackerEnabled) {
            return;
        }
        TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, type, stackIndex, screenIndex);
        // The caller's engagement stands unless the start came from another overlay and that
        // overlay's monitor returns a non-null engagement. The triggering type selects the
        // monitor, so a null or non-audio/video type asks the general one.
        event.engagementType = engagementType;
        event.triggeringOverlayName = triggeringOverlayName;
        event.triggeringOverlayType = triggeringOverlayType;
        if (triggeringOverlayName != null) {
            // A start caused by an inner overlay keeps the way that inner overlay was started.
            EngagementType triggering = monitorFor(triggeringOverlayType).getEngagementTypeOfTriggeringOverlay(triggeringOverlayName);
            if (triggering != null) {
                event.engagementType = triggering;
            }
        }
        dispatchOverlayStart(event);
    }

    /**
     * A user-initiated start of an overlay of the current article and screen (links).
     */
    public synchronized void trackFolioOverlayStartedAtCurrentPosition(String overlayName, OverlayType type) {
        // Passes the current stack and screen, so createOverlayEvent keeps the article title; the
        // lock is reentrant, so the nested synchronized call does not block.
        trackFolioOverlayStarted(overlayName, type, _stackIndex, _screenIndex, EngagementType.USER_INITIATED, null, null);
    }

    public synchronized void trackFolioOverlayStopped(String overlayName, OverlayType type) {
        if (!_trackerEnabled) {
            return;
        }
        // The stop trigger is placed at the current stack and screen, not where the overlay
        // started; with tracking off nothing reaches the monitor from here.
        TrackEvent trigger = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayName, type, _stackIndex, _screenIndex);
        monitorFor(type).monitorOverlayStopped(trigger);
    }

    public synchronized void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int position, int duration) {
        trackVideo(TrackEventType.VIDEO_STARTED, overlayName, stackIndex, screenIndex, position, duration);
    }

    public synchronized void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int position) {
        // Only a start knows the duration; -1 marks it unknown and sendToBackend omits a negative
        // duration.
        trackVideo(TrackEventType.VIDEO_STOPPED, overlayName, stackIndex, screenIndex, position, -1);
    }

    public synchronized void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int position) {
        trackVideo(TrackEventType.VIDEO_PAUSED, overlayName, stackIndex, screenIndex, position, -1);
    }

    public synchronized void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int position) {
        trackVideo(TrackEventType.VIDEO_RESUMED, overlayName, stackIndex, screenIndex, position, -1);
    }

    private void trackVideo(TrackEventType type, String overlayName, int stackIndex, int screenIndex, int position, int duration) {
        if (!_trackerEnabled) {
            return;
        }
        TrackEvent event = createOverlayEvent(type, overlayName, OverlayType.VIDEO, stackIndex, screenIndex);
        event.videoPosition = position;
        event.videoDuration = duration;
        // What goes out is the event returned by the video monitor's updateEventFromStart, not
        // necessarily the one built here. Video calls never pass through dispatchOverlayStart, so
        // monitorOverlayStarted is not called for them.
        _dispatchHandler.onDispatch(_videoOverlayMonitor.updateEventFromStart(event));
    }

    private void dispatchOverlayStart(TrackEvent event) {
        // The start is dispatched first; afterwards the same event object is handed to the monitor
        // for its type.
        _dispatchHandler.onDispatch(event);
        // Links have no running state, so nothing waits for their stop.
        if (event.overlayType != OverlayType.HYPERLINK) {
            // The audio monitor also sends the audio start, with its own copy of the event.
            monitorFor(event.overlayType).monitorOverlayStarted(event);
        }
    }

    private OverlayStopMonitor monitorFor(OverlayType type) {
        // Null or any other type falls through to the general monitor.
        if (type == OverlayType.VIDEO) {
            return _videoOverlayMonitor;
        } else if (type == OverlayType.AUDIO) {
            return _audioOverlayMonitor;
        }
        return _overlayStopMonitor;
    }

    /**
     * Sends the stop of every overlay still running, e.g. when the article or folio changes.
     */
    private void stopAllOverlays() {
        // Built from the current fields before callers replace them, and handed to all three
        // monitors without checking the opt-in flag, since the dispatch handler filters whatever
        // they send.
        TrackEvent trigger = createFolioEvent(TrackEventType.FOLIO_OVERLAY_STOP);
        _overlayStopMonitor.dispatchOverlayStoppedEvents(trigger);
        _videoOverlayMonitor.dispatchOverlayStoppedEvents(trigger);
        _audioOverlayMonitor.dispatchOverlayStoppedEvents(trigger);
    }

    // ---------------------------------------------------------------- links

    public synchronized void trackURLClicks(String url, UrlDestination destination, String overlayName, OverlayType overlayType) {
        if (!_trackerEnabled) {
            return;
        }
        // A click carries the current folio, article and screen; the overlay name and type
        // describe where the link sits, and no monitor is involved.
        TrackEvent event = createFolioEvent(TrackEventType.URL_CLICK);
        event.url = url;
        event.urlDestination = destination;
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        _dispatchHandler.onDispatch(event);
    }

    // ---------------------------------------------------------------- downloads

    public void trackFolioDownloadStarted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType) {
        // Download events use createEvent, not createFolioEvent, so they never carry the reading
        // context; the folio comes only from the arguments, and these methods take no lock.
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_START, folioId, issueId, purchaseType, subscriberId, subscriberType, null, AnalyticsFolioDownloadPathingState.USER_STARTED);
    }

    public void trackFolioDownloadResume(String folioId) {
        // A resume knows only the folio id; issue, purchase and subscriber stay null and are left
        // out of the log line.
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_RESUME, folioId, null, null, null, null, null, AnalyticsFolioDownloadPathingState.USER_STARTED);
    }

    public void trackFolioDownloadCompleted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType) {
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_COMPLETE, folioId, issueId, purchaseType, subscriberId, subscriberType, null, AnalyticsFolioDownloadPathingState.COMPLETED);
    }

    public void trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_FAILED, folio, errorType, AnalyticsFolioDownloadPathingState.FAILED);
    }

    public void trackFolioDownloadCancelled(Folio folio) {
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_CANCELLED, folio, null, AnalyticsFolioDownloadPathingState.CANCELLED);
    }

    public void trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
        // With no error type the state is PAUSED_BY_ERROR; otherwise it is looked up through
        // fromString using the error type's string form.
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_ERROR, folio, errorType,
                errorType == null ? AnalyticsFolioDownloadPathingState.PAUSED_BY_ERROR
                                  : AnalyticsFolioDownloadPathingState.fromString(errorType.toString()));
    }

    public void trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState state) {
        trackDownload(TrackEventType.FOLIO_DOWNLOAD_PAUSE, folio, null, state);
    }

    private void trackDownload(TrackEventType type, Folio folio, AnalyticsFolioDownloadErrorType errorType,
                               AnalyticsFolioDownloadPathingState state) {
        // A null folio still produces an event, with every folio field null.
        if (folio == null) {
            trackDownload(type, null, null, null, null, null, errorType, state);
        } else {
            // The purchase type is derived from the folio's download entitlement type.
            trackDownload(type, folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()),
                    folio.getSubscriberId(), folio.getSubscriberType(), errorType, state);
        }
    }

    private void trackDownload(TrackEventType type, String folioId, String issueId, PurchaseType purchaseType, String subscriberId,
                               String subscriberType, AnalyticsFolioDownloadErrorType errorType,
                               AnalyticsFolioDownloadPathingState state) {
        if (!_trackerEnabled) {
            return;
        }
        TrackEvent event = createEvent(type);
        event.folioId = folioId;
        // The id doubles as the folio name.
        event.folioName = folioId;
        event.issueId = issueId;
        event.purchaseType = purchaseType;
        event.subscriberId = subscriberId;
        event.subscriberType = subscriberType;
        event.downloadErrorType = errorType;
        event.downloadPathingState = state;
        _dispatchHandler.onDispatch(event);
    }

    // ---------------------------------------------------------------- purchases and custom events

    public void trackFolioPurchase(TrackEventType type, PurchaseType purchaseType, String productId, String folioId, String issueId,
                                   String price, String priceAmountMicros, String priceCurrencyCode) {
        // Delegates with no page position or custom variables; issueId and folioId are passed in
        // the extended method's parameter order, which is the reverse of this method's own.
        trackFolioPurchaseExtra(type, purchaseType, productId, issueId, folioId, price, priceAmountMicros, priceCurrencyCode,
                null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * A purchase event with the page's own reading position and custom variables (JavaScript
     * API). The price is given as formatted text, or in micros with a currency code.
     */
    public void trackFolioPurchaseExtra(TrackEventType type, PurchaseType purchaseType, String productId, String issueId,
                                        String folioId, String price, String priceAmountMicros, String priceCurrencyCode,
                                        String screenId, String stackId, String stackTitle,
                                        String customVariable1, String customVariable2, String customVariable3,
                                        String customVariable4, String customVariable5, String customVariable6,
                                        String customVariable7, String customVariable8, String customVariable9,
                                        String customVariable10) {
        if (!_trackerEnabled) {
            return;
        }
        TrackEvent event = createEvent(type);
        event.purchaseType = purchaseType;
        event.productId = productId;
        // Empty strings become null so they are left out of the log line.
        event.issueId = Strings.emptyToNull(issueId);
        event.folioId = Strings.emptyToNull(folioId);
        event.folioName = event.folioId;
        // Each purchase counts one unit; the marketplace is derived from the package that
        // installed the app.
        event.units = 1;
        event.marketplace = AnalyticsMarketPlace.getDistributionChannel(getInstallerPackageName());
        // Micros win when present: given priceAmountMicros "990000" and price "$0.99", only the
        // micros are used and the currency is the given code, even if that is null. Formatted text
        // is the fallback, with its currency read from the text when no code is given. With both
        // empty, price and currency stay unset.
        if (!Strings.isNullOrEmpty(priceAmountMicros)) {
            event.price = AnalyticsEventHelper.getPriceFromPriceAmountMicros(priceAmountMicros);
            event.currencyCode = priceCurrencyCode;
        } else if (!Strings.isNullOrEmpty(price)) {
            event.price = AnalyticsEventHelper.getPriceFromFormattedPrice(price);
            event.currencyCode = Strings.isNullOrEmpty(priceCurrencyCode)
                    ? AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(price) : priceCurrencyCode;
        }
        dispatchPageEvent(event, screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
    }

    public void trackCustom(TrackEventType type, String productId, String folioId, String purchasePrice,
                            String screenId, String stackId, String stackTitle,
                            String customVariable1, String customVariable2, String customVariable3,
                            String customVariable4, String customVariable5, String customVariable6,
                            String customVariable7, String customVariable8, String customVariable9,
                            String customVariable10) {
        if (!_trackerEnabled) {
            return;
        }
        TrackEvent event = createEvent(type);
        event.productId = Strings.emptyToNull(productId);
        event.folioId = Strings.emptyToNull(folioId);
        event.folioName = event.folioId;
        // A custom price is kept as the given text, with no parsing and no currency.
        event.price = Strings.emptyToNull(purchasePrice);
        dispatchPageEvent(event, screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
    }

    /**
     * Page ids come from the caller, not the reading context, and empty ones are dropped; both
     * callers pass exactly ten custom variables.
     */
    private void dispatchPageEvent(TrackEvent event, String screenId, String stackId, String stackTitle, String... customVariables) {
        event.screenId = Strings.emptyToNull(screenId);
        event.stackId = Strings.emptyToNull(stackId);
        event.stackTitle = Strings.emptyToNull(stackTitle);
        event.customVariables = customVariables;
        _dispatchHandler.onDispatch(event);
    }

    // ---------------------------------------------------------------- events

    private TrackEvent createEvent(TrackEventType type) {
        TrackEvent event = new TrackEvent(type);
        // Connectivity and orientation are captured when the event is created, not when it is
        // dispatched.
        event.networkStatus = getNetworkStatus();
        event.orientation = getCurrentOrientation();
        return event;
    }

    private TrackEvent createActivityEvent(TrackEventType type, Activity activity) {
        TrackEvent event = createEvent(type);
        event.activity = activity;
        event.activityClassName = activity.getClass().getName();
        event.isChangingConfigurations = activity.isChangingConfigurations();
        return event;
    }

    /**
     * An event carrying the current folio, article and screen.
     */
    private TrackEvent createFolioEvent(TrackEventType type) {
        TrackEvent event = createEvent(type);
        event.folioId = _folioId;
        event.folioName = _folioId;
        event.issueId = _issueId;
        event.purchaseType = _folioPurchaseType;
        event.subscriberId = _subscriberId;
        event.subscriberType = _subscriberType;
        event.folioSupportedOrientations = _folioOrientations;
        // The device orientation is mapped through the folio's supported orientations only when
        // both are known; getCurrentOrientation never returns null, so this hinges on a folio
        // having been set.
        if (_folioOrientations != null && event.orientation != null) {
            event.orientation = AnalyticsEventHelper.getOrientationForFolio(_folioOrientations, event.orientation);
        }
        // Title and advertisement flag travel only with a real stack index.
        if (_stackIndex >= 0) {
            event.stackId = String.valueOf(_stackIndex);
            event.stackTitle = _stackTitle;
            event.isAdvertisement = _isAdvertisement;
        }
        if (_screenIndex >= 0) {
            event.screenId = String.valueOf(_screenIndex);
        }
        return event;
    }

    private TrackEvent createOverlayEvent(TrackEventType type, String overlayName, OverlayType overlayType, int stackIndex, int screenIndex) {
        TrackEvent event = createFolioEvent(type);
        // An overlay on another stack than the current article gets that stack's id (none for a
        // negative index) and no title, since the stored title belongs to the current article.
        // Example: current stack 3, overlay on stack 5 gives stackId "5" and no title; on stack 3
        // the title stays.
        if (stackIndex != _stackIndex) {
            event.stackId = stackIndex >= 0 ? String.valueOf(stackIndex) : null;
            event.stackTitle = null;
        }
        // The screen always comes from the argument, so -1 removes the current screen from the
        // event.
        event.screenId = screenIndex >= 0 ? String.valueOf(screenIndex) : null;
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        return event;
    }

    private String getNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager, no active network, or a network that is not connected all count as
        // "Offline"; otherwise the platform's type name, such as WIFI or MOBILE, is used.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "Offline";
        }
        return info.getTypeName();
    }

    private AnalyticsOrientation getCurrentOrientation() {
        int orientation = _application.getResources().getConfiguration().orientation;
        WindowManager windowManager = (WindowManager) _application.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
        // Rotations of 180 or 270 degrees select the flipped variant: a landscape configuration at
        // ROTATION_270 reports LANDSCAPE_FLIPPED, at ROTATION_90 plain LANDSCAPE. Without a window
        // manager the rotation counts as 0, and an undefined orientation gives OTHER whatever the
        // rotation.
        boolean flipped = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return flipped ? AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return flipped ? AnalyticsOrientation.PORTRAIT_FLIPPED : AnalyticsOrientation.PORTRAIT;
        }
        return AnalyticsOrientation.OTHER;
    }

    private String getInstallerPackageName() {
        try {
            // An unknown package name raises IllegalArgumentException; null is then passed on to
            // the marketplace lookup.
            return _application.getPackageManager().getInstallerPackageName(_application.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- backend stand-in

    /**
     * Writes the event as one log line: its name, page name, context, products and variables.
     */
    private void sendToBackend(TrackEvent event) {
        StringBuilder line = new StringBuilder();
        line.append("event=").append(event.getName());
        line.append(" | page=").append(AnalyticsEventHelper.getOmniturePageName(event));
        appendVariable(line, "context", AnalyticsEventHelper.getEventContext(event));
        appendVariable(line, "products", AnalyticsEventHelper.getProductsString(event));
        appendVariable(line, "folio", event.folioId);
        appendVariable(line, "issue", event.issueId);
        appendVariable(line, "stack", event.stackId);
        appendVariable(line, "stackTitle", event.stackTitle);
        appendVariable(line, "screen", event.screenId);
        appendVariable(line, "overlay", event.overlayName);
        appendVariable(line, "overlayType", event.overlayType);
        appendVariable(line, "engagement", event.engagementType);
        appendVariable(line, "trigger", event.triggeringOverlayName);
        // A negative position or duration means unset and is omitted.
        if (event.videoPosition >= 0) {
            appendVariable(line, "position", event.videoPosition);
        }
        if (event.videoDuration >= 0) {
            appendVariable(line, "duration", event.videoDuration);
        }
        appendVariable(line, "url", event.url);
        appendVariable(line, "destination", event.urlDestination);
        // NONE is treated like an absent purchase type and left out.
        appendVariable(line, "purchaseType", event.purchaseType == PurchaseType.NONE ? null : event.purchaseType);
        appendVariable(line, "currency", event.currencyCode);
        appendVariable(line, "price", event.price);
        appendVariable(line, "downloadState", event.downloadPathingState);
        appendVariable(line, "error", event.downloadErrorType);
        // Index 0 is logged as customVariable1; empty values are omitted like nulls.
        for (int i = 0; i < event.customVariables.length; i++) {
            appendVariable(line, "customVariable" + (i + 1), Strings.emptyToNull(event.customVariables[i]));
        }
        appendVariable(line, "network", event.networkStatus);
        appendVariable(line, "orientation", event.orientation);
        // The persisted marker depends only on the first of the event's types.
        if (AnalyticsEventHelper.isPersistedData(event.eventTypes.get(0).getId())) {
            line.append(" | persisted");
        }
        DpsLog.i(DpsLogCategory.ANALYTICS, "%s", line.toString());
    }

    private static void appendVariable(StringBuilder line, String name, Object value) {
        // Null values are skipped, so each line lists only the fields the event actually carries,
        // each printed through its toString.
        if (value != null) {
            line.append(" | ").append(name).append('=').append(value);
        }
    }
}
