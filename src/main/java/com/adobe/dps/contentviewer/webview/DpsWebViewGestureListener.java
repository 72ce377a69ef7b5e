/*
 * Handles touch gestures on a DpsAbstractWebView, so that a hidden web view loads its content on a
 * single tap. A touch-down starts the tracker for WebOverlayView instances. A tap on a hidden view
 * loads its content and, for HTTP overlays, reports the URL click to analytics. Scroll vectors are
 * logged and passed through unchanged.
 */
package com.adobe.dps.contentviewer.webview;

import android.view.MotionEvent;
import android.view.View;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.analytics.UrlDestination;
import com.adobe.dps.contentviewer.content.overlays.web.WebOverlayView;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.WebviewOverlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.folioview.gesture.OnGestureListener;
import com.adobe.dps.contentviewer.utils.UriUtils;

import javax.inject.Inject;

/**
 * Handles gesture events for a {@link DpsAbstractWebView}.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {
    @Inject
    TrackerService _trackerService;

    private final DpsAbstractWebView _dpsWebView;

    DpsWebViewGestureListener(final DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;

        // Injection happens here, so _trackerService is set before any gesture callback runs.
        final MainApplication app = MainApplication.getApplication();
        app.getApplicationGraph().inject(this);
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        if (_dpsWebView instanceof WebOverlayView) {
            ((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
        }
        // A hidden view always claims the touch-down; a visible one claims it only while user
        // interaction is enabled.
        return _dpsWebView.getVisibility() != View.VISIBLE ? true : _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {

        // While the web view is not visible, a tap loads its content.
        // Track the tap when it opens a web URL.
        if (_dpsWebView.getVisibility() != View.VISIBLE) {
            final boolean contentLoaded = _dpsWebView.loadContent();

            // The click is tracked only when loadContent reports success, the view is a
            // WebOverlayView and its overlay URI passes UriUtils.isHttpUri.
            if (contentLoaded && _dpsWebView instanceof WebOverlayView) {
                final WebviewOverlay folioOverlay = ((WebOverlayView) _dpsWebView).getFolioOverlay();
                if (UriUtils.isHttpUri(folioOverlay.uri)) {
                    final String destinationUrl = folioOverlay.uri.toString();
                    _trackerService.trackURLClicks(destinationUrl, UrlDestination.IN_WEB_VIEWER,
                            folioOverlay.id, OverlayType.WEBVIEW);
                }
            }

            return true;
        }

        // Taps on a visible view are left unconsumed.
        return false;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(final OnGestureListener.Vector2D vector2D) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", vector2D.x, vector2D.y);

        return vector2D;
    }
}
