/*
 * Builds the preview provider's collaborators from injected services: a disk cache in a private
 * app directory, a memory cache, a remote provider, and prefetchers on demand. Every create method
 * returns a new instance on each call. _helper is field-injected after construction, and
 * createDiskCache passes it on, so the disk cache depends on that injection having happened first.
 * The signal factory and executor are shared with each prefetcher.
 */
package com.adobe.dps.contentviewer.library.preview;

import android.content.Context;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.distribution.DistributionService;
import com.adobe.dps.contentviewer.image.BitmapFactory;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory 
{
    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;
    @Inject
    ApplicationOpenHelper _helper;
    
    @Inject
    public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory, BackgroundExecutor executor, FileUtils fileUtils, BitmapFactory bitmapFactory, 
            StreamFactory streamFactory, DistributionService distributionService)
    {
        _signalFactory = signalFactory;
        _executor = executor;
        _fileUtils = fileUtils;
        _bitmapFactory = bitmapFactory;
        _streamFactory = streamFactory;
        _distributionService = distributionService;
    }
    
    private static File getCacheDirectory()
    {
        // Android's getDir creates the directory if it does not exist yet and keeps it private to
        // the app.
        return MainApplication.getAppContext().getDir( "FolioPreviewProviderCache", Context.MODE_PRIVATE );
    }

    public PreviewCache createDiskCache()
    {
        // The record manager wraps the injected helper. Calling this before member injection would
        // pass it a null helper.
        return new DiskPreviewCache( getCacheDirectory(), new DiskPreviewCache.RecordManager( _helper ), _fileUtils, _streamFactory, _bitmapFactory, _executor );
    }

    public PreviewCache createMemoryCache()
    {
        return new MemoryPreviewCache();
    }

    public PreviewProvider createRemotePreviewProvider()
    {
        return new RemotePreviewProvider( _distributionService, _bitmapFactory );
    }
    
    public PreviewPrefetcher createPreviewPrefetcher(PreviewCache previewCache, FolioPreviewProvider folioPreviewProvider, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
            int portraitWidth, int landscapeWidth, List<Folio> folios, Orientation highPriorityOrientation)
    {
        // Adds the factory's signal factory and executor to the caller's arguments. Each call
        // yields an independent prefetcher.
        return new PreviewPrefetcher( previewCache, folioPreviewProvider, priorityGenerator, portraitWidth, landscapeWidth,
                folios, highPriorityOrientation, _signalFactory, _executor );
    }
}
