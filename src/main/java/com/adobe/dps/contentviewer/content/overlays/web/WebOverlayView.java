package com.adobe.dps.contentviewer.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import com.adobe.dps.contentviewer.analytics.overlays.ITrackableOverlay;
import com.adobe.dps.contentviewer.analytics.overlays.OverlayTracker;
import com.adobe.dps.contentviewer.content.IScalableContent;
import com.adobe.dps.contentviewer.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.dps.contentviewer.content.overlays.IOverlayDataStore;
import com.adobe.dps.contentviewer.content.overlays.IOverlayView;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.WebviewOverlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Article;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ActivityLifecycleService;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * Scaling is applied to the view itself through setScaleX/setScaleY, with the layout size shrunk
 * to match, so the web content is never re-laid out at the new zoom.
 */
@SuppressLint("SetJavaScriptEnabled")
/**
 * @ingroup overlaystreams
 */
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView {

    // Injected factory that creates the overlay's lifecycle delegate.
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    private final Article _article;
    private final WebviewOverlay _overlay;
    private final OverlayTracker _tracker;

    /**
     * Constructs a web overlay that loads the URI of the given folio overlay.
     *
     * @param context A context object used for connecting to the activity/app.
     * @param article The article model object this overlay is used in.
     * @param folioOverlay The folio overlay model instance.
     * @param overlayDataStore Overlay data store
     * @param factory Signal Factory to create signals.
     */
    public WebOverlayView(Context context, Article article, WebviewOverlay folioOverlay, IOverlayDataStore overlayDataStore, ActivityLifecycleService activityLifeCycleService, SignalFactory factory) {
        // folioOverlay must not be null; it is dereferenced here before any other field is set.
        super(context, folioOverlay.id, activityLifeCycleService);

        _tracker = new OverlayTracker(folioOverlay, article, OverlayType.WEBVIEW);

        _overlay = folioOverlay;
        _article = article;

        _uri = _overlay.uri;
        _scaleContentToFit = _overlay.scaleContentToFit;
        _useTransparentBackground = _overlay.useTransparentBackground;
        _userInteractionEnabled = _overlay.userInteractionEnabled;

        // Allows automated UI tests to identify this overlay
        if (_overlay.contentDescriptionForAutomation != null)
            this.setContentDescription(_overlay.contentDescriptionForAutomation);
        // _contentLifecycleDelegateFactory must already be set when the constructor reaches this
        // line, or this throws NullPointerException. If it is set while super() runs, the value
        // survives only because the field has no initializer, which would run after super() and
        // overwrite it.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, folioOverlay.autoStart, folioOverlay.autoStartDelay, _backgroundExecutor, activityLifeCycleService, factory);
        // The overlay registers itself as a visibility blocker on its own lifecycle delegate.
        _lifecycleDelegate.addVisibilityBlocker(this);
        this.setReadingApiEnabled(_overlay.isTrustedContent);

        // A top-left pivot makes scaling grow from the origin, which matches the layout size being
        // recomputed from the same corner in setScalingFactor.
        this.setPivotX(0);
        this.setPivotY(0);
    }

    public WebviewOverlay getFolioOverlay() {
        return _overlay;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public void unloadContent() {
        super.unloadContent();
        // Tracking stops only after the base class has unloaded the content.
        _tracker.trackStop();
    }

    /**
     * Override this function to return the correct overlay data.
     */
    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    /**
     * A value below 1 means the original size has not been recorded yet. Once a positive size is
     * recorded, it is never replaced.
     */
    private int _origHeight;
    private int _origWidth;
    private float _localScalingFactor;

    @Override
    public void scrollBy(int x, int y) {
        // avoid scrolling while a scale gesture is in progress.
        if (!_centralGestureDetector.isScaling()) {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // avoid scrolling while a scale gesture is in progress.
        if (!_centralGestureDetector.isScaling()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setScalingFactor(float originalScalingFactor, float newScalingFactor, Rect visibleRect, boolean force) {
        super.setScalingFactor(originalScalingFactor, newScalingFactor, visibleRect, force);

        float oldScale = _localScalingFactor;
        // compute local scaling based on original scale, not current scale
        _localScalingFactor = newScalingFactor / originalScalingFactor;
        // _localScalingFactor starts at 0, so the first call with a non-zero factor always applies
        // it. An unchanged factor leaves the view and layout untouched.
        if(Float.compare(_localScalingFactor, oldScale) != 0) {
            // scale the view itself and shrink its layout size by the same factor,
            // remembering the original size the first time.

            this.setScaleX(_localScalingFactor);
            this.setScaleY(_localScalingFactor);

            if (this.getLayoutParams() != null) {
                // Sizes below 1 are read again from the layout params on every change until a
                // positive one is seen.
                if (_origHeight < 1) {
                    _origHeight = this.getLayoutParams().height;
                }
                if (_origWidth < 1) {
                    _origWidth = this.getLayoutParams().width;
                }
                // Example: an original height of 300 at factor 1.5 becomes a layout height of 200,
                // which draws as 300 once scaleY is applied. Results are rounded to whole pixels.
                this.getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                this.getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect visibleRect, boolean force) {
        // handled by scaleX and scaleY
    }
}
