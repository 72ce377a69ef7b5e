/*
 * Runs folio downloads one at a time from a deque whose first entry is the only active one.
 * monitor and the state-change handler put a newly active download at the head, pausing the
 * previous head and detaching its handlers. When the head finishes, the done handler drops it and
 * starts the next entry that will start. Progress and completion are shown in one notification
 * with id 0, or sent as a broadcast for one marketplace. Activity lifecycle callbacks track the
 * resumed activity, so a finished or viewable folio is auto-opened only from the library screen.
 */
package com.adobe.dps.contentviewer.library.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.library.FolioOpenController;
import com.adobe.dps.contentviewer.library.model.Marketplace;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.PropertyChange;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.NotificationHelper;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;

import java.util.ArrayDeque;
import java.util.List;

import javax.inject.Inject;

/**
 * Responsible for downloading folios.
 * <p/>
 * StackDownloadManager is a stack (LIFO queue) that only downloads one folio
 * (download operation) at a time. When new folios (download operations) are
 * queued they go to the head of the queue as the folio (download operation)
 * being downloaded is paused. This allows a specific folio (download operation)
 * from the head of the queue to be downloaded at priority. The paused folios
 * that were at the head of the queue keep their position in the queue and will
 * resume once everything above them in the queue is downloaded or deleted.
 * <p/>
 * Example for prioritizing a folio download: Say the queue contains 5 download
 * operations and the fifth is at the head of the queue i.e. currently being
 * downloaded. If a new (6th) download operation was added, it would go to the
 * head of the queue pausing folio 5 and downloading folio 6. A prioritized
 * download of folio 5, would pause folio 6 and go back to downloading folio 5.
 * Folio 6 would then remain at the head of the queue, waiting for folio 5 to be
 * finished before it automatically resumes download. If a completely unrelated
 * download operation was to be queued at this point (say i wanted to download
 * an unprioritized unconnected folio X), it would go to the head of the queue
 * pausing and descending all 6 operations.
 */
public class StackDownloadManager implements Application.ActivityLifecycleCallbacks, DownloadManager {

    /**
     * Executor handed to download.start when internalStart begins a download that was never
     * started.
     */
    @Inject
    BackgroundExecutor _executor;
    /**
     * Decides whether a folio may be auto-opened and opens it; tryOpenFolio consults it last,
     * after its cheaper checks.
     */
    @Inject
    FolioOpenController _folioOpenController;
    private Context _context;
    /**
     * One builder shared by the progress, done and state-change handlers; monitor replaces it for
     * each newly monitored active download, and the state-change handler creates it only if still
     * null.
     */
    private Notification.Builder _notificationBuilder = null;
    @Inject
    NotificationHelper _notificationHelper;
    /**
     * Last progress, in thousandths, that sendNotification posted; -1 guarantees the next call
     * differs and is posted.
     */
    private int _notificationProgress = -1;
    /**
     * Folio the current notification describes, compared by reference when a pause or archive
     * decides whether to cancel notification 0.
     */
    private Folio _notificationFolio = null;

    private final DpsLogCategory LOG_CAT = DpsLogCategory.DOWNLOAD;
    @Inject
    FolioPreviewProvider _folioPreviewProvider;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    SettingsService _settingsService;

    /**
     * Head (first) is the running download; the rest are paused or not yet started. Every
     * structural change synchronizes on this deque.
     */
    private ArrayDeque<BaseFolioDownload<?>> _downloadDeque = new ArrayDeque<BaseFolioDownload<?>>();
    /**
     * Owner of the download most recently made head; tryOpenFolio opens only this folio, and it is
     * cleared after opening and on every activity pause or resume.
     */
    private OperationOwner _mostRecentlyDownloaded = null;
    /**
     * Resumed activity, or null between a pause and the next resume; tryOpenFolio needs it to be a
     * LibraryActivity.
     */
    private Activity _currentActivity = null;

