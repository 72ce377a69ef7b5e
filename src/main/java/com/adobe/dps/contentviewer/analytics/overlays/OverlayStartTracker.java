/*
 * Wraps the base tracker so that a start is reported at most once until a matching stop, and a
 * stop is reported only after a reported start. The flag can also be read or set directly by
 * callers.
 */
package com.adobe.dps.contentviewer.analytics.overlays;

import com.adobe.dps.contentviewer.foliomodel.Overlay;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.model.Article;

public class OverlayStartTracker extends OverlayTracker {
    private boolean _isStartAlreadyTracked;

    public OverlayStartTracker(Overlay overlay, Article article, OverlayType type) {
        super(overlay, article, type);
    }

    @Override
    public void trackStart(boolean isAutoStarted) {
        // Further start calls while the flag is set are dropped, so a repeated start is not
        // counted twice.
        if (!_isStartAlreadyTracked) {
            _isStartAlreadyTracked = true;
            super.trackStart(isAutoStarted);
        }
    }

    @Override
    public void trackStop() {
        if (_isStartAlreadyTracked) {
            // Only a tracked start is followed by a tracked stop.
            _isStartAlreadyTracked = false;
            super.trackStop();
        }
    }

    public boolean isStartAlreadyTracked() {
        return _isStartAlreadyTracked;
    }

    public void setStartAlreadyTracked(boolean started) {
        _isStartAlreadyTracked = started;
    }
}
