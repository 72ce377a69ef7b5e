/*
 * Base for overlays that are FrameLayouts holding their own child views. It stores the article,
 * model and tracker, answers getView with itself, and hands memory estimates to the lifecycle
 * delegate. The subclass must create that delegate before any estimate is asked.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.dps.contentviewer.analytics.overlays.ITrackableOverlay;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;

/**
 * A trackable overlay laid out in a frame of its own. Its subclass sets the lifecycle delegate
 * in its constructor; the overlay takes as much memory as the contents the delegate holds.
 */
abstract class FrameOverlayView<O extends Overlay> extends FrameLayout implements IOverlayView, ITrackableOverlay {

    protected final Article _article;
    protected final O _overlay;
    protected final OverlayTracker _tracker;
    /**
     * Null until the subclass constructor assigns it; getLifecycleDelegate returns null before
     * then.
     */
    protected ForwardingOverlayLifecycleDelegate _lifecycleDelegate;

    FrameOverlayView(Context context, Article article, O overlay, OverlayTracker tracker) {
        super(context);
        _article = article;
        _overlay = overlay;
        _tracker = tracker;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        // The frame itself is the view, unlike ContentOverlayView, which hands out its wrapped
        // view.
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _lifecycleDelegate.getMemoryEstimate(state);
    }

    @Override
    public boolean setLayerType(int layerType) {
        // No Paint is given for the layer, and the call always reports success.
        super.setLayerType(layerType, null);
        return true;
    }
}
