/*
 * Adds video-specific events to the overlay tracker, each carrying the playback position. A video
 * start is reported once and then suppressed until trackVideoStop re-arms it, so repeated play
 * callbacks during one playback give a single start. Pause and resume are always forwarded.
 */
package com.adobe.dps.contentviewer.analytics.overlays;

import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Article;

public class VideoOverlayTracker extends OverlayTracker {
    private boolean _shouldSendVideoStart;

    public VideoOverlayTracker(Overlay overlay, Article article) {
        super(overlay, article, OverlayType.VIDEO);
        _shouldSendVideoStart = true;
    }

    public void trackVideoStart(int position, int duration) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, position, duration);
        }
    }

    public void trackVideoStop(int position) {
        // Re-arming happens on every stop, even a stop with no reported start.
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, position);
    }
    public void trackVideoPause(int position) {
        _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, position);
    }
    public void trackVideoResume(int position) {
        _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, position);
    }
}
