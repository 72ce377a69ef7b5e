package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.content.CrossfadeView;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.IScalableContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.OnImmediateScreenChangeListener;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.signal.SignalFactory;

/**
 * An image overlay shown through a CrossfadeView: its thumbnail until the full rendering is
 * ready, then the full rendering, with the viewport rendering of a zoomed PDF on top.
 */
public class CrossfadeOverlayView implements IOverlayView, IScalableContent, OnImmediateScreenChangeListener {

    private final Article _article;
    private final Overlay _overlay;
    private final CrossfadeView _crossfadeView;

    /**
     * @param crossfadeDuration the fade in milliseconds; a negative one shows the foreground at once
     */
    public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, IContent backgroundView, IContent foregroundView,
            IContent viewportView, SignalFactory signalFactory, Article article, Overlay overlay, int crossfadeDuration) {
        _article = article;
        _overlay = overlay;
        _crossfadeView = new CrossfadeView(context, contentType, backgroundView, foregroundView, viewportView, signalFactory,
                crossfadeDuration);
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
        return _crossfadeView.getLifecycleDelegate();
    }

    @Override
    public View getView() {
        return _crossfadeView;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _crossfadeView.getMemoryEstimate(state);
    }

    @Override
    public boolean setLayerType(int layerType) {
        return _crossfadeView.setLayerType(layerType);
    }

    @Override
    public void setScalingFactor(float modelScalingFactor, float viewportScalingFactor, Rect viewportRectWhenScaled, boolean force) {
        _crossfadeView.setScalingFactor(modelScalingFactor, viewportScalingFactor, viewportRectWhenScaled, force);
    }

    @Override
    public void setViewportWhenScaled(Rect viewportRectWhenScaled, boolean force) {
        _crossfadeView.setViewportWhenScaled(viewportRectWhenScaled, force);
    }

    @Override
    public void onImmediateScreenEnter() {
        _crossfadeView.onImmediateScreenEnter();
    }

    @Override
    public void onImmediateScreenExit() {
        _crossfadeView.onImmediateScreenExit();
    }
}
