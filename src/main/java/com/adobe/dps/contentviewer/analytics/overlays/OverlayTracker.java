/*
 * Reports analytics events for one overlay to TrackerService. Each event is tagged with the
 * overlay id, its type, its article's index and a screen index taken from the overlay's on-screen
 * position. The constructor injects FolioViewUtils and TrackerService through the application
 * graph before computing the screen index, because that computation needs FolioViewUtils. Trackers
 * can be chained through setParent: a user-initiated start of a nested overlay is passed up
 * through every ancestor, and each ancestor reports its own start naming the inner overlay as the
 * trigger. Turning own tracking off silences this tracker's start and stop events but still
 * forwards starts to the parent.
 */
package com.adobe.dps.contentviewer.analytics.overlays;

import android.graphics.Rect;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.analytics.EngagementType;
import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.LayoutType;
import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.folioview.controller.FolioViewUtils;
import com.adobe.dps.contentviewer.model.Article;

import javax.inject.Inject;

public class OverlayTracker {
    @Inject FolioViewUtils _folioViewUtils;
    @Inject protected TrackerService _trackerService;

    protected String _overlayName;
    protected OverlayType _overlayType;
    protected boolean _ownTrackingEnabled;
    protected int _stackIndex;
    protected int _screenIndex;
    protected OverlayTracker _parent;

    public OverlayTracker(Overlay overlay, Article article, OverlayType type) {
        _overlayName = overlay.id;
        _overlayType = type;
        _ownTrackingEnabled = true;
        _stackIndex = article.getIndex();
        // Must come before computeScreenIndex, which dereferences _folioViewUtils; that field is
        // null until injection.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _screenIndex = computeScreenIndex(overlay, article);
    }

    protected int computeScreenIndex(Overlay overlay, Article article) {
        int index = 0;

        // While the article is smooth scrolling the overlay position is not reliable, so the index stays 0.
        if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article)) {
            Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
            Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());

            if (overlayBounds == null) {
                DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
                // -1 marks an unknown position, which keeps it apart from the 0 used while smooth
                // scrolling.
                index = -1;
            } else {
                if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.VERTICAL) {
                    // Integer division by the page size gives the page that holds the overlay's
                    // centre; for example, a centre y of 1500 with a page height of 1024 gives
                    // index 1.
                    index = overlayBounds.centerY() / folioDimensions.height;
                } else {
                    index = overlayBounds.centerX() / folioDimensions.width;
                }
            }
        }

        return index;
    }

    public void trackView() {
        _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
    }

    public void trackStart(boolean autoStarted) {
        doOwnTrackStart(autoStarted, null, null);

        // Auto starts are not passed up, so parents only record starts caused by the user.
        if (_parent != null && !autoStarted) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
        }
    }

    /**
     * Tracks a user-initiated start of this overlay that was triggered by an inner overlay.
     * @param triggeringOverlayName The name of this inner overlay.
     * @param triggeringOverlayType The type of this inner overlay.
     */
    protected void trackUserInitiatedStartTriggeredByInnerOverlay(String triggeringOverlayName, OverlayType triggeringOverlayType) {
        // Reports this tracker's own start as user initiated, with the inner overlay as the
        // trigger, before climbing further.
        doOwnTrackStart(false, triggeringOverlayName, triggeringOverlayType);

        if (_parent != null) {
            // this overlay is triggered by an inner overlay. This may be several layers deep, so we should propagate the call up.
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(triggeringOverlayName, triggeringOverlayType);
        }
    }

    protected void doOwnTrackStart(boolean autoStarted, String triggeringOverlayName, OverlayType triggeringOverlayType) {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex,
                                                     (autoStarted ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED),
                                                     triggeringOverlayName, triggeringOverlayType);
        }
    }

    public void trackStop() {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
        }
    }

    public void setParent(OverlayTracker parent) {
        _parent = parent;
    }

    /**
     * Disabling affects only this tracker's own start and stop reports; trackView and the passing
     * of starts to the parent still run.
     */
    public void setOwnTrackingEnabled(boolean enabled) {
        _ownTrackingEnabled = enabled;
    }
}
