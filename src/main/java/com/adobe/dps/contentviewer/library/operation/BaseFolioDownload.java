/*
 * Downloads one folio as a cancelable, pausable, determinate Operation. doWork first runs a
 * pre-download phase: it checks in parallel that downloads are allowed and that the folio is
 * entitled, fetches the manifest and metadata, and checks storage. It then moves sections from a
 * priority queue into an active set of one and waits on a lock until section operations report
 * back through the progress and done handlers. The queue and the active set are serialized into a
 * database column through a DAO supplied by the subclass, and are restored lazily on first access
 * after a reload. Subclasses decide how a section is downloaded and which sections qualify, and
 * they supply the analytics hooks.
 */
package com.adobe.dps.contentviewer.library.operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.distribution.EntitlementVerificationResponse;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.library.operation.exceptions.FolioDownloadException;
import com.adobe.dps.contentviewer.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dps.contentviewer.library.operation.exceptions.NetworkUnavailableException;
import com.adobe.dps.contentviewer.library.operation.exceptions.OperationException;
import com.adobe.dps.contentviewer.library.operation.exceptions.SectionDownloadException;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.logging.LoggingService;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.model.vo.FolioDescriptor;
import com.adobe.dps.contentviewer.persistence.Persistable;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.persistence.PostConstruct;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.utils.AlertUtils;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.NotificationHelper;
import com.adobe.dps.contentviewer.utils.PreferencesService;
import com.adobe.dps.contentviewer.utils.StorageLocation;
import com.adobe.dps.contentviewer.utils.StorageUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * T is the concrete persisted type; getInternalDao's DAO stores this object cast to T.
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements Persistable, PostConstruct
{
  @Inject
  AlertUtils _alertUtils;
  @Inject
  BitmapFactory _bitmapFactory;
  @Inject
  DistributionService _distributionService;
  @Inject
  DownloadManager _downloadManager;
  /**
   * Filled by preDownload; postDownload reads its download-complete nonce from it. It is not a
   * database field, so after a reload it is set again only when preDownload runs.
   */
  protected EntitlementVerificationResponse _er;
  @Inject
  BackgroundExecutor _executor;
  @Inject
  FileUtils _fileUtils;
  @Inject
  FolioPreviewProvider _folioPreviewProvider;
  @Inject
  FolioXmlReader _folioXmlReader;

  /**
   * Stored as a foreign key, so after a database load only the folio id is present; _getFolio
   * queries the full row the first time it is needed.
   */
  @DatabaseField(foreign=true, columnName="folioId")
  private Folio _folio;
  @Inject
  LoggingService _loggingService;
  @Inject
  NetworkUtils _networkUtils;
  @Inject
  NotificationHelper _notificationHelper;
  @Inject
  OperationFactory _operationFactory;
  @Inject
  PersistenceUtils _persistenceUtils;
  @Inject
  PreferencesService _preferencesService;

  /**
   * Base64 form of the section queue followed by the active sections. persist writes it and
   * loadSerializedPersistenceData reads it back once.
   */
  @DatabaseField(columnName="serializedPersistenceData")
  protected String _serializedPersistenceData;
  @Inject
  SettingsService _settingsService;
  @Inject
  StorageUtils _storageUtils;
  @Inject
  StreamFactory _streamFactory;
  @Inject
  TrackerService _trackerService;
  /**
   * Set once a restore of the queues has been attempted, even if that attempt failed.
   */
  private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);
  /**
   * Sections waiting to be downloaded. PriorityBlockingQueue hands them out in Section's natural
   * ordering, not in insertion order.
   */
  private final PriorityBlockingQueue<Section> _sectionQueue = new PriorityBlockingQueue();
  /**
   * Capacity one, so only one section downloads at a time. processQueue adds a section only while
   * the size is below one, because add on a full ArrayBlockingQueue throws.
   */
  private final Collection<Section> _activeSections = new ArrayBlockingQueue(1);
  /**
   * Stays false after a database load until _getFolio replaces the id-only folio with the full
   * row.
   */
  private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
  /**
   * Last progress snapshot seen for each section operation. The progress handler uses it to turn
   * each section's cumulative totals into increments for the folio total.
   */
  private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress = new ConcurrentHashMap();
  /**
   * Holds a failure from a section operation or from the network handler. While it is non-null,
   * checkForFailure pauses the download and rethrows it. resume clears it, and it is persisted as
   * a serializable column.
   */
  @DatabaseField(dataType=DataType.SERIALIZABLE)
  private Throwable _executionException = null;
  /**
   * doWork's thread waits on this lock. The done handler (through doMoreWork), resume and cancel
   * wake it.
   */
  private final Object _workLock = new Object();
  /**
   * Held around both the DAO write and the DAO delete. Together with the _unpersisted recheck
   * inside it, this stops a persist that was queued before unpersist from recreating the row after
   * it has been deleted.
   */
  private final Object _persistenceLock = new Object();
  /**
   * One-way flag. Once unpersist sets it, persist does nothing.
   */
  private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
  /**
   * Becomes true in preDownloadExtra. resume resets it, so every resume repeats verification and
   * the metadata fetch.
   */
  protected boolean _preDownloadComplete = false;
  private WifiManager.WifiLock _wifiLock = null;
  private final Object _exceptionLock = new Object();
  /**
   * On a network change, if the mobile-data warning preference is not disabled and the new network
   * is metered, an IOException is recorded before pausing. Because a failure is then present,
   * pause skips trackPaused, and checkForFailure later raises the same exception from doWork.
   */
  private Signal.Handler<NetworkInfo> _networkChangedHandler = new Signal.Handler<NetworkInfo>()
  {
    public void onDispatch(NetworkInfo networkInfo)
    {
      if ((!BaseFolioDownload.this._preferencesService.getBoolean(R.string.is_3G_warning_disabled, false)) && (BaseFolioDownload.this._networkUtils.isNetworkMetered()))
      {
        BaseFolioDownload.this._executionException = new IOException("Mimicking legacy switch from mobile to wifi network");
        BaseFolioDownload.this.pause();
      }
    }
  };

  /**
   * Static, so one instance is shared by every download; the static injection sets it.
   */
  @Inject
  static PersistenceManager _persistenceManager;
  /**
   * Converts a section's running totals into increments for the folio. Example: a section last
   * reported 300 bytes downloaded and now reports 500, so 200 is added to the folio's 1000 to give
   * 1200. On a section's first report the baseline is 0, so its whole value is added.
   */
  private Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
  {
    public synchronized void onDispatch(Operation<BaseSectionDownload.Progress> operation)
    {
      BaseSectionDownload.Progress oldProgress = BaseFolioDownload.this._operationProgress.get(operation);
      long oldBytesDownloaded = oldProgress == null ? 0L : oldProgress.getBytesDownloaded();
      long oldBytesExtracted = oldProgress == null ? 0L : oldProgress.getBytesExtracted();
      long oldBytesValidated = oldProgress == null ? 0L : oldProgress.getBytesValidated();

      long deltaBytesDownloaded = operation.getProgress().getBytesDownloaded() - oldBytesDownloaded;
      long deltaBytesExtracted = operation.getProgress().getBytesExtracted() - oldBytesExtracted;
      long deltaBytesValidated = operation.getProgress().getBytesValidated() - oldBytesValidated;

      FolioDownloadProgress progress = BaseFolioDownload.this.getProgress().cloneForUpdate(null, null, BaseFolioDownload.this.getProgress().getBytesDownloaded() + deltaBytesDownloaded, BaseFolioDownload.this.getProgress().getBytesExtracted() + deltaBytesExtracted, BaseFolioDownload.this.getProgress().getBytesValidated() + deltaBytesValidated, null);

      // The clone becomes the new baseline. It is stored even when the folio is not ACTIVE,
      // although the folio total is only updated while it is ACTIVE.
      BaseFolioDownload.this._operationProgress.put(operation, operation.getProgress().clone());
      if (OperationState.ACTIVE.equals(BaseFolioDownload.this.getState()))
        BaseFolioDownload.this.updateDownloadProgress(progress);
    }
  };
  /**
   * Runs when a section operation finishes. It records any failure and detaches both handlers.
   * When the failure is terminal, or when no failure is pending, it retires the section from the
   * active set. A section that failed is then put back in the queue. A pending non-terminal
   * failure leaves the section active, so processQueue can resume its operation later. The handler
   * always wakes doWork afterwards.
   */
  private Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
  {
    public void onDispatch(Operation<BaseSectionDownload.Progress> operation)
    {
      synchronized (BaseFolioDownload.this._exceptionLock)
      {
        if (operation.getThrowable() != null) {
          BaseFolioDownload.this._executionException = operation.getThrowable();
        }
      }
      operation.getWorkDoneSignal().remove(BaseFolioDownload.this._doneHandler);
      operation.getProgressSignal().remove(BaseFolioDownload.this._progressHandler);

      if ((operation.isFailureTerminal()) || (BaseFolioDownload.this._executionException == null)) {
        BaseFolioDownload.this._getActiveSections().remove(((BaseSectionDownload)operation).getSection());
        BaseFolioDownload.this._operationProgress.remove(operation);

        if (BaseFolioDownload.this._executionException != null)
        {
          // The section is taken from the operation's owner, cast to Section, when it is requeued.
          BaseFolioDownload.this._getSectionQueue().add((Section)operation.getOwner());
        }
      }

      BaseFolioDownload.this.onSectionDownloadDone(operation);

      BaseFolioDownload.this.doMoreWork();
    }
  };

  public BaseFolioDownload()
  {
    super(true);

    // These flags let callers cancel or pause the download and report its progress as determinate.
    this._isCancelable = true;
    this._isPausable = true;
    this._isDeterminate = true;
  }

  /**
   * After a reload, a download that was stored as CANCELLED is finished on the executor: the folio
   * is reset and completion is forced, which in turn unpersists the record.
   */
  public void postConstruct()
  {
    super.postConstruct();

    if (getState().equals(OperationState.CANCELLED))
      this._executor.execute(new Runnable()
      {
        public void run()
        {
          BaseFolioDownload.this._getFolio().reset(BaseFolioDownload.this._key);
          try
          {
            BaseFolioDownload.this.triggerCompletion(true);
          }
          catch (OperationException e)
          {
            DpsLog.e(DpsLogCategory.OPERATIONS, e);
          }
        }
      });
  }

  /**
   * Marking the folio as loaded stops _getFolio from replacing it with a database query; the folio
   * also becomes this operation's owner.
   */
  public void setFolio(Folio folio)
  {
    this._folio = folio;
    this._haveLoadedFolio.set(true);
    setOwner(folio);
  }

  /**
   * Builds the progress lazily under the progress lock, so the first caller gets totals derived
   * from sections already installed or in progress.
   */
  public FolioDownloadProgress getProgress()
  {
    synchronized (this._progressLock)
    {
      if (super.getProgress() == null) {
        resetProgress();
      }

      return super.getProgress();
    }
  }

  public void doWork()
    throws Throwable
  {
    try
    {
      // The download is registered with the download manager first, before any check can fail.
      this._downloadManager.monitor(this);
      // The flag is reset on every run, so a new failure starts out as non-terminal.
      synchronized (this._isFailureTerminalLock)
      {
        this._isFailureTerminal = false;
      }

      acquireWifiLock();

      this._networkUtils.monitorNetworkState();
      // The handler is added after monitoring starts; the finally block removes it before
      // monitoring stops.
      this._networkUtils.getNetworkChangedSignal().add(this._networkChangedHandler);

      if (!this._networkUtils.isOnline()) {
        throw new NetworkUnavailableException();
      }

      if (_getFolio() == null)
      {
        // A download with no folio cannot proceed, because every later step reads it.
        throw new IllegalStateException("setFolio was never called for FolioDownload");
      }
      if (!_getFolio().isCompatible())
        throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED, "Attempting to downlaod a " + _getFolio() + " that is newer (V" + _getFolio().getTargetViewerVersion() + ") than this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
      // Queues a database write of this download before the folio is changed.
      persist();

      checkForInterruption(false);

      // The folio is marked with the server version it is being updated to before any section is
      // fetched.
      _getFolio().setInstalledVersion(this._key, _getFolio().getCurrentServerVersion());

      // The volume is chosen only once. A resumed download keeps its existing volume, so its
      // earlier files stay in one place.
      if (_getFolio().getVolumeId() == null)
      {
        _getFolio().setVolumeId(this._key, _storageUtils.getSelectedLocationVolumeId());
        DpsLog.d(DpsLogCategory.DOWNLOAD, "Setting volume id '%s' on folio", _getFolio().getVolumeId());
      }
      else
      {
        DpsLog.d(DpsLogCategory.DOWNLOAD, "Using existing volume id '%s'", _getFolio().getVolumeId());
      }
      // The folio's folder, named by its local storage id, lies in the location of its volume.
      StorageLocation location = _storageUtils.getLocation(_getFolio().getVolumeId());
      if ((_getFolio().getRoot() == null) && (location != null))
      {
        _getFolio().setRoot(this._key, new File(location.getFile(), _getFolio().getLocalStorageId()));
      }
      long startDownloadTime = System.currentTimeMillis();

      // The queue is seeded with every section only when the queue and the active set are both
      // empty, so a restored download keeps its saved queue. Sections that do not qualify are
      // dropped later, in processQueue.
      if ((_getSectionQueue().isEmpty()) && (_getActiveSections().isEmpty()))
      {
        _getSectionQueue().addAll(_getFolio().getSections().values());
      }
      // Each pass runs pre-download if it has not finished, starts sections, waits while
      // pre-download is unfinished or a section is active, then checks for interruption and
      // failure. Example: a folio with three sections is pre-downloaded on pass one, and the first
      // section becomes active. Each done signal wakes the loop to start the next section. After
      // the third finishes, the queue and the active set are both empty, and the loop exits.
      while (true)
      {
        if ((this._preDownloadComplete) && (_getSectionQueue().size() <= 0) && (_getActiveSections().size() <= 0)) break;
        preDownloadIfNecessary();

        if (this._preDownloadComplete)
          try
          {
            processQueue();
          }
          catch (Operation.PausedException e)
          {
          }
        synchronized (this._workLock)
        {
          if ((!this._preDownloadComplete) || (!_getActiveSections().isEmpty()))
          {
            this._workLock.wait();
          }

        }

        checkForInterruption();
        checkForFailure();
      }

      // postDownload runs only once every section has left both the queue and the active set.
      postDownload();
      DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(), Long.valueOf(System.currentTimeMillis() - startDownloadTime));
    }
    catch (Throwable e)
    {
      // Any failure may show the user an alert, but it is still rethrown so Operation records it.
      handleDownloadException(e);
      throw e;
    }
    finally
    {
      // The Wi-Fi lock is released and the network handler detached whether the loop ends normally
      // or by an exception.
      releaseWifiLock();

      this._networkUtils.getNetworkChangedSignal().remove(this._networkChangedHandler);
      this._networkUtils.stopMonitoringNetworkState();
    }
  }

  /**
   * A pause during pre-download leaves _preDownloadComplete false, so doWork runs pre-download
   * again on its next pass.
   */
  private void preDownloadIfNecessary() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, InterruptedException, IOException
  {
    if (!this._preDownloadComplete)
      try
      {
        preDownload();
      }
      catch (Operation.PausedException e)
      {
      }
  }

  /**
   * Only a ViewerException that has a user-facing message leads to an alert, and only when the
   * current activity is a LibraryActivity that has not disabled native alerts. The activity is
   * checked again on the UI thread because it may have changed in the meantime. Every error here
   * is swallowed, so the alert never replaces the exception that doWork rethrows.
   */
  private void handleDownloadException(Throwable throwable)
  {
    if ((throwable instanceof ViewerException))
    {
      final ViewerException viewerException = (ViewerException)throwable;

      if (viewerException.getUserFacingErrorMessage() != null)
        try
        {
          Activity activity = MainApplication.getCurrentActivity();
          if ((activity instanceof LibraryActivity)) {
            if (!((LibraryActivity)activity).shouldDisableNativeAlert())
            {
              activity.runOnUiThread(new Runnable()
              {
                public void run() {
                  String message = viewerException.getUserFacingErrorMessage();
                  try
                  {
                    AlertDialog.Builder builder = BaseFolioDownload.this._alertUtils.createAlertBuilder();
                    if (builder != null) {
                      builder.setMessage(message);
                      builder.setNegativeButton(R.string.ok, null);
                      AlertDialog alert = builder.create();
                      if ((MainApplication.getCurrentActivity() instanceof LibraryActivity))
                        alert.show();
                    }
                  }
                  catch (Throwable t) {
                  }
                }
              });
            }
          }
        }
        catch (Throwable t)
        {
        }
    }
  }

  /**
   * When the state change succeeds, active section operations are cancelled and doWork is woken,
   * so its next interruption check sees the cancellation instead of waiting on a section that will
   * not finish.
   */
  public boolean cancel()
  {
    if (super.cancel())
    {
      for (Section section : _getActiveSections()) {
        Operation operation = section.getCurrentStateChangingOperation();
        if (operation != null)
          operation.cancel();
      }
      synchronized (this._workLock)
      {
        this._workLock.notifyAll();
      }

      return true;
    }
    return false;
  }

  /**
   * Propagates the suspend to active section operations; unlike cancel, it does not wake doWork.
   */
  public boolean suspend()
  {
    if (super.suspend())
    {
      for (Section section : _getActiveSections()) {
        Operation operation = section.getCurrentStateChangingOperation();
        if (operation != null) {
          operation.suspend();
        }
      }
      return true;
    }
    return false;
  }

  /**
   * A pause is tracked as a user pause only when no failure is recorded. Pauses caused by the
   * network handler or by checkForFailure are reported there instead. Once started, the download's
   * queue state is persisted so it can be resumed.
   */
  public boolean pause()
  {
    boolean didPause = false;
    if (this._executionException == null)
    {
      trackPaused();
    }
    if (super.pause())
    {
      DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(), Integer.valueOf(_getActiveSections().size()));
      for (Section section : _getActiveSections()) {
        Operation operation = section.getCurrentStateChangingOperation();
        if (operation != null) {
          operation.pause();
        }
      }
      persistIfStarted();
      didPause = true;
    }
    return didPause;
  }

  /**
   * The pre-download flag and the pending failure are cleared before super.resume, and so are
   * cleared even if the resume is refused. On success the state becomes QUOTA_PENDING and doWork
   * is woken to redo verification.
   */
  public boolean resume()
  {
    boolean didResume = false;

    this._preDownloadComplete = false;
    this._executionException = null;
    if (super.resume())
    {
      DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(), Integer.valueOf(_getActiveSections().size()));
      updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, FolioDownloadProgress.State.QUOTA_PENDING));
      persistIfStarted();
      doMoreWork();
      didResume = true;
    }
    return didResume;
  }

  /**
   * Accepts only sections of this folio that shouldDownloadSection approves. Holding the queue's
   * monitor keeps this in step with processQueue's poll. Example: 5000 requested bytes plus a
   * 2000-byte section gives 7000.
   */
  public boolean addSection(Section section)
  {
    boolean wasAdded = false;
    if ((_getFolio().getSections().values().contains(section)) && (shouldDownloadSection(section)))
    {
      synchronized (_getSectionQueue()) {
        wasAdded = _getSectionQueue().add(section);
        updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() + section.getDownloadSize());
        persistIfStarted();
      }
    }
    return wasAdded;
  }

  /**
   * The collections are serialized on the executor thread at index 0 (queue) and index 1 (active),
   * the order loadSerializedPersistenceData reads them back. Only the DAO write takes the
   * persistence lock. Errors are logged and never reach the caller.
   */
  public void persist() throws SQLException
  {
    if (!this._unpersisted.get())
      this._executor.execute(new Runnable()
      {
        public void run() {
          DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", BaseFolioDownload.this.getId(), BaseFolioDownload.this._folio);

          ArrayList collections = new ArrayList(2);
          collections.add(0, BaseFolioDownload.this._getSectionQueue());
          collections.add(1, BaseFolioDownload.this._getActiveSections());
          try
          {
            BaseFolioDownload.this._serializedPersistenceData = BaseFolioDownload.this._persistenceUtils.writeObjectCollectionsForPersistence(collections);
          }
          catch (IOException e) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the Section collections for foliodownload [%s]", BaseFolioDownload.this);
          }

          synchronized (BaseFolioDownload.this._persistenceLock)
          {
            try
            {
              if (!BaseFolioDownload.this._unpersisted.get())
                BaseFolioDownload.this.getInternalDao().createOrUpdate((T)BaseFolioDownload.this);
            }
            catch (SQLException e) {
              DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to persist FolioDownload");
            }
          }
        }
      });
  }

  /**
   * getAndSet makes the delete happen once; later calls do nothing, and so does any persist after
   * this.
   */
  public void unpersist() throws SQLException
  {
    if (!this._unpersisted.getAndSet(true))
      this._executor.execute(new Runnable()
      {
        public void run() {
          synchronized (BaseFolioDownload.this._persistenceLock)
          {
            try
            {
              BaseFolioDownload.this.getInternalDao().delete((T)BaseFolioDownload.this);
            }
            catch (SQLException e) {
              DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to unpersist FolioDownload");
            }
          }
        }
      });
  }

  public abstract Dao<T, String> getInternalDao()
    throws SQLException;

  public Folio getFolio()
  {
    return _getFolio();
  }

  /**
   * The first call after a database load queries the full folio by its stored id, and setFolio
   * then replaces the id-only object. The flag is set before the query, so a failed query is not
   * retried and the id-only folio is returned.
   */
  protected Folio _getFolio()
  {
    synchronized (this._haveLoadedFolio)
    {
      if (!this._haveLoadedFolio.getAndSet(true))
        try {
          setFolio(Folio.getDao().queryForId(this._folio.getLocalStorageId()));
        }
        catch (SQLException e)
        {
          DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", this._folio.getLocalStorageId());
        }
    }
    return this._folio;
  }

  /**
   * Queues a final write of this download, then resets the folio.
   */
  protected void cleanUp()
  {
    try {
      persist();
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
    }

    _getFolio().reset(this._key);
  }

  /**
   * The record is removed on forced completion, on any end other than FAILED, or on a terminal
   * failure. Only a non-terminal failure keeps the row, so the download can be resumed later.
   */
  protected void triggerCompletion(boolean forced) throws OperationException
  {
    super.triggerCompletion(forced);

    if (getState() == OperationState.CANCELLED) {
      trackCancel();
    }
    if ((forced) || (getState() != OperationState.FAILED) || (isFailureTerminal()))
      try {
        unpersist();
      } catch (SQLException e) {
        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
      }
  }

  /**
   * Both collection accessors trigger the one-time restore before returning, so the fields must
   * not be read directly.
   */
  protected PriorityBlockingQueue<Section> _getSectionQueue()
  {
    loadSerializedPersistenceData();
    return this._sectionQueue;
  }

  protected Collection<Section> _getActiveSections()
  {
    loadSerializedPersistenceData();
    return this._activeSections;
  }

  /**
   * Reads the queue and then the active set from one stream, resolving each section id through the
   * Section DAO. On any error the flag stays set, so the collections keep whatever was read and
   * are not read again.
   */
  private void loadSerializedPersistenceData()
  {
    synchronized (this._haveLoadedQueues) {
      if (!this._haveLoadedQueues.getAndSet(true))
      {
        try
        {
          if ((this._serializedPersistenceData != null) && (this._serializedPersistenceData.length() > 0))
          {
            byte[] serializedData = Base64.decode(this._serializedPersistenceData, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(serializedData));
            Queryable queryable = new Queryable<Section>() {
              public Section queryForId(String sectionId) throws SQLException {
                return Section.getDao().queryForId(sectionId);
              }
            };
            this._persistenceUtils.readPersistedObjectCollection(ois, this._sectionQueue, queryable);
            this._persistenceUtils.readPersistedObjectCollection(ois, this._activeSections, queryable);

            ois.close();
          }
        }
        catch (IOException e) {
          DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
        } catch (SQLException e) {
          DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
        }
      }
    }
  }

  /**
   * A full-mode Wi-Fi lock, tagged with the download log category name, is created on every doWork
   * run.
   */
  private void acquireWifiLock()
  {
    Context context = MainApplication.getAppContext();
    if (context != null) {
      WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {
        this._wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DpsLogCategory.DOWNLOAD.name());

        if (!this._wifiLock.isHeld())
          this._wifiLock.acquire();
      }
    }
  }

  private void releaseWifiLock()
  {
    if ((this._wifiLock != null) && (this._wifiLock.isHeld()))
      this._wifiLock.release();
  }

  /**
   * The TargetApi annotation covers the long-returning StatFs calls, and the runtime branch picks
   * them only on JELLY_BEAN_MR2 and later.
   */
  @TargetApi(18)
  private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, Operation.PausedException, InterruptedException, IOException {
    checkForInterruption(true);

    FutureTask verifyDownloadTask = new FutureTask(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        return Boolean.valueOf(BaseFolioDownload.this._distributionService.verifyDownloadAllowed());
      }
    });
    FutureTask verifyEntitlementTask = new FutureTask(new Callable<EntitlementVerificationResponse>()
    {
      public EntitlementVerificationResponse call() throws Exception
      {
        return BaseFolioDownload.this._distributionService.verifyEntitlement(BaseFolioDownload.this._getFolio());
      }
    });
    FutureTask storageCheckTask = new FutureTask(new Callable<FolioDownloadException>()
    {
      public FolioDownloadException call() throws Exception
      {
        FolioDownloadException toReturn = null;

        // The format version is checked first; storage is examined only for folios that can be
        // parsed.
        if (BaseFolioDownload.this._folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
        {
          toReturn = new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED, "Attempting to download a " + BaseFolioDownload.this._folio + "which format version (" + BaseFolioDownload.this._folio.getFormatVersion() + ") is smaller than the min version(" + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION + ")");
        }
        else
        {
          StorageLocation downloadLocation = BaseFolioDownload.this._storageUtils.getLocation(BaseFolioDownload.this._folio.getVolumeId());
          if ((downloadLocation == null) || (!downloadLocation.canWrite()))
          {
            toReturn = new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "External storage is not present! Cannot download content.");
          }
          else
          {
            StatFs stats = BaseFolioDownload.this._fileUtils.createStatFs(BaseFolioDownload.this._getFolio().getRoot().getParent());
            long freeSpaceBlocks;
            long blockSize;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
              freeSpaceBlocks = stats.getAvailableBlocks();
              blockSize = stats.getBlockSize();
            } else {
              freeSpaceBlocks = stats.getAvailableBlocksLong();
              blockSize = stats.getBlockSizeLong();
            }
            // Free space is blocks times block size. Example: 250000 blocks of 4096 bytes give
            // 1024000000 bytes, which is compared with the folio's full download size.
            long freeSpace = freeSpaceBlocks * blockSize;

            if (freeSpace < BaseFolioDownload.this._getFolio().getDownloadSize())
            {
              toReturn = new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "There is not enough space to download " + BaseFolioDownload.this._getFolio());
            }
          }

        }

        return toReturn;
      }
    });
    FutureTask manifestTask = getManifestFuture();
    FutureTask metadataTask = getMetadataFuture();

    // Four tasks start at once; the storage check waits until entitlement has been merged into the
    // folio.
    this._executor.execute(verifyEntitlementTask);
    this._executor.execute(verifyDownloadTask);

    this._executor.execute(manifestTask);
    this._executor.execute(metadataTask);
    try
    {
      // Results are awaited in a fixed order: download allowance, then entitlement, then storage,
      // then manifest, then metadata.
      Boolean downloadAllowed = (Boolean)verifyDownloadTask.get();

      if (!downloadAllowed.booleanValue()) {
        throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED, "It appears that this publisher account has run out of downloads.");
      }

      checkForInterruption(true);

      this._er = ((EntitlementVerificationResponse)verifyEntitlementTask.get());

      checkForInterruption(true);

      if (this._er == null) {
        throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, "The entitlement provided for the " + _getFolio() + " does not appear to be valid");
      }
      // The entitlement descriptor is merged before the storage check, so that check reads the
      // updated folio.
      this._getFolio().updateWith(this._key, this._er.folioDescriptor);

      this._executor.execute(storageCheckTask);

      checkForInterruption(true);

      FolioDownloadException fde = (FolioDownloadException)storageCheckTask.get();
      if (fde != null) {
        throw fde;
      }

      checkForInterruption(true);

      // Requested bytes are set from the queued sections only if none were requested before.
      // Example: queued sections of 1000 and 3000 bytes give 4000 when the current request is 0.
      long totalSectionSize = 0L;
      for (Section s : _getSectionQueue()) {
        totalSectionSize += s.getDownloadSize();
      }
      updateProgress(
          getProgress().cloneForUpdate(_getFolio().getDownloadSize(), getProgress().getTotalRequestedBytes() > 0 ? null : Long.valueOf(totalSectionSize), null, null, null, FolioDownloadProgress.State.METADATA));
      trackStartResume();
      FolioDescriptor manifestDescriptor = (FolioDescriptor)manifestTask.get();
      checkForInterruption(true);

      if (manifestDescriptor == null) {
        ManifestRetrievalFailedException ex = new ManifestRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
        trackFailure(ex);
        throw ex;
      }
      // The manifest descriptor is merged before the metadata descriptor.
      this._getFolio().updateWith(this._key, manifestDescriptor);
      checkForInterruption(true);

      FolioDescriptor metadataDescriptor = (FolioDescriptor)metadataTask.get();
      checkForInterruption(true);

      if (metadataDescriptor == null) {
        MetadataRetrievalFailedException ex = new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
        trackFailure(ex);
        throw ex;
      }
      this._getFolio().updateWith(this._key, metadataDescriptor);
    }
    catch (ExecutionException e)
    {
      Throwable t = e.getCause();
      if ((t instanceof IllegalArgumentException)) {
        trackFailure(t);
        throw ((IllegalArgumentException)t);
      }
      if ((t instanceof ManifestRetrievalFailedException)) {
        trackFailure(t);
        throw ((ManifestRetrievalFailedException)t);
      }
      if ((t instanceof MetadataRetrievalFailedException)) {
        trackFailure(t);
        throw ((MetadataRetrievalFailedException)t);
      }

      DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Caught unexpected pre-download exception");
      throw new FolioDownloadException(ViewerExceptionCode.UNKNOWN_ERROR, "Caught unexpected pre-download exception");
    }

    checkForInterruption(true);

    // The updated folio is saved on the executor, so preDownloadExtra runs without waiting for the
    // database.
    this._executor.execute(new Runnable()
    {
      public void run()
      {
        try
        {
          BaseFolioDownload.this._getFolio().persist();
        }
        catch (SQLException e)
        {
          DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
      }
    });
    preDownloadExtra();
  }

  /**
   * doWork keeps repeating pre-download until this sets _preDownloadComplete, so an override must
   * keep that step.
   */
  protected void preDownloadExtra()
  {
    updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
    this._preDownloadComplete = true;
  }

  private FutureTask<FolioDescriptor> getManifestFuture() throws ManifestRetrievalFailedException {
    return new FutureTask(new Callable<FolioDescriptor>() {
      public FolioDescriptor call() throws Exception {
        return BaseFolioDownload.this._distributionService.retrieveManifest(BaseFolioDownload.this._folio);
      }
    });
  }

  private FutureTask<FolioDescriptor> getMetadataFuture() throws MetadataRetrievalFailedException
  {
    return new FutureTask(new Callable<FolioDescriptor>() {
      public FolioDescriptor call() throws Exception {
        return BaseFolioDownload.this._distributionService.retrieveMetadata(BaseFolioDownload.this._folio);
      }
    });
  }

  /**
   * The folio is marked installed and viewable only after the server accepts the completion nonce
   * from the entitlement response.
   */
  protected void postDownload() throws FolioDownloadException {
    updateProgressState(FolioDownloadProgress.State.NONCE);
    boolean downloadCompleted = this._distributionService.sendDownloadComplete(_getFolio(), this._er.downloadCompleteNonce);
    if (!downloadCompleted) {
      throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED, "Failed to send download complete");
    }
    updateProgressState(FolioDownloadProgress.State.COMPLETED);
    trackComplete();
    _getFolio().setInstalled(this._key, true);
    _getFolio().setViewable(this._key, true);
  }

  /**
   * Runs under this object's monitor. Active sections are reattached first: a section with no
   * operation is started, one with an inactive operation is watched and resumed, and one with a
   * running operation is only watched. The active set is then filled from the queue, and polled
   * sections that do not qualify are dropped.
   */
  private void processQueue() throws InterruptedException
  {
    checkForInterruption(true);

    synchronized (this)
    {
      if (!_getActiveSections().isEmpty()) {
        for (Section section : _getActiveSections()) {
          Operation operation = section.getCurrentStateChangingOperation();
          if (operation == null)
            downloadSection(section);
          else if (!operation.isActive()) {
            watchOperation(section);
            operation.resume();
          }
          else
          {
            watchOperation(section);
          }
        }
      }

      while (_getActiveSections().size() < 1) {
        Section section;
        synchronized (_getSectionQueue()) {
          section = _getSectionQueue().poll();
        }

        if (section == null)
        {
          // An empty queue returns here, so the persist below is skipped.
          return;
        }
        if (shouldDownloadSection(section))
        {
          _getActiveSections().add(section);
          Operation operation = section.getCurrentStateChangingOperation();
          if (operation == null) {
            downloadSection(section);
          }
          else
          {
            watchOperation(section);
            operation.resume();
          }
        }
      }
    }
    try {
      persist();
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem persisting the queue changes for foliodownload [%s]", this);
    }
  }

  /**
   * Handlers are attached only to BaseSectionDownload operations; any other operation type is not
   * watched.
   */
  protected void watchOperation(Section section)
  {
    Operation uncastOperation = section.getCurrentStateChangingOperation();
    if ((uncastOperation instanceof BaseSectionDownload)) {
      BaseSectionDownload operation = (BaseSectionDownload)uncastOperation;
      operation.getProgressSignal().add(this._progressHandler);
      operation.getWorkDoneSignal().add(this._doneHandler);
    }
  }

  private void doMoreWork()
  {
    synchronized (this._workLock)
    {
      // notify wakes a single waiter, and only doWork's thread waits on this lock.
      this._workLock.notify();
    }
  }

  protected abstract void downloadSection(Section section);

  protected abstract boolean shouldDownloadSection(Section section);

  protected abstract void trackCancel();

  protected abstract void trackComplete();

  protected abstract void trackFailure(Throwable failure);

  protected abstract void trackPaused();

  protected abstract void trackPausedByAnotherDownload();

  protected abstract void trackRecoverableError(Throwable failure);

  protected abstract void trackStartResume();

  protected abstract void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation);

  private void updateDownloadProgress(DownloadProgress progress)
  {
    synchronized (this._progressLock)
    {
      // Copies the byte counts computed by the progress handler, plus the given total, into a new
      // folio progress.
      updateProgress(
        getProgress().cloneForUpdate(progress.getTotalBytes(), null, progress.getBytesDownloaded(), progress.getBytesExtracted(), progress.getBytesValidated(), null));
    }
  }

  protected void updateProgressState(FolioDownloadProgress.State state)
  {
    synchronized (this._progressLock)
    {
      updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, state));
    }
  }

  protected void updateRequestedBytesProgress(long totalRequestedBytes) {
    synchronized (this._progressLock)
    {
      updateProgress(getProgress().cloneForUpdate(null, Long.valueOf(totalRequestedBytes), null, null, null, null));
    }
  }

  /**
   * A FAILED state while the loop is still running is treated as illegal. A recorded failure
   * pauses the download (so no user pause is tracked), is reported as recoverable, and is rethrown
   * from doWork.
   */
  private void checkForFailure() throws Throwable
  {
    if (getState() == OperationState.FAILED)
    {
      throw new IllegalStateException("FolioDownload appears to have failed but the thread is still executing!");
    }
    synchronized (this._exceptionLock)
    {
      if (this._executionException != null) {
        pause();
        trackRecoverableError(this._executionException);
        throw this._executionException;
      }
    }
  }

  /**
   * Downloaded bytes are the progress of the active sections plus the sizes of installed sections.
   * The active operations' progress is stored as baselines so later handler deltas do not count it
   * twice. Example: installed sections of 2000 and 3000 bytes plus an active section at 500 give
   * 5500.
   */
  private void resetProgress()
  {
    FolioDownloadProgress progress = new FolioDownloadProgress(_getFolio().getDownloadSize());
    long downloadedSoFar = 0L;

    for (Section s : _getActiveSections()) {
      s.associateFolio(_getFolio());

      if ((s.getCurrentStateChangingOperation() instanceof BaseSectionDownload)) {
        BaseSectionDownload operation = (BaseSectionDownload)s.getCurrentStateChangingOperation();
        BaseSectionDownload.Progress sectionProgress = (BaseSectionDownload.Progress)operation.getProgress();

        downloadedSoFar += sectionProgress.getBytesDownloaded();
        this._operationProgress.put(operation, sectionProgress);
      }

    }

    for (Section s : _getFolio().getSections().values()) {
      if (s.isInstalled()) {
        downloadedSoFar += s.getDownloadSize();
      }
    }
    progress.setBytesDownloaded(downloadedSoFar);

    setProgress(progress);
  }

  /**
   * Before the operation has started, changes are kept only in memory.
   */
  protected void persistIfStarted()
  {
    if (this._started.get())
      try {
        persist();
      } catch (SQLException e) {
        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist Operation update to the database");
      }
  }

  public String getFolioName()
  {
    // Joins the magazine title, product id and issue id with ": ".
    return _getFolio().getMagazineTitle() + ": " + _getFolio().getProductId() + ": " + _getFolio().getIssueId();
  }
}
