/*
 * Pairs one overlay's model data and its article with a single content view, which must be a View
 * that is also content, scalable and told of screen changes. Every lifecycle, memory, layer,
 * scaling and screen call is forwarded to that view. getView returns the view itself, so the
 * caller lays it out directly.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.IScalableContent;
import com.adobe.dps.contentviewer.content.OnImmediateScreenChangeListener;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;

/**
 * An overlay shown by one content view, which it passes its lifecycle, scaling and screen
 * changes to.
 */
abstract class ContentOverlayView<C extends View & IContent & IScalableContent & OnImmediateScreenChangeListener>
        implements IOverlayView, IScalableContent, OnImmediateScreenChangeListener {

    private final Article _article;
    private final Overlay _overlay;
    /**
     * Protected so subclasses can reach the wrapped view's own methods, as ImageOverlayView does
     * for its asset.
     */
    protected final C _content;

    ContentOverlayView(Article article, Overlay overlay, C content) {
        _article = article;
        _overlay = overlay;
        _content = content;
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
        // The overlay has no lifecycle of its own: its states and readiness are the wrapped
        // view's.
        return _content.getLifecycleDelegate();
    }

    @Override
    public View getView() {
        return _content;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _content.getMemoryEstimate(state);
    }

    @Override
    public boolean setLayerType(int layerType) {
        return _content.setLayerType(layerType);
    }

    @Override
    public void setScalingFactor(float modelScalingFactor, float viewportScalingFactor, Rect viewportRectWhenScaled, boolean force) {
        // All four values, force included, go through unchanged; the overlay keeps no scale of its
        // own.
        _content.setScalingFactor(modelScalingFactor, viewportScalingFactor, viewportRectWhenScaled, force);
    }

    @Override
    public void setViewportWhenScaled(Rect viewportRectWhenScaled, boolean force) {
        _content.setViewportWhenScaled(viewportRectWhenScaled, force);
    }

    @Override
    public void onImmediateScreenEnter() {
        _content.onImmediateScreenEnter();
    }

    @Override
    public void onImmediateScreenExit() {
        _content.onImmediateScreenExit();
    }
}
