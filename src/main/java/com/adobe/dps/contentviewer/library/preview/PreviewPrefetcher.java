/*
 * start runs prefetch once on the executor, and a second call or a call after cancel does nothing.
 * cancel sets a volatile flag, cancels the request in flight and cancels the worker with
 * interruption. The worker publishes each request in _currentRequest under this object's lock,
 * which lets cancel on another thread reach it.
 */
package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Fills one cache ahead of need: on a background thread it requests, one at a time and through
 * the preview provider, each listed folio's preview that the cache lacks, first in the high
 * priority orientation and then in the other, for each orientation whose width is positive. The
 * provider stores the loaded previews in the caches whose folio lists name them.
 */
public class PreviewPrefetcher {

    private final PreviewCache _previewCache;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    /**
     * Shared with the caller, who must lock it to change it; prefetch copies it under that lock.
     */
    private final List<Folio> _folios;
    private final Orientation _highPriorityOrientation;
    private final Executor _executor;

    /**
     * The worker reads this flag without the lock, so it must be volatile to see cancel's write.
     */
    private volatile boolean _cancelled = false;
    private FutureTask<Void> _worker = null;
    private FolioPreviewProvider.RequestFuture _currentRequest = null;

    public PreviewPrefetcher(PreviewCache previewCache, FolioPreviewProvider previewProvider,
            PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, int portraitWidth, int landscapeWidth, List<Folio> folios,
            Orientation highPriorityOrientation, SignalFactory signalFactory, Executor executor) {
        _previewCache = previewCache;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _folios = folios;
        _highPriorityOrientation = highPriorityOrientation;
        _executor = executor;
    }

    public synchronized void start() {
        if (_worker != null || _cancelled) {
            return;
        }
        // The FutureTask wrapper lets cancel(true) interrupt the thread that runs prefetch.
        _worker = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                prefetch();
            }
        }, null);
        _executor.execute(_worker);
    }

    /**
     * Stops the prefetch, cancelling the request in progress.
     */
    public synchronized void cancel() {
        _cancelled = true;
        if (_currentRequest != null) {
            // Cancels only the request and does not interrupt; the worker thread is interrupted
            // through _worker below.
            _currentRequest.cancel(false);
            _currentRequest = null;
        }
        if (_worker != null) {
            // If prefetch is blocked in request.get(), this interrupt makes it throw
            // InterruptedException.
            _worker.cancel(true);
        }
    }

    private void prefetch() {
        List<Folio> folios;
        synchronized (_folios) {
            // The loop works on this copy, so later changes to the list do not affect a run in
            // progress.
            folios = new ArrayList<Folio>(_folios);
        }
        // For example, a high priority of LANDSCAPE gives PORTRAIT as the second pass; any value
        // other than PORTRAIT makes PORTRAIT second.
        Orientation other = _highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        int fetched = 0;
        for (Orientation orientation : new Orientation[] { _highPriorityOrientation, other }) {
            int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
            // A width of 0 or less skips that orientation: portraitWidth 0 prefetches landscape
            // only.
            if (width <= 0) {
                continue;
            }
            for (Folio folio : folios) {
                if (_cancelled) {
                    return;
                }
                // Height 0 asks for the image's own proportions at this width.
                PreviewDescriptor descriptor = new PreviewDescriptor(folio, orientation, new Dimension(width, 0));
                if (_previewCache.hasPreview(descriptor)) {
                    continue;
                }
                FolioPreviewProvider.RequestFuture request = _previewProvider.getPreviewFuture(descriptor, _priorityGenerator.generate());
                // Checks the flag again under the lock. Without this, a cancel that ran after the
                // check above would miss a request published here, and that request would run
                // anyway.
                synchronized (this) {
                    if (_cancelled) {
                        return;
                    }
                    _currentRequest = request;
                }
                // The request is submitted only after it is published, so cancel can always reach
                // it.
                _previewProvider.submit(request);
                try {
                    // Blocks until the load ends. The caller owns the returned reference, and only
                    // caching was wanted, so it is released at once.
                    RefCountedBitmap bitmap = request.get();
                    if (bitmap != null) {
                        fetched++;
                        bitmap.release();
                    }
                } catch (CancellationException e) {
                    return;
                } catch (InterruptedException e) {
                    // Cancels the request so it does not keep loading for a prefetch that has
                    // stopped.
                    request.cancel(false);
                    return;
                } catch (ExecutionException e) {
                    // A failed preview is logged and the loop goes on with the next folio.
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Prefetcher] [%s] failed", descriptor);
                }
            }
        }
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] done, %d previews fetched", fetched);
    }
}