    /**
     * Attached to each queued folio's changed signal; reacts to any change named "isViewable"
     * whatever its new value, leaving the remaining checks to tryOpenFolio.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _changeHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes) {
            for (PropertyChange<Folio> change : changes) {
                if (change.getPropertyName().equals("isViewable")) {
                    Folio folio = change.getChangedObject();
                    DpsLog.d(LOG_CAT, "folio %s is VIEWABLE. try to auto open it", folio);
                    tryOpenFolio(folio);
                }
            }
        }
    };

    /**
     * Runs when a download's work ends in any state; updates the notification, advances the deque
     * if the finished download was its head, then tries to auto-open a completed folio.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _doneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        @SuppressLint("NewApi")
        public void onDispatch(Operation<FolioDownloadProgress> source) {
            OperationState state = source.getState();
            Throwable throwable = source.getThrowable();
            String folioName = ((BaseFolioDownload<?>) source).getFolioName();

            // On completion the progress notification becomes a tappable one that opens
            // FolioActivity for this folio; under the broadcast marketplace no notification is
            // posted and the broadcast reports 1000, i.e. 100.0 percent.
            if (source.getState().equals(OperationState.COMPLETED)) {
                Folio folio = (Folio) source.getOwner();

                if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                    Intent notificationIntent = new Intent(_context, FolioActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("folioId", folio.getId());

                    _notificationBuilder.setSmallIcon(R.drawable.logo_small);
                    _notificationBuilder.setContentText(_resources.getString(R.string.folio_download_complete));
                    // Zero max and zero progress remove the progress bar from the finished
                    // notification.
                    _notificationBuilder.setProgress(0, 0, false);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setOngoing(false);
                    _notificationBuilder.setTicker(_resources.getString(R.string.folio_download_complete));
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                    // folioId extra is replaced by the latest folio.
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    _notificationBuilder.setAutoCancel(true);
                    // Notification.Builder.build() exists from API 16; older devices use
                    // getNotification().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        _notificationHelper.managerNotify(0, _notificationBuilder.build());
                    } else {
                        _notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
                    }
                }

                sendSamsungBroadcast((BaseFolioDownload<?>) source, 1000);

            } else {
                // Any other end state removes notification 0 and reports the last posted progress.
                _notificationHelper.managerCancel(0);
                sendSamsungBroadcast((BaseFolioDownload<?>) source, _notificationProgress);
            }

            if (throwable == null) {
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            } else {
                DpsLog.d(LOG_CAT, throwable, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            }

            // Only the head's end advances the queue: its handlers are detached and it is polled,
            // then the loop tries the new head, polling each entry that fails to start. It stops
            // when a start succeeds or the deque is empty, since internalStart(null) is false and
            // poll returns null. Example: [A finished, B paused, C] removes A and resumes B; if
            // B.resume() returns false, B is dropped and C starts.
            synchronized (_downloadDeque) {
                if (source.equals(_downloadDeque.peek())) {
                    removeSignalHandlers(_downloadDeque.poll());
                    while (!internalStart(_downloadDeque.peek()) && _downloadDeque.poll() != null)
                        ;
                }
            }

            // Checked after the deque is updated so the next download is already running when a
            // folio opens.
            if (state.equals(OperationState.COMPLETED)) {
                Folio folio = (Folio) source.getOwner();
                DpsLog.d(LOG_CAT, "folio %s download is COMPLETED. try to auto open it", folio);
                tryOpenFolio(folio);
            }
        }
    };

    private Resources _resources;

    /**
     * Turns byte counts into thousandths and refreshes the notification only when that value
     * changes.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _progressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        // Shared by every download because one handler instance is attached to all of them.
        private int _lastProgress = -1;

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> download) {
            FolioDownloadProgress progress = download.getProgress();
            // Thousandths of the total: 250 of 1000 bytes gives 250, shown as "25%" by the integer
            // division below.
            int currentProgress = (int) (progress.getBytesDownloaded() * 1000. / progress.getTotalBytes());
            if (currentProgress != _lastProgress) {
                _lastProgress = currentProgress;

                Folio folio = (Folio) download.getOwner();
                // A folio that is not yet viewable gets the plain ongoing "downloading" look with
                // no tap action; a viewable one gets "preview available" text and an intent that
                // opens it.
                if (folio == null || !folio.isViewable()) {
                    _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.folio_downloading_text));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.icon_download_notification);
                } else {
                    Intent notificationIntent = new Intent(_context, FolioActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("folioId", folio.getId());

                    _notificationBuilder.setTicker(_resources.getString(R.string.folio_preview_available));
                    _notificationBuilder.setContentText(_resources.getString(R.string.folio_preview_available));
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                }

                _notificationBuilder.setContentInfo(currentProgress / 10 + "%");
                // The bar is indeterminate while the download's progress state is ordered before
                // DOWNLOADING.
                sendNotification((Folio) download.getOwner(), currentProgress, (progress.getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal()));
            }
        }
    };

    /**
     * Follows state changes of every monitored download, queued or not, and moves a download that
     * becomes active to the head.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _stateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> source) {

            // A finished download needs no more state tracking; the done handler deals with the
            // deque.
            if (source.isDone()) {
                source.getStateChangeSignal().remove(_stateChangeHandler);
            } else {
                OperationState state = source.getState();
                String folioName = ((BaseFolioDownload<?>) source).getFolioName();
                // A download that becomes active while not at the head is taken as an explicit
                // request: the old head is paused, the source is moved to the front without
                // leaving a duplicate, and handlers are attached to it.
                if (source.isActive()) {
                    synchronized (_downloadDeque) {
                        BaseFolioDownload<?> prevHead = _downloadDeque.peek();
                        if (source.equals(_downloadDeque.peek())) {
                            // case: implicit new head (?)
                            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
                        } else {
                            // case: explicitly new head
                            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s] explicit", state, folioName);
                            // Pausing first detaches the old head's done and progress handlers, so
                            // only the new head drives the notification.
                            internalPause(prevHead);
                            if (_downloadDeque.contains(source)) {
                                _downloadDeque.remove(source);
                            }
                            _downloadDeque.addFirst((BaseFolioDownload<?>) source);
                            if (_notificationBuilder == null) {
                                _notificationBuilder = _notificationHelper.getNewBuilder();
                                _notificationBuilder.setSmallIcon(R.drawable.icon_download_notification);
                            }
                            addSignalHandlers((BaseFolioDownload<?>) source);
                            _mostRecentlyDownloaded = source.getOwner();
                        }
                    }

                } else if (source.isPaused()) {
                    DpsLog.d(DpsLogCategory.DOWNLOAD, "[FolioDownload - %9s] Folio=[%s]", state, folioName);

                    // deal with the problem of pause handingling when insert a
                    // new download in
                    // StackDownloadManager
                    if (_notificationFolio == source.getOwner()) { //cancel the last notification(downloading notification)
                        _notificationHelper.managerCancel(0);
                        sendSamsungBroadcast((BaseFolioDownload<?>) source, _notificationProgress);
                    }
                }
            }
        }
    };

    @Inject
    public StackDownloadManager(Context context) {
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        ((MainApplication) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        _currentActivity = MainApplication.getCurrentActivity();
        _resources = context.getResources();
        _context = context;
    }

    // /////// ALL THIS DOES IS NEW APPROACH TO AUTO OPEN
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * With no resumed activity nothing can be auto-opened; clearing the most recent download too
     * means a folio finishing now will not open later.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (_downloadDeque) {
            _currentActivity = null;
            _mostRecentlyDownloaded = null;
        }
    }

    /**
     * Resuming also clears the most recent download, so only downloads made head after this resume
     * can auto-open.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (_downloadDeque) {
            _currentActivity = activity;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Opens the folio only if it is the latest head, the library is in front, the controller
     * allows it and its operation was started natively; clearing _mostRecentlyDownloaded first
     * limits this to one open per head.
     */
    private void tryOpenFolio(Folio folio) {

        // case: (folio.equals(_mostRecentlyDownloaded)) means: no other
        // download has happened
        // case: (_currentActivity instanceof LibraryActivity) means: don't
        // autoopen when folio view is open

        if (folio.equals(_mostRecentlyDownloaded) && _currentActivity instanceof LibraryActivity
                && _folioOpenController.canAutoOpenFolio(folio)
                && isOperationStartedFromNative(folio.getCurrentStateChangingOperation())) {
            _mostRecentlyDownloaded = null;
            _folioOpenController.openFolio(folio);
        }
    }

