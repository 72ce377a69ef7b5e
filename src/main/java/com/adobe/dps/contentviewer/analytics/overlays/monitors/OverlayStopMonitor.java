package com.adobe.dps.contentviewer.analytics.overlays.monitors;

import com.adobe.dps.contentviewer.analytics.AnalyticsEventHelper;
import com.adobe.dps.contentviewer.analytics.EngagementType;
import com.adobe.dps.contentviewer.analytics.TrackEvent;
import com.adobe.dps.contentviewer.analytics.TrackEventType;
import com.adobe.dps.contentviewer.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the first start event of each overlay by name, then re-sends that event as the overlay's
 * stop. The stop therefore keeps the original engagement type and properties.
 */
public class OverlayStopMonitor {
    protected Map<String, TrackEvent> _overlayStartEvents;
    protected Signal.Handler<TrackEvent> _handler;
    private String _currentOverlayBeingStopped;

    public OverlayStopMonitor(Signal.Handler<TrackEvent> handler) {
        _handler = handler;
        _overlayStartEvents = new HashMap<String, TrackEvent>();
    }

    public boolean isOverlayMonitored(String overlayName) {
        return _overlayStartEvents.containsKey(overlayName);
    }

    /**
     * Tells whether the given overlay is the one whose stop event is currently being dispatched by this monitor.
     * @param overlayName Id of the overlay monitored
     * @return true if the stop comes from a monitored overlay that is currently being stopped
     */
    public boolean shouldSendOverlayStop(String overlayName) {
        return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayName);
    }

    public void dispatchOverlayStoppedEvents(TrackEvent triggerEvent) {
        // Keys are copied first, because each dispatch removes its entry from the map while this
        // loop runs.
        String[] overlayNames = _overlayStartEvents.keySet().toArray(new String[0]);
        for (String overlayName : overlayNames) {
            dispatchOverlayStoppedEvent(overlayName, triggerEvent);
        }
    }

    public void monitorOverlayStarted(TrackEvent event) {
        // Only overlays that aren't already monitored should be added! The event that is added to the monitor should be the
        // event that first started the overlay, not any additional start events for overlays that were already started.
        if (!isOverlayMonitored(event.overlayName)) {
            // A duplicate start keeps the earlier event, so the stop reports the first engagement
            // type.
            _overlayStartEvents.put(event.overlayName, event);
        }
    }

    /**
     * Called when an overlay is stopped; dispatches its stop event if the overlay is monitored.
     * @param event TrackEvent with overlay name.
     */
    public void monitorOverlayStopped(TrackEvent event) {
        if (isOverlayMonitored(event.overlayName)) {
            dispatchOverlayStoppedEvent(event.overlayName, event);
        }
    }

    /**
     * Dispatches the cached start event of the given overlay as a stop event.
     * @param overlayName The name of the overlay to stop.
     * @param triggerEvent The event that triggered the stopping of the overlay.
     */
    protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent triggerEvent) {
        TrackEvent startEvent = _overlayStartEvents.get(overlayName);

        if (startEvent != null) {
            // Make sure we know the original engagementType of the start event, but dispatch the event as a stop
            startEvent.eventTypes.clear();
            startEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);

            // Update the network and orientation info in order to track where exactly the status was changed, not where the overlay was started
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(startEvent, triggerEvent);

            // Remove the start event from the cache so we know it has been stopped
            _overlayStartEvents.remove(overlayName);
            // Set only for the synchronous onDispatch call, so shouldSendOverlayStop is true only
            // inside that handler.
            _currentOverlayBeingStopped = overlayName;
            _handler.onDispatch(startEvent);
            _currentOverlayBeingStopped = null;
        }
    }

    /**
     * Returns null when the triggering overlay has no cached start.
     */
    public EngagementType getEngagementTypeOfTriggeringOverlay(String triggeringOverlay) {
        TrackEvent triggeringOverlayStartEvent = _overlayStartEvents.get(triggeringOverlay);
        return (triggeringOverlayStartEvent != null ? triggeringOverlayStartEvent.engagementType : null);
    }

}
