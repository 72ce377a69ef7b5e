/*
 * Fills the dependency fields of a BaseFolioDownload through Dagger's runtime binding model.
 * attach asks the Linker for one binding per dependency, keyed by the dependency's fully qualified
 * class name, plus a members binding for the Operation supertype. getDependencies reports all of
 * these bindings to the graph so they can be linked and validated. injectMembers then pulls an
 * instance from each binding into the matching package-visible field of the download, and finally
 * hands the object to the supertype binding so Operation's own fields are filled too. attach must
 * run before the other two methods, because every binding field stays null until it does.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider;
import com.adobe.dps.contentviewer.logging.LoggingService;
import com.adobe.dps.contentviewer.utils.AlertUtils;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.NetworkUtils;
import com.adobe.dps.contentviewer.utils.NotificationHelper;
import com.adobe.dps.contentviewer.utils.PreferencesService;
import com.adobe.dps.contentviewer.utils.StorageUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Serves both as the members binding for BaseFolioDownload and as its MembersInjector; it fills
 * the fields of an instance that already exists rather than creating one.
 */
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload>
  implements MembersInjector<BaseFolioDownload>
{
  /**
   * One binding per injected field of BaseFolioDownload, each named after the field it fills.
   */
  private Binding<PersistenceUtils> _persistenceUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<DownloadManager> _downloadManager;
  private Binding<DistributionService> _distributionService;
  private Binding<NotificationHelper> _notificationHelper;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<TrackerService> _trackerService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<AlertUtils> _alertUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StorageUtils> _storageUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<PreferencesService> _preferencesService;
  private Binding<FolioPreviewProvider> _folioPreviewProvider;
  /**
   * Members binding for Operation, kept so that fields BaseFolioDownload inherits are injected as
   * well.
   */
  private Binding<Operation> supertype;

  public BaseFolioDownload$$InjectAdapter()
  {
    // The provide key is null and the key starts with "members/", so this binding can only inject
    // members; false marks it as not a singleton, and the class is recorded as the requirer.
    super(null, "members/com.adobe.dps.contentviewer.library.operation.BaseFolioDownload", false, BaseFolioDownload.class);
  }

  public void attach(Linker linker)
  {
    // Each request names its dependency by fully qualified class name and records
    // BaseFolioDownload as the requirer, so a missing binding is reported against this class.
    this._persistenceUtils = ((Binding<PersistenceUtils>)linker.requestBinding("com.adobe.dps.contentviewer.library.operation.PersistenceUtils", BaseFolioDownload.class));
    this._operationFactory = ((Binding<OperationFactory>)linker.requestBinding("com.adobe.dps.contentviewer.library.operation.OperationFactory", BaseFolioDownload.class));
    this._downloadManager = ((Binding<DownloadManager>)linker.requestBinding("com.adobe.dps.contentviewer.library.operation.DownloadManager", BaseFolioDownload.class));
    this._distributionService = ((Binding<DistributionService>)linker.requestBinding("com.adobe.dps.contentviewer.distribution.DistributionService", BaseFolioDownload.class));
    this._notificationHelper = ((Binding<NotificationHelper>)linker.requestBinding("com.adobe.dps.contentviewer.utils.NotificationHelper", BaseFolioDownload.class));
    this._bitmapFactory = ((Binding<BitmapFactory>)linker.requestBinding("com.adobe.dps.contentviewer.image.BitmapFactory", BaseFolioDownload.class));
    this._trackerService = ((Binding<TrackerService>)linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", BaseFolioDownload.class));
    this._executor = ((Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor", BaseFolioDownload.class));
    this._networkUtils = ((Binding<NetworkUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.NetworkUtils", BaseFolioDownload.class));
    this._alertUtils = ((Binding<AlertUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.AlertUtils", BaseFolioDownload.class));
    this._fileUtils = ((Binding<FileUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", BaseFolioDownload.class));
    this._settingsService = ((Binding<SettingsService>)linker.requestBinding("com.adobe.dps.contentviewer.configuration.SettingsService", BaseFolioDownload.class));
    this._streamFactory = ((Binding<StreamFactory>)linker.requestBinding("com.adobe.dps.contentviewer.utils.factories.StreamFactory", BaseFolioDownload.class));
    this._folioXmlReader = ((Binding<FolioXmlReader>)linker.requestBinding("com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader", BaseFolioDownload.class));
    this._storageUtils = ((Binding<StorageUtils>)linker.requestBinding("com.adobe.dps.contentviewer.utils.StorageUtils", BaseFolioDownload.class));
    this._loggingService = ((Binding<LoggingService>)linker.requestBinding("com.adobe.dps.contentviewer.logging.LoggingService", BaseFolioDownload.class));
    this._preferencesService = ((Binding<PreferencesService>)linker.requestBinding("com.adobe.dps.contentviewer.utils.PreferencesService", BaseFolioDownload.class));
    this._folioPreviewProvider = ((Binding<FolioPreviewProvider>)linker.requestBinding("com.adobe.dps.contentviewer.library.preview.FolioPreviewProvider", BaseFolioDownload.class));
    // Unlike the other requests, this one uses the members key form and passes extra flags; false
    // allows Operation to declare no injected members of its own.
    this.supertype = ((Binding<Operation>)linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", BaseFolioDownload.class, false, true));
  }

  /**
   * getBindings is left untouched because nothing is passed to a constructor; every dependency,
   * the supertype included, is reported as needed for member injection.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this._persistenceUtils);
    injectMembersBindings.add(this._operationFactory);
    injectMembersBindings.add(this._downloadManager);
    injectMembersBindings.add(this._distributionService);
    injectMembersBindings.add(this._notificationHelper);
    injectMembersBindings.add(this._bitmapFactory);
    injectMembersBindings.add(this._trackerService);
    injectMembersBindings.add(this._executor);
    injectMembersBindings.add(this._networkUtils);
    injectMembersBindings.add(this._alertUtils);
    injectMembersBindings.add(this._fileUtils);
    injectMembersBindings.add(this._settingsService);
    injectMembersBindings.add(this._streamFactory);
    injectMembersBindings.add(this._folioXmlReader);
    injectMembersBindings.add(this._storageUtils);
    injectMembersBindings.add(this._loggingService);
    injectMembersBindings.add(this._preferencesService);
    injectMembersBindings.add(this._folioPreviewProvider);
    injectMembersBindings.add(this.supertype);
  }

  /**
   * Each get() returns whatever the bound provider supplies, so how instances are shared between
   * downloads is decided by the graph.
   */
  public void injectMembers(BaseFolioDownload object)
  {
    object._persistenceUtils = ((PersistenceUtils)this._persistenceUtils.get());
    object._operationFactory = ((OperationFactory)this._operationFactory.get());
    object._downloadManager = ((DownloadManager)this._downloadManager.get());
    object._distributionService = ((DistributionService)this._distributionService.get());
    object._notificationHelper = ((NotificationHelper)this._notificationHelper.get());
    object._bitmapFactory = ((BitmapFactory)this._bitmapFactory.get());
    object._trackerService = ((TrackerService)this._trackerService.get());
    object._executor = ((BackgroundExecutor)this._executor.get());
    object._networkUtils = ((NetworkUtils)this._networkUtils.get());
    object._alertUtils = ((AlertUtils)this._alertUtils.get());
    object._fileUtils = ((FileUtils)this._fileUtils.get());
    object._settingsService = ((SettingsService)this._settingsService.get());
    object._streamFactory = ((StreamFactory)this._streamFactory.get());
    object._folioXmlReader = ((FolioXmlReader)this._folioXmlReader.get());
    object._storageUtils = ((StorageUtils)this._storageUtils.get());
    object._loggingService = ((LoggingService)this._loggingService.get());
    object._preferencesService = ((PreferencesService)this._preferencesService.get());
    object._folioPreviewProvider = ((FolioPreviewProvider)this._folioPreviewProvider.get());
    // The supertype is injected last, after all of this class's own fields have been set.
    this.supertype.injectMembers(object);
  }
}