    /**
     * A null operation or id counts as not native; only ids with the "Native-" prefix pass.
     */
    private boolean isOperationStartedFromNative(Operation<?> op) {
        return (op != null && op.getId() != null && op.getId().startsWith("Native-"));
    }

    /**
     * Marks the download as paused by another download and detaches its handlers before pausing;
     * returns pause()'s result, or false for null.
     */
    private boolean internalPause(BaseFolioDownload<?> download) {
        boolean result = false;

        if (download != null) {
            download.trackPausedByAnotherDownload();
            removeSignalHandlers(download);
            result = download.pause();
        }
        return result;
    }

    /**
     * Handlers are attached before starting so early signals are not missed, and removed if it
     * fails. A paused download resumes, a cancelled one counts as started, and any other one is
     * started on _executor; a double start is logged and returns false.
     */
    private boolean internalStart(BaseFolioDownload<?> download) {
        boolean result = false;

        if (download != null) {
            addSignalHandlers(download);
            if (download.isPaused()) {
                result = download.resume();
            } else if (download.isCancelled()) {
                result = true; // Consider cancelled download started
            } else {
                try {
                    download.start(_executor);
                    result = true;
                } catch (Operation.DoubleStartException e) {
                    DpsLog.w(LOG_CAT, e, "Unexpected double start");
                }
            }

            // If we don't get started, remove the signal handlers we just added
            if (!result) {
                removeSignalHandlers(download);
            }
        }

        return result;
    }

