package com.adobe.dps.contentviewer.content;

import android.graphics.Rect;

import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.HorizontalJustification;
import com.adobe.dps.contentviewer.foliomodel.ScalingBehavior;
import com.adobe.dps.contentviewer.foliomodel.VerticalJustification;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Abstract class to handle scheduling and completion handling of rendering
 * (the base render() method is implemented by sub-classes)
 * 
 * This keeps a reference to the underlying ListenableFutureTask (_renderTask) to
 * allow clients of this Renderer to monitor completion of rendering, while also
 * giving access to the semantics of an explicit LoadPriority and allowing the
 * front-end to request cancellation of rendering
 */
public abstract class AbstractRenderer {

    private LoadPriority _loadPriority = null;
    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;
    private final PrioritizedTaskScheduler<LoadPriority> _taskScheduler;

    /**
     * Constructor
     * @param taskScheduler Engine used for scheduling the rendering
     */
    public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> taskScheduler) {
        this._taskScheduler = taskScheduler;
    }

    /**
     * setLoadPriority must be called first. Callers share one task while it is pending, and only
     * the caller that creates the task has its callback attached.
     */
    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {

        if (this._loadPriority == null) {
            // We throw here as it's better to bail early and this is an unrecoverable/debuggable app misconfiguration

            throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
        }

        ListenableFutureTask<RefCountedBitmap> ret = null;

        // If we're already scheduled for rendering, just push out this late caller and hook them into on-complete

        if (this._renderTask != null) {
            // This caller's callback is not attached. It receives the shared future and must
            // listen on it itself.
            ret = this._renderTask;
        } else {
            ret = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
                public RefCountedBitmap call() throws Exception {
                    return render();
                }
            });

            // Clear this when we're done so that later calls don't get cached/completed Futures

            FutureCallback<RefCountedBitmap> cleanCallback = new FutureCallback<RefCountedBitmap>() {
                @Override
                public void onSuccess(RefCountedBitmap result) {
                    clearRenderTask();
                }

                @Override
                public void onFailure(Throwable t) {
                    clearRenderTask();
                }
            };

            // Registered before the caller's callback, so a finished task is never handed out
            // again.
            Futures.addCallback(ret, cleanCallback, MoreExecutors.directExecutor());

            // The initial caller has been received for completion handling, so now attach their callback

            if (callback != null) {
                Futures.addCallback(ret, callback, MoreExecutors.directExecutor());
            }

            // Finally, make sure to start the task running

            this._taskScheduler.schedule(ret, this._loadPriority);
            // The lock is held here, so a task that finishes quickly cannot clear _renderTask
            // before this assignment. clearRenderTask waits for the lock.
            this._renderTask = ret;
        }

        return ret;

    }

    /**
     * Sub-classes should implement the actual render logic of this method
     * Implementation should take care of OOM handling as needed
     */
    abstract public RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

    public synchronized void setLoadPriority(LoadPriority loadPriority) {
        // Passing the same priority does nothing. A pending task is scheduled again with the new
        // priority.
        if (loadPriority != this._loadPriority) {
            if (this._renderTask != null) {
                this._taskScheduler.schedule(this._renderTask, loadPriority);
            }

            this._loadPriority = loadPriority;
        }
    }

    /**
     * Cleans up any resources being held by this renderer.
     */
    public void unload() {
    }

    public synchronized void cancel() {
        if (this._renderTask != null) {
            // true interrupts a render that is running. Failure callbacks then receive the
            // cancellation.
            this._renderTask.cancel(true);
        }

        // Cleared at once, so the next renderAsync call starts a fresh task.
        this._renderTask = null;
    }

    public boolean isViewportScalable() {
        return false;
    }

    public void setViewport(Rect viewport) {
    }

    public Rect getViewport() {
        return null;
    }

    public void setScalingFactor(float xScale, float yScale) {
    }

    public void setWindowSize(Dimension windowSize) {
    }

    public void setContentDeclaredSize(Dimension renderedSize) {
    }

    public void setScalingBehavior(ScalingBehavior scaling) {
    }

    public void setHorizontalJustification(HorizontalJustification justification) {
    }

    public void setVerticalJustification(VerticalJustification justification) {
    }

    /**
     * Synchronized so it cannot run between scheduling and the _renderTask assignment in
     * renderAsync.
     */
    private synchronized void clearRenderTask() {
        this._renderTask = null;
    }

}
