package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;

import com.adobe.dps.contentviewer.content.AbstractRenderer;
import com.adobe.dps.contentviewer.content.AssetView;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.ImageOverlay;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;

/**
 * One rendering of an image overlay's asset (its thumbnail, full or viewport resolution).
 */
public class ImageOverlayView extends ContentOverlayView<AssetView> {

    private final Rect _bounds;
    private final boolean _decodedAtAssetSize;

    /**
     * @param decodedAtAssetSize true when the asset is decoded at its own pixel size (an image
     *                           file), false when it is rendered at the overlay's size (a PDF)
     */
    public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation orientation,
            AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory, boolean decodedAtAssetSize) {
        super(article, overlay, new AssetView(context, asset, renderer, contentType, signalFactory));
        _bounds = orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
        _decodedAtAssetSize = decodedAtAssetSize;
    }

    public Asset getAsset() {
        return _content.getAsset();
    }

    /**
     * A PDF is rendered at the overlay's size, so its bitmap is as large as the bounds.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState minimumCachedLifecycleState) {
        if (_decodedAtAssetSize || _bounds == null) {
            return _content.getMemoryEstimate(minimumCachedLifecycleState);
        }
        if (minimumCachedLifecycleState.ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
            return 0;
        }
        return _bounds.width() * _bounds.height() * 4;
    }
}
