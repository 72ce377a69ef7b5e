/*
 * Serves preview bitmaps, keyed by PreviewDescriptor, to any number of callers. It joins every
 * caller's RequestFuture to one shared RequestFulfiller per descriptor, so concurrent requests for
 * the same preview share a single load through the memory cache, the disk cache and the remote
 * provider. Callers get a future from getPreviewFuture and then hand it to submit. When a
 * fulfiller finishes, its bitmap is saved on a background thread to whichever caches are
 * configured for that folio and width. Two prefetchers, one for memory and one for disk, are
 * rebuilt under the instance lock whenever the orientation, width or folio lists change.
 */
package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.adobe.dps.contentviewer.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProvider
{
    private PreviewPrefetcher          _diskCachePrefetcher;
    private PreviewPrefetcher          _memoryCachePrefetcher;
    /**
     * Both lists stay null until their setters run. A null list starts no prefetcher and caches
     * nothing when a fulfiller completes.
     */
    private List<Folio>                _foliosToCacheInMemory     = null;
    private List<Folio>                _foliosToCacheOnDisk       = null;
    /**
     * 0 means unset. A prefetcher starts only if at least one width is positive, and
     * descriptorMatchesCurrentConfiguration compares descriptor widths against these values.
     */
    private int                        _portraitWidth             = 0;
    private int                        _landscapeWidth            = 0;
    /**
     * While this is null, neither prefetcher can start, whatever the widths and lists are.
     */
    private Orientation                _highPriorityOrientation   = null;

    FolioPreviewProviderDependencyFactory _dependencyFactory;
    
    SignalFactory                         _signalFactory;

    BackgroundExecutor         _executor;
    
    /**
     * Created once in the constructor and handed to every fulfiller. The prefetchers and the done
     * handler write into these same instances.
     */
    private final PreviewCache         _memoryCache;
    private final PreviewCache         _diskCache;
    
    private final PreviewProvider      _remoteProvider;
    
    /**
     * Handed to each new fulfiller. Both schedulers run on the same executor with identical
     * settings.
     */
    private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    
    @Inject
    FolioPreviewProvider( FolioPreviewProviderDependencyFactory depFactory, SignalFactory signalFactory, BackgroundExecutor executor )
    {
        _dependencyFactory = depFactory;
        _signalFactory = signalFactory;
        _executor = executor;
        // createDiskCache reads the factory's field-injected helper. Its inject adapter sets that
        // field before returning the factory, so it is ready here.
        _memoryCache = depFactory.createMemoryCache();
        _diskCache = depFactory.createDiskCache();
        _remoteProvider = depFactory.createRemotePreviewProvider();
        
        _remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>( _executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED); 
        _diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>( _executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED); 
    }
    
    /**
     * The returned future has a fresh callable that yields null until setFinalResult is called.
     * Nothing is loaded until the caller passes the future to submit.
     */
    public RequestFuture getPreviewFuture( PreviewDescriptor descriptor, PreviewLoadPriority priority )
    {
        return new RequestFuture( new RequestCallable(), descriptor, priority, _signalFactory );
    }
    
    /**
     * Runs without the instance lock and relies on the concurrent map. The outer loop repeats
     * until a live fulfiller accepts the future. The inner loop finds or creates the fulfiller,
     * retrying when another thread inserts one for the same descriptor first.
     */
    public void submit( RequestFuture future )
    {
        // Attached before the future joins a fulfiller, so a cancellation at any later point can
        // still detach it.
        future.getDoneSignal().add( _requestFutureCleanupHandler );
    
        final PreviewDescriptor descriptor = future.getDescriptor();
        boolean future_added = false;
        RequestFulfiller existing_fulfiller = null;
        
        while ( !future_added )
        {
            while ( existing_fulfiller == null )
            {
                existing_fulfiller = _descriptorToFulfillerMap.get( descriptor );
    
                if ( existing_fulfiller == null )
                {
                    // Created speculatively. It is kept only if putIfAbsent below finds no
                    // fulfiller already mapped.
                    RequestFulfiller new_fulfiller = new RequestFulfiller( descriptor, _memoryCache, _diskCache, _remoteProvider, _diskLoadScheduler, _remoteLoadScheduler, _signalFactory );
                    DpsLog.d( DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", android.os.Process.myTid(),  descriptor, System.identityHashCode( new_fulfiller ) );
                    
                    // The done handler is attached before the fulfiller is published. Even a
                    // fulfiller that finishes right after insertion will then clear its map entry.
                    new_fulfiller.getDoneSignal().add( _fulfillerDoneHandler );
                    // Returns the fulfiller another thread inserted first, or null when ours was
                    // stored.
                    RequestFulfiller current_fulfiller = _descriptorToFulfillerMap.putIfAbsent( descriptor, new_fulfiller );
    
                    if ( current_fulfiller != null )
                    {
                        DpsLog.d( DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.", android.os.Process.myTid(),  descriptor, System.identityHashCode( current_fulfiller) );
                        // The losing fulfiller is dropped, so it is detached from the handler.
                        // Setting the reference to null sends the inner loop back to get, which
                        // then finds the winner.
                        new_fulfiller.getDoneSignal().remove( _fulfillerDoneHandler );
                        existing_fulfiller = null;
                    }
                    else
                    {
                        existing_fulfiller = new_fulfiller;
                    }
                }
                else
                {
                    DpsLog.d( DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", android.os.Process.myTid(),  descriptor, System.identityHashCode( existing_fulfiller) );
                }
            }
            
            // Loop until the future has been successfully added to a fulfiller
            future_added = existing_fulfiller.addRequestFuture( future );
            
            // False means the fulfiller already finished. Its map entry is removed here so the
            // retry does not find the same finished fulfiller again.
            if ( !future_added )
            {
                DpsLog.d( DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", android.os.Process.myTid(),  descriptor, System.identityHashCode( existing_fulfiller) );
                // Future wasn't added, try again
                _descriptorToFulfillerMap.remove( descriptor, existing_fulfiller );
                existing_fulfiller = null;
            }
            else
            {
                DpsLog.d( DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", android.os.Process.myTid(),  descriptor, System.identityHashCode( existing_fulfiller) );
            }
        }
    }
    
    
    /**
     * Any call restarts both prefetchers, even one that passes the current orientation again.
     */
    public synchronized void setHighPriorityPrefetchingOrientation( Orientation orientation )
    {
        _highPriorityOrientation = orientation;
        resetBothPrefetchers();
    }

    public synchronized void setPortraitWidthToCache( final int width )
    {
        // An equal nonzero width is ignored. For example, 768 followed by 768 does nothing, but 0
        // followed by 0 still resets both prefetchers.
        if ( _portraitWidth==0 || _portraitWidth != width )
        {
            _portraitWidth = width;
            resetBothPrefetchers();
        }
    }

    public synchronized void setFoliosToCacheInMemory( List<Folio> folios )
    {
        // The synchronized wrapper is a view over the caller's list, so later changes made through
        // the caller's reference remain visible here. Only the memory prefetcher is rebuilt.
        _foliosToCacheInMemory = Collections.synchronizedList( folios );
        resetMemoryPrefetcher();
    }

    public synchronized void setFoliosToCacheOnDisk( List<Folio> folios )
    {
        _foliosToCacheOnDisk = Collections.synchronizedList( folios );
        resetDiskPrefetcher();
    }

    /**
     * Empties the memory folio list and stops both prefetchers, but leaves the disk folio list as
     * it was. The memory cache is then trimmed against the empty list.
     */
    public synchronized void stopCachingAndClearMemoryCache()
    {
        _foliosToCacheInMemory = Collections.synchronizedList( new ArrayList<Folio>() );
        if ( _memoryCachePrefetcher != null )
        {
            _memoryCachePrefetcher.cancel();
        }
        if ( _diskCachePrefetcher != null )
        {
            _diskCachePrefetcher.cancel();
        }

        try
        {
            _memoryCache.trimCache( _foliosToCacheInMemory );
        }
        catch ( InterruptedException e )
        {
            // Ignore
        }
    }

    private synchronized void resetMemoryPrefetcher()
    {
        if ( _memoryCachePrefetcher != null )
        {
            _memoryCachePrefetcher.cancel();
        }

        // The previous prefetcher is cancelled first either way. If any condition fails
        // (orientation set, list non-empty, some width positive), no new one starts and the
        // cancelled instance stays referenced.
        if ( _highPriorityOrientation != null && (_foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty()) && (_portraitWidth > 0 || _landscapeWidth > 0) )
        {
            PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator( PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE );

            // Passes this provider, so the prefetcher can issue its requests through the same
            // descriptor-to-fulfiller sharing.
            _memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher( _memoryCache, this, priorityGenerator, _portraitWidth, _landscapeWidth, _foliosToCacheInMemory,
                    _highPriorityOrientation );
            _memoryCachePrefetcher.start();
        }
    }

    private synchronized void resetDiskPrefetcher()
    {
        if ( _diskCachePrefetcher != null )
        {
            _diskCachePrefetcher.cancel();
        }
        
        if ( _highPriorityOrientation != null && (_foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty()) && (_portraitWidth > 0 || _landscapeWidth > 0) )
        {
            PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator( PreviewLoadPriority.LoadReason.DISK_PRE_CACHE );

            _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher( _diskCache, this, priorityGenerator, _portraitWidth, _landscapeWidth, _foliosToCacheOnDisk,
                    _highPriorityOrientation );
            _diskCachePrefetcher.start();
        }
    }

    private synchronized void resetBothPrefetchers()
    {
        resetMemoryPrefetcher();
        resetDiskPrefetcher();
    }
    
    /**
     * Runs once when a fulfiller finishes. The two-argument remove deletes the map entry only
     * while it still points to this fulfiller, so a newer fulfiller for the same descriptor is
     * left alone.
     */
    private final Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {
        @Override
        public void onDispatch( RequestFulfiller.Result result )
        {
            final RequestFulfiller fulfiller = result.fulfiller;
            final PreviewDescriptor descriptor = fulfiller.getDescriptor();
            fulfiller.getDoneSignal().remove( this );
            _descriptorToFulfillerMap.remove( descriptor, fulfiller );

            RefCountedBitmap retainedRefCountedBitmap = result.previewBitmap;
            if ( retainedRefCountedBitmap != null )
            {
                // Holds a reference for the duration of this handler. Each background cache write
                // takes its own extra reference, so the release at the end cannot free a bitmap
                // still being saved.
                retainedRefCountedBitmap.retain();

                // The lock guards the caching configuration; the actual saving happens on a background thread.
                synchronized ( FolioPreviewProvider.this )
                {
                    // If we've completed, check the current state of the caching configuration
                    if ( descriptorMatchesCurrentConfiguration( descriptor ) )
                    {
                        // Cache in memory if we need to cache in memory
                        if ( _foliosToCacheInMemory != null && _foliosToCacheInMemory.contains( descriptor.folio ) )
                        {
                            // A folio listed for both caches is written twice, once per cache,
                            // each in its own background task.
                            cacheInBackgroundThread( retainedRefCountedBitmap, descriptor, _memoryCache );
                        }

                        // Cache on disk if we need to cache on disk
                        if ( _foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains( descriptor.folio ) )
                        {
                            cacheInBackgroundThread( retainedRefCountedBitmap, descriptor, _diskCache );
                        }
                    }
                }

                retainedRefCountedBitmap.release();
            }
        }
    };
    
    /**
     * Acts only on cancelled futures. If the fulfiller has already finished and left the map,
     * nothing happens.
     */
    private final Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {
        @Override
        public void onDispatch( RequestFuture requestFuture )
        {
            if ( requestFuture.isCancelled() )
            {
                RequestFulfiller fulfiller = _descriptorToFulfillerMap.get( requestFuture.getDescriptor() );
                if ( fulfiller != null )
                {
                    fulfiller.removeRequestFuture( requestFuture );
                }
            }
        }
    };
    
    /**
     * Only orientation and width are compared; height is ignored. For example, a portrait
     * descriptor of width 768 matches when the portrait width is 768. A landscape descriptor
     * matches only a width equal to the landscape setting, which is 0 unless changed.
     */
    private synchronized boolean descriptorMatchesCurrentConfiguration( PreviewDescriptor descriptor )
    {
        return ( (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth) ||
                (descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth) );
    }
    
    /**
     * The retain taken here is balanced in done(), which FutureTask calls on success, on exception
     * and on cancellation.
     */
    private synchronized void cacheInBackgroundThread( final RefCountedBitmap bitmap, final PreviewDescriptor descriptor, final PreviewCache cache )
    {
        bitmap.retain();
        FutureTask<Void> futureTask = new FutureTask<Void>( new Callable<Void>() {
            @Override
            public Void call() throws Exception
            {
                cache.cachePreview( bitmap, descriptor );
                return null;
            }
        }) { @Override protected void done() { bitmap.release(); } };

        _executor.execute( futureTask );
    }
    

    /**
     * Completed by setFinalResult, which stores the bitmap in the callable and then runs the task,
     * so get() returns that bitmap. done() fires both on normal completion and on cancellation,
     * and dispatches the done signal either way.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap>
    {
        private volatile RequestCallable      _callable;
        private final PreviewDescriptor       _descriptor;

        private final PreviewLoadPriority     _priority;
        private final SignalFactory.SignalImpl<RequestFuture>      _doneSignal;

        RequestFuture( RequestCallable callable, PreviewDescriptor descriptor, PreviewLoadPriority priority, SignalFactory signalFactory )
        {
            super( callable );

            _callable = callable;
            _descriptor = descriptor;
            _priority = priority;
            _doneSignal = signalFactory.createSignal();
        }

        public void setFinalResult( RefCountedBitmap bitmap )
        {
            _callable.setFinalResult( bitmap );
            // FutureTask.run does nothing if the task is already done or cancelled, so a cancelled
            // future ignores the stored bitmap.
            run();
            // Drops the callable after the run, which also drops its reference to the bitmap.
            _callable = null;
        }

        public PreviewLoadPriority getPriority()
        {
            return _priority;
        }

        public PreviewDescriptor getDescriptor()
        {
            return _descriptor;
        }

        public Signal<RequestFuture> getDoneSignal()
        {
            return _doneSignal;
        }

        @Override
        protected void done()
        {
            super.done();
            // Dispatched after the base completion, so listeners see a future that is already done
            // or cancelled.
            _doneSignal.dispatch( this );
        }

    }
    
    /**
     * Returns whatever was last set, or null if the task runs before setFinalResult.
     */
    static class RequestCallable implements Callable<RefCountedBitmap>
    {
        private volatile RefCountedBitmap _refCountedBitmap = null;

        @Override
        public RefCountedBitmap call() throws Exception
        {
            return _refCountedBitmap;
        }

        public void setFinalResult( RefCountedBitmap bitmap )
        {
            _refCountedBitmap = bitmap;
        }
    }
    
    /**
     * Field initializers run before the constructor body, so this map exists before any method can
     * use it, even though it is declared after the handlers. It holds at most one fulfiller per
     * descriptor.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap = new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();
   
}
