package com.adobe.dps.contentviewer.analytics.overlays.monitors;

import com.adobe.dps.contentviewer.analytics.TrackEvent;
import com.adobe.dps.contentviewer.analytics.TrackEventType;
import com.adobe.dps.contentviewer.signal.Signal;

public class AudioOverlayMonitor extends OverlayStopMonitor {
    public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    @Override
    public void monitorOverlayStarted(TrackEvent event) {
        // Only send a Audio start event once per overlay-start: if the audio overlay is already in the overlay-stack, only
        // send the regular overlay-start event, else also send an audio-start event.
        boolean shouldFireAudioStart = !isOverlayMonitored(event.overlayName);
        super.monitorOverlayStarted(event);

        if (shouldFireAudioStart) {
            TrackEvent audioStart = TrackEvent.duplicateEventWithAllProperties(event, TrackEventType.AUDIO_STARTED);
            _handler.onDispatch(audioStart);
        }
    }

    @Override
    public void dispatchOverlayStoppedEvent(String overlayName, TrackEvent event) {
        // Taken before super removes it from the map. By then super has set its type to
        // FOLIO_OVERLAY_STOP and updated its network and orientation. The audio stop is copied
        // from that updated event.
        TrackEvent startEvent = _overlayStartEvents.get(overlayName);

        // Order of event dispatches is important: first send overlay stop, then audio stop.
        super.dispatchOverlayStoppedEvent(overlayName, event);
        if (startEvent != null) {
            TrackEvent audioStopEvent = TrackEvent.duplicateEventWithAllProperties(startEvent, TrackEventType.AUDIO_STOPPED);
            _handler.onDispatch(audioStopEvent);
        }
    }
}
