package com.adobe.dps.contentviewer.library.preview;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Loads one preview for every request future attached to it: from the memory cache at once, else
 * from the disk cache on the disk scheduler, else from the remote provider on the remote
 * scheduler, each at the most urgent priority among the attached futures. Every future gets the
 * result (null when no source had it) with its own reference. When the last future is detached
 * before the load ends, the load is cancelled. Either way the fulfiller finishes once, dispatching
 * its done signal; after that it accepts no more futures.
 */
public class RequestFulfiller {

    /**
     * What a finished fulfiller dispatches; previewBitmap is null when nothing was loaded, and is
     * valid only during the dispatch unless retained.
     */
    public static class Result {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap) {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _started = false;
    private boolean _finished = false;
    private FutureTask<Void> _currentTask = null;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _currentScheduler = null;

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache, PreviewProvider remoteProvider,
            PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler, PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
            SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    public PreviewDescriptor getDescriptor() {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal() {
        return _doneSignal;
    }

    /**
     * Attaches the future, starting the load with the first one.
     *
     * @return false if this fulfiller has already finished; the future is then not attached
     */
    public boolean addRequestFuture(FolioPreviewProvider.RequestFuture future) {
        RefCountedBitmap fromMemory = null;
        synchronized (this) {
            if (_finished) {
                return false;
            }
            _futures.add(future);
            if (_started) {
                // A more urgent request moves the pending load forward.
                if (_currentTask != null) {
                    _currentScheduler.schedule(_currentTask, getBestPriority());
                }
                return true;
            }
            _started = true;
            try {
                fromMemory = _memoryCache.getPreview(_descriptor);
            } catch (Exception e) {
                DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e);
            }
            if (fromMemory == null) {
                scheduleLoad(_diskLoadScheduler, new Runnable() {
                    @Override
                    public void run() {
                        loadFromDisk();
                    }
                });
            }
        }
        if (fromMemory != null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] memory cache hit", _descriptor);
            finish(fromMemory);
        }
        return true;
    }

    /**
     * Detaches the future; detaching the last one cancels the load.
     */
    public void removeRequestFuture(FolioPreviewProvider.RequestFuture future) {
        boolean cancel = false;
        synchronized (this) {
            if (_futures.remove(future) && _futures.isEmpty() && !_finished) {
                if (_currentTask != null) {
                    _currentScheduler.unschedule(_currentTask);
                    _currentTask.cancel(true);
                    _currentTask = null;
                }
                cancel = true;
            }
        }
        if (cancel) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] no requests left, cancelled", _descriptor);
            finish(null);
        }
    }

    private void loadFromDisk() {
        RefCountedBitmap bitmap = null;
        try {
            bitmap = _diskCache.getPreview(_descriptor);
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e);
        }
        if (bitmap != null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] disk cache hit", _descriptor);
            finish(bitmap);
            return;
        }
        synchronized (this) {
            if (_finished) {
                return;
            }
            scheduleLoad(_remoteLoadScheduler, new Runnable() {
                @Override
                public void run() {
                    loadFromRemote();
                }
            });
        }
    }

    private void loadFromRemote() {
        RefCountedBitmap bitmap = null;
        try {
            bitmap = _remoteProvider.getPreview(_descriptor);
        } catch (InterruptedException e) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Fulfiller] [%s] remote load interrupted", _descriptor);
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Fulfiller] [%s] remote load failed", _descriptor);
        }
        finish(bitmap);
    }

    private synchronized void scheduleLoad(PrioritizedTaskScheduler<PreviewLoadPriority> scheduler, Runnable load) {
        _currentTask = new FutureTask<Void>(load, null);
        _currentScheduler = scheduler;
        scheduler.schedule(_currentTask, getBestPriority());
    }

    private synchronized PreviewLoadPriority getBestPriority() {
        PreviewLoadPriority best = null;
        for (FolioPreviewProvider.RequestFuture future : _futures) {
            PreviewLoadPriority priority = future.getPriority();
            if (best == null || priority.compareTo(best) < 0) {
                best = priority;
            }
        }
        return best;
    }

    /**
     * Hands the bitmap (whose one reference this fulfiller owns) to every attached future, each
     * with its own reference, dispatches the done signal, then drops the fulfiller's reference.
     */
    private void finish(RefCountedBitmap bitmap) {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this) {
            if (_finished) {
                if (bitmap != null) {
                    bitmap.release();
                }
                return;
            }
            _finished = true;
            _currentTask = null;
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
            _futures.clear();
        }
        for (FolioPreviewProvider.RequestFuture future : futures) {
            if (bitmap != null) {
                bitmap.retain();
            }
            future.setFinalResult(bitmap);
            // A future cancelled before its result arrived never hands the bitmap out.
            if (bitmap != null && future.isCancelled()) {
                bitmap.release();
            }
        }
        _doneSignal.dispatch(new Result(this, bitmap));
        if (bitmap != null) {
            bitmap.release();
        }
    }
}
