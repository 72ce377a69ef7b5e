package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.adobe.dps.contentviewer.content.AbstractRenderer;
import com.adobe.dps.contentviewer.content.AssetView;
import com.adobe.dps.contentviewer.content.IScalableContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.OnImmediateScreenChangeListener;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.ImageOverlay;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;

/**
 * One rendering of an image overlay's asset (its thumbnail, full or viewport resolution).
 */
public class ImageOverlayView implements IOverlayView, IScalableContent, OnImmediateScreenChangeListener {

    private final Article _article;
    private final ImageOverlay _overlay;
    private final Asset _asset;
    private final Rect _bounds;
    private final AssetView _assetView;
    private final boolean _decodedAtAssetSize;

    /**
     * @param decodedAtAssetSize true when the asset is decoded at its own pixel size (an image
     *                           file), false when it is rendered at the overlay's size (a PDF)
     */
    public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation orientation,
            AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory, boolean decodedAtAssetSize) {
        _article = article;
        _overlay = overlay;
        _asset = asset;
        _bounds = orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
        _decodedAtAssetSize = decodedAtAssetSize;
        _assetView = new AssetView(context, asset, renderer, contentType, signalFactory);
    }

    public Asset getAsset() {
        return _asset;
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
        return _assetView.getLifecycleDelegate();
    }

    @Override
    public View getView() {
        return _assetView;
    }

    /**
     * A PDF is rendered at the overlay's size, so its bitmap is as large as the bounds.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState minimumCachedLifecycleState) {
        if (_decodedAtAssetSize || _bounds == null) {
            return _assetView.getMemoryEstimate(minimumCachedLifecycleState);
        }
        if (minimumCachedLifecycleState.ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
            return 0;
        }
        return _bounds.width() * _bounds.height() * 4;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return _assetView.setLayerType(layerType);
    }

    @Override
    public void setScalingFactor(float modelScalingFactor, float viewportScalingFactor, Rect viewportRectWhenScaled, boolean force) {
        _assetView.setScalingFactor(modelScalingFactor, viewportScalingFactor, viewportRectWhenScaled, force);
    }

    @Override
    public void setViewportWhenScaled(Rect viewportRectWhenScaled, boolean force) {
        _assetView.setViewportWhenScaled(viewportRectWhenScaled, force);
    }

    @Override
    public void onImmediateScreenEnter() {
        _assetView.onImmediateScreenEnter();
    }

    @Override
    public void onImmediateScreenExit() {
        _assetView.onImmediateScreenExit();
    }
}