    /**
     * Adds the same three shared handler instances to every download; each call must be matched by
     * removeSignalHandlers, and the owner must be a Folio.
     */
    private void addSignalHandlers(BaseFolioDownload<?> download) {
        download.getWorkDoneSignal().add(_doneHandler);
        download.getProgressSignal().add(_progressHandler);
        ((Folio) download.getOwner()).getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers(BaseFolioDownload<?> download) {
        download.getWorkDoneSignal().remove(_doneHandler);
        download.getProgressSignal().remove(_progressHandler);
        ((Folio) download.getOwner()).getChangedSignal().remove(_changeHandler);
    }

    /**
     * Ignores finished downloads. Every other one gets the state-change handler, so an inactive
     * one joins the deque only when it later becomes active. An active one pauses the current
     * head, resets the notification to this folio and is pushed to the front.
     */
    @Override
    public void monitor(BaseFolioDownload<?> download) {
        if (!download.isDone()) {
            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] start to monitor Folio=[%s]", download.getState(),
                    download.getFolioName());
            download.getStateChangeSignal().add(_stateChangeHandler);
            if (download.isActive()) {
                synchronized (_downloadDeque) {
                    internalPause(_downloadDeque.peek());
                    _notificationProgress = -1;
                    Folio folio = download.getFolio();
                    _notificationFolio = folio;
                    _notificationBuilder = _notificationHelper.getNewBuilder();
                    _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.folio_downloading_text));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);

                    _notificationBuilder.setSmallIcon(R.drawable.icon_download_notification);
                    // Posts the starting progress at once; with 0 of N bytes this is 0, posted
                    // because _notificationProgress was just reset to -1.
                    sendNotification(folio,
                            (int) (download.getProgress().getBytesDownloaded() * 1000. / download.getProgress()
                                    .getTotalBytes()),
                            download.getProgress().getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal());
                    _downloadDeque.addFirst(download);
                    addSignalHandlers(download);

                    _mostRecentlyDownloaded = download.getOwner();
                }
            }
        }
    }

    @Override
    public void informOfArchive(Folio folio) {
        if (folio == _notificationFolio) {
            _notificationHelper.managerCancel(0);
        }
    }

    /**
     * Removes entries from the tail until the head is the only one left; removed downloads lose
     * the manager's handlers but are not paused or cancelled. Example: [A, B, C] drops C, then B,
     * keeping A; an empty deque is left as is.
     */
    @Override
    public void clearDownloadQueueExceptTop() {
        synchronized (_downloadDeque) {
            BaseFolioDownload<?> download = null;
            // Stops when the first and last entries are the same object, meaning one is left, or
            // when the deque is empty.
            while (_downloadDeque.peekFirst() != null && _downloadDeque.peekFirst() != _downloadDeque.peekLast()) {
                download = _downloadDeque.removeLast();
                removeSignalHandlers(download);
            }
        }
    }

    /**
     * Locks this manager, not the deque. It acts only when progress changes, retitles the builder
     * when the folio changes, and only the non-broadcast branch records _notificationProgress.
     */
    @SuppressLint("NewApi")
    private synchronized void sendNotification(Folio folio, int progress, boolean indeterminate) {
        if (progress != _notificationProgress) {
            if (_notificationFolio != folio) {
                _notificationFolio = folio;
                _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
            }

            if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                _notificationProgress = progress;
                // Clamped to the notification range: -5 becomes 0 and 1200 becomes 1000.
                progress = Math.min(1000, Math.max(0, progress));
                _notificationBuilder.setProgress(1000, progress, indeterminate);
                // The large icon is decoded from resources again on every post.
                _notificationBuilder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(_resources, R.drawable.logo_large));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    _notificationHelper.managerNotify(0, _notificationBuilder.build());
                } else {
                    _notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
                }
            }
            //send broadcast to magazine
            sendSamsungBroadcast((BaseFolioDownload<?>) _notificationFolio.getCurrentStateChangingOperation(), progress);
        }
    }

    /**
     * Sends nothing for a null operation or under any other marketplace; progress is divided by
     * 10.0 to give percent, e.g. 537 becomes 53.7, and the broadcast goes through the application
     * context.
     */
    private synchronized void sendSamsungBroadcast(BaseFolioDownload<?> downloadOp, int progress) {
        if (downloadOp != null && _settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
            Folio downloadFolio = downloadOp.getFolio();
            Intent intent = new Intent("com.sec.app.magazine.DOWNLOAD_PROGRESS");
            intent.putExtra("productId", downloadFolio.getProductId());
            intent.putExtra("state", downloadOp.getState().toString());
            intent.putExtra("progress", progress / 10.0);
            MainApplication.getAppContext().sendBroadcast(intent);
        }
    }

}
