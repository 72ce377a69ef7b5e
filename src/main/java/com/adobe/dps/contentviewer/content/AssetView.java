/*
 * Shows one asset's rendered bitmap, driven by its lifecycle delegate. Coming in view or near
 * starts a render, and leaving to OUTSIDE or exiting the far window drops the bitmap. Every state
 * change runs on the ui thread through runOnUi. Each render is tagged with a generation, and
 * onRendered keeps a result only if that generation is still current. Scaling changes give the
 * renderer a new viewport and re-render, and onDraw stretches the bitmap over the view or over the
 * viewport mapped back to the page.
 */
package com.adobe.dps.contentviewer.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.image.RefCountedBitmap;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;

import javax.inject.Inject;

/**
 * Shows one asset, rendered off the ui thread by its renderer and stretched over the view. It
 * renders when it comes near or into view and drops its bitmap once it leaves the far window.
 */
public class AssetView extends View implements IContent, IScalableContent, OnImmediateScreenChangeListener {

    @Inject
    ThreadUtils _threadUtils;

    private final Asset _asset;
    private final AbstractRenderer _renderer;
    private final LoadPriority.ContentType _contentType;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _destRect = new Rect();

    /** Only touched on the ui thread. */
    private RefCountedBitmap _bitmap = null;
    /** Counts the requests, so a late result of an abandoned one is dropped. */
    private int _generation = 0;
    /**
     * True from startRender until the current generation's result or failure arrives, or until
     * reload or unload clears it; while it is set, load only updates the priority instead of
     * starting a second render.
     */
    private boolean _loading = false;
    /** Zoom of the page the viewport rectangle is measured in. */
    private float _viewportScale = 1f;

