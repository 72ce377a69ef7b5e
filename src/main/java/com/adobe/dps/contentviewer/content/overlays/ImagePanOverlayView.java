/*
 * Builds a pannable, zoomable overlay for one page orientation. The constructor picks that
 * orientation's asset and starting viewport, then wraps the asset in a content view; for PDFs this
 * is a crossfade between a whole-asset view and a viewport-rendered view. It puts that view in a
 * 2D scroll view sized to the overlay bounds and derives zoom limits and a start scroll position.
 * The overlay starts hidden: a single tap reveals it and enables panning, while a double tap or
 * loss of focus hides it and snaps back through setOverlayEnabled. Most lifecycle events reaching
 * the overlay's delegate are forwarded to the content view's own delegate.
 */
package com.adobe.dps.contentviewer.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.content.AssetView;
import com.adobe.dps.contentviewer.content.CrossfadeView;
import com.adobe.dps.contentviewer.content.IContent;
import com.adobe.dps.contentviewer.content.LoadPriority;
import com.adobe.dps.contentviewer.content.RendererFactory;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegate;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Asset;
import com.adobe.dps.contentviewer.foliomodel.ImagePanOverlay;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.foliomodel.RasterAsset;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.folioview.controller.WindowLocation;
import com.adobe.dps.contentviewer.folioview.view.ScrollView2D;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.model.Orientation;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView {
    /**
     * A special view used for displaying pannable overlays (raster or PDF assets).
     * Pinch-to-zoom is enabled only when the asset is larger than the overlay bounds.
     */

    @Inject
    ViewFactory _viewFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    RendererFactory _rendererFactory;

    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final ScrollView2D _scrollView;
    /**
     * Scroll position restored every time the overlay is disabled, computed once from the initial
     * viewport, anchor point and initial scale.
     */
    private final int _initialScrollX;
    private final int _initialScrollY;
    /**
     * Kept so that re-enabling the overlay restores zooming only when the asset is larger than the
     * bounds, since disabling always turns scaling off.
     */
    private final boolean _scalingEnabled;
    private final ImagePanOverlay _overlay;
    private final Article _article;

    public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
        // signalFactory is not checked and is passed on as given.
        if (context == null || article == null || overlay == null || orientation == null) {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }

        // Must run before the renderer factory, view factory and overlay utils are used below,
        // since those injected fields are null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;

        Asset asset;
        Rect initialViewport;
        // Only LANDSCAPE and PORTRAIT are accepted. A missing initial viewport defaults to the
        // whole asset, e.g. a 2000x1500 asset gives Rect(0, 0, 2000, 1500).
        if (orientation == Orientation.LANDSCAPE) {
            asset = _overlay.landscapeAsset;
            if (_overlay.landscapeInitialViewport == null) {
                initialViewport = new Rect(0, 0, asset.size.width, asset.size.height);
            } else {
                initialViewport = _overlay.landscapeInitialViewport;
            }
        } else if (orientation == Orientation.PORTRAIT) {
            asset = _overlay.portraitAsset;
            if (_overlay.portraitInitialViewport == null) {
                initialViewport = new Rect(0, 0, asset.size.width, asset.size.height);
            } else {
                initialViewport = _overlay.portraitInitialViewport;
            }
        } else {
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }

        // Raster assets get a single view. PDFs get a whole-asset view plus a viewport renderer
        // view joined by a crossfade. Any other asset type throws.
        if (asset instanceof RasterAsset) {
            _contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
        } else if (asset instanceof PdfAsset) {
            AssetView wholeView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
            AssetView viewport = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, signalFactory);
            _contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, wholeView, viewport, signalFactory, 200);
        } else {
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }

        // Forwards in-view, near, far, outside and exit-far events to the content view after the
        // base handling. Focus is not forwarded, losing focus hides the overlay, and the ready
        // state is always reported as FULL.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int pageNumber, WindowLocation locationInWindow) {
                super.onNear(pageNumber, locationInWindow);
                _contentView.getLifecycleDelegate().onNear(pageNumber, locationInWindow);
            }

            @Override
            public void onFar(int pageNumber, WindowLocation locationInWindow) {
                super.onFar(pageNumber, locationInWindow);
                _contentView.getLifecycleDelegate().onFar(pageNumber, locationInWindow);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                setOverlayEnabled(false);
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                return IContentLifecycle.ReadyState.FULL;
            }
        };

        _scrollView = _viewFactory.createScrollView(context);

        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        final Rect targetBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
        final float targetWidth = targetBounds.width();
        final float targetHeight = targetBounds.height();
        // Asset pixels per on-screen pixel in each direction, e.g. a 2000-wide asset in 500-wide
        // bounds gives 4.
        final float pixelSizeW = asset.size.width / targetWidth;
        final float pixelSizeH = asset.size.height / targetHeight;
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, targetBounds.width(), pixelSizeW, targetBounds.height(), pixelSizeH);

        // scalingFactor is the scale at which the asset still fills the viewing area, capped at 1.
        // If scalingFactor == 1, the original asset is not larger than the viewing area.
        final float widthScale = targetWidth / asset.size.width;
        final float heightScale = targetHeight / asset.size.height;
        // Taking the larger scale makes the asset cover both dimensions at minimum zoom. E.g.
        // 2000x1500 in 500x500 gives max(0.25, 0.333) = 0.333. 400x300 in 500x500 gives max(1.25,
        // 1.667), which is capped to 1.
        final float scalingFactor = Math.min(Math.max(widthScale, heightScale), 1.0f);

        // Scale that fits the initial viewport into the bounds, clamped to [scalingFactor, 1].
        // E.g. a 1000x1000 viewport in 500x500 bounds gives 0.5, which stays 0.5 when
        // scalingFactor is 0.333.
        final float initialScaling = Math.min(Math.max(Math.max(targetWidth / initialViewport.width(), targetHeight / initialViewport.height()), scalingFactor), 1.0f);

        // The content is laid out at the asset's full pixel size, and the scroll view scales it
        // down.
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));

        // Overlay image resolution might be lower than the on-screen resolution of the viewport.
        // Set up pinch-to-zoom only if the resolution is high enough to warrant zooming in at all.
        _scalingEnabled = scalingFactor != 1;
        _scrollView.setScalingEnabled(_scalingEnabled);
        // Zoom ranges from scalingFactor up to 1 and starts at initialScaling.
        _scrollView.setScalingLimits(scalingFactor, 1, initialScaling, true);
        // The gesture listener below handles double taps by hiding the overlay.
        _scrollView.setDoubletapEnabled(false);

        // Shifts the viewport origin by the anchor point scaled by the zoom change. E.g. left 100,
        // width 500, anchor x 0.5 and scale 0.5 give 100 + 500 * 0.5 * (-0.5) = -25. The int cast
        // truncates toward zero.
        _initialScrollX = (int) (initialViewport.left + (targetWidth * _overlay.anchorPoint.x * (initialScaling - 1)));
        _initialScrollY = (int) (initialViewport.top + (targetHeight * _overlay.anchorPoint.y * (initialScaling - 1)));

        // Disable scroll-bars.
        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Each handler returns true only when it actually changed the overlay's state.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    setOverlayEnabled(true);
                    return true;
                }

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    setOverlayEnabled(false);
                    return true;
                }

                return false;
            }
        });

        // Starting disabled also hides the content and moves the view to the initial scroll
        // position.
        setOverlayEnabled(false);
    }

    /**
     * When enabling, scaling follows _scalingEnabled, not a plain true. When disabling, the scale
     * is reset and any running animation stopped before the scroll, so the stored start position
     * is applied last.
     */
    private void setOverlayEnabled(boolean enabled) {
        // Show/hide the content and enable/disable scrolling in response to tap/doubletap callbacks.
        if (enabled) {
            // Show the content, enable scrolling, and enable scaling.
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);

        } else {
            // Hide the content, disable scrolling and scaling, and snap back to original viewport.
            _scrollView.getContentView().setVisibility(View.INVISIBLE);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }

    //
    // IOverlayView
    //

    public View getView() {
        return _scrollView;
    }

    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    /**
     * Layer type and memory estimate both come from the wrapped content view, not the scroll view
     * returned by getView.
     */
    public boolean setLayerType(int type) {
        return _contentView.setLayerType(type);
    }

    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _contentView.getMemoryEstimate(state);
    }

    /**
     * Returns the overlay model given at construction for every orientation, not the
     * orientation-specific asset.
     */
    public Overlay getData() {
        return _overlay;
    }

    public Article getArticle() {
        return _article;
    }
}
