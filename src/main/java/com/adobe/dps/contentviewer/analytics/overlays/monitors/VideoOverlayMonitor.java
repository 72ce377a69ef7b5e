/*
 * Extends the stop monitor with video helpers that reuse the cached start event of a video
 * overlay. One copies its engagement type onto later events, and the other turns the cached event
 * into a milestone event.
 */
package com.adobe.dps.contentviewer.analytics.overlays.monitors;

import com.adobe.dps.contentviewer.analytics.AnalyticsEventHelper;
import com.adobe.dps.contentviewer.analytics.TrackEvent;
import com.adobe.dps.contentviewer.analytics.TrackEventType;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;
import com.adobe.dps.contentviewer.signal.Signal;

public class VideoOverlayMonitor extends OverlayStopMonitor {
    public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    public TrackEvent updateEventFromStart(TrackEvent event) {
        // Events of other types, or for videos with no cached start, pass through unchanged.
        if (event.overlayType == OverlayType.VIDEO && _overlayStartEvents.containsKey(event.overlayName)) {
            // Get the engagement type from the original video start event instead of the event that triggered it.
            event.engagementType = _overlayStartEvents.get(event.overlayName).engagementType;
        }

        return event;
    }

    public TrackEvent getMilestoneVideoEvent(String videoOverlayId, TrackEventType milestoneTrackingEvent) {
        TrackEvent event = null;

        // Returns null when no start was cached, so callers must check the result.
        if (!_overlayStartEvents.containsKey(videoOverlayId)) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", videoOverlayId);
        } else {
            // The cached start event itself is changed and returned, so its event types remain the
            // milestone until a later stop dispatch clears them and sets the stop type.
            event = _overlayStartEvents.get(videoOverlayId);
            event.eventTypes.clear();
            event.eventTypes.add(milestoneTrackingEvent);

            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(event, event);
        }

        return event;
    }
}