    public AssetView(Context context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType,
            SignalFactory signalFactory) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (asset == null || renderer == null) {
            throw new IllegalArgumentException("Asset and renderer must not be null");
        }
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;

        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                // In view counts as distance 0, which sorts first among equal lifecycle states.
                load(0);
            }

            @Override
            public void onNear(int pageNumber, WindowLocation locationInWindow) {
                super.onNear(pageNumber, locationInWindow);
                // The page number is used as the distance; LoadPriority stores its absolute value.
                load(pageNumber);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                // The same unload runs for OUTSIDE and for leaving the far window; onFar is not
                // overridden, so a bitmap made earlier survives FAR.
                unload();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                unload();
            }
        };
    }

    public Asset getAsset() {
        return _asset;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * ARGB_8888 bytes of the asset while it is kept at the given state or closer.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState minimumCachedLifecycleState) {
        // States with an ordinal below NEAR count as 0 bytes, as does an asset without a size.
        // Example: a 1024 by 768 asset at NEAR gives 1024 * 768 * 4 = 3,145,728 bytes.
        if (minimumCachedLifecycleState.ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal() || _asset.size == null) {
            return 0;
        }
        return _asset.size.width * _asset.size.height * 4;
    }

    @Override
    public boolean setLayerType(int layerType) {
        super.setLayerType(layerType, null);
        return true;
    }

    @Override
    public void setScalingFactor(float modelScalingFactor, float viewportScalingFactor, Rect viewportRectWhenScaled, boolean force) {
        _renderer.setScalingFactor(modelScalingFactor, viewportScalingFactor);
        // Only a positive factor replaces the stored one, so the divisions in onDraw never divide
        // by zero or flip the rectangle.
        if (viewportScalingFactor > 0f) {
            _viewportScale = viewportScalingFactor;
        }
        setViewportWhenScaled(viewportRectWhenScaled, force);
    }

    @Override
    public void setViewportWhenScaled(Rect viewportRectWhenScaled, boolean force) {
        if (_renderer.isViewportScalable() && viewportRectWhenScaled != null) {
            Rect old = _renderer.getViewport();
            // A reload happens only when the rectangle changed or force is set, so repeated calls
            // with the same viewport do not re-render.
            if (force || old == null || !old.equals(viewportRectWhenScaled)) {
                // The renderer gets its own copy, so later changes the caller makes to its
                // rectangle do not reach it.
                _renderer.setViewport(new Rect(viewportRectWhenScaled));
                reload();
            }
        }
    }

    @Override
    public void onImmediateScreenEnter() {
        // The page is on screen now: render it at once if nothing is there yet.
        load(0);
    }

    @Override
    public void onImmediateScreenExit() {
    }

    private void reload() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Cancelling and clearing _loading lets startRender begin at once, and its new
                // generation makes a late result of the cancelled render be released. The current
                // bitmap stays drawn until the new one replaces it.
                _renderer.cancel();
                _loading = false;
                // Content below NEAR does not re-render here; it renders later through load once
                // it comes near or into view.
                if (_lifecycleDelegate.getLifecycleState().ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal()) {
                    startRender(0, true);
                }
            }
        });
    }

    private void load(final int distance) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (_bitmap == null && !_loading) {
                    startRender(distance, false);
                } else if (_loading) {
                    // A render already running is not restarted; it only gets the priority of the
                    // new distance and current state.
                    _renderer.setLoadPriority(priority(distance));
                }
            }
        });
    }

    private LoadPriority priority(int distance) {
        return new LoadPriority(_contentType, _lifecycleDelegate.getLifecycleState(), distance);
    }

    private void startRender(int distance, final boolean keepOld) {
        _loading = true;
        // Captured by the callbacks below; any later startRender or unload increments _generation,
        // which marks this request as abandoned.
        final int generation = ++_generation;
        _renderer.setLoadPriority(priority(distance));
        _renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
            @Override
            public void onSuccess(final RefCountedBitmap result) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onRendered(generation, result);
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                if (!(t instanceof CancellationException)) {
                    DpsLog.e(DpsLogCategory.RENDERER, t, "Rendering %s failed", _asset.uri);
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Only the current request clears the flag, so a stale failure cannot mark
                        // a newer render as finished.
                        if (generation == _generation) {
                            _loading = false;
                        }
                    }
                });
            }
        });
    }

    private void onRendered(int generation, RefCountedBitmap result) {
        // Example: a generation 3 render finishing after unload raised _generation to 4 is
        // released here, since no field will hold it.
        if (generation != _generation
                || _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.OUTSIDE) {
            if (result != null) {
                result.release();
            }
            return;
        }
        _loading = false;
        // A null result ends loading but leaves the old bitmap and ready state as they were; the
        // next load starts a render again only if no bitmap is shown.
        if (result == null) {
            return;
        }
        if (_bitmap != null) {
            _bitmap.release();
        }
        _bitmap = result;
        invalidate();
        // Ready-to-display handlers hear this only when the state was not already FULL, so a
        // reload's new bitmap dispatches nothing.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    private void unload() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Raising the generation makes any result still in flight be released in
                // onRendered.
                _generation++;
                _loading = false;
                _renderer.cancel();
                _renderer.unload();
                if (_bitmap != null) {
                    _bitmap.release();
                    _bitmap = null;
                    invalidate();
                }
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        // On the ui thread the work runs at once, so callers there see the new state when the call
        // returns; elsewhere it is posted.
        if (_threadUtils.isMainThread()) {
            runnable.run();
        } else {
            _threadUtils.runOnUiThread(runnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RefCountedBitmap refCounted = _bitmap;
        if (refCounted != null) {
            Bitmap bitmap = refCounted.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                Rect viewport = _renderer.isViewportScalable() ? _renderer.getViewport() : null;
                // Example: a viewport of (200, 400, 1000, 1600) on a page zoomed by 2 is drawn at
                // (100, 200, 500, 800) in this view.
                if (viewport != null) {
                    // The viewport is measured on the zoomed page; this view has the page's size.
                    _destRect.set(Math.round(viewport.left / _viewportScale), Math.round(viewport.top / _viewportScale),
                            Math.round(viewport.right / _viewportScale), Math.round(viewport.bottom / _viewportScale));
                } else {
                    _destRect.set(0, 0, getWidth(), getHeight());
                }
                // A null source rectangle takes the whole bitmap and scales it to fill the
                // destination.
                canvas.drawBitmap(bitmap, null, _destRect, _paint);
            }
        }
    }
}
