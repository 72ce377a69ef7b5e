/*
 * Each constant bundles a numeric id, a display name and an optional short name behind plain
 * getters. isFolioRelatedEvent splits the constants into events raised while a folio is open and
 * all the rest.
 */
package com.adobe.dps.contentviewer.analytics;

/**
 * The kinds of usage events the viewer records. Each has a fixed numeric id (see
 * AnalyticsEventHelper.isPersistedData), the event name that heads its log line and page name, and
 * an optional short name used for the event context.
 */
public enum TrackEventType {
    /**
     * Ids are not consecutive (there are gaps after 3, 22, 25, 36 and 42) and differ from
     * ordinal(), so anything stored or compared must use getId; reordering or inserting constants
     * changes ordinal but not id.
     */
    APP_START(1, "App Start", "Start"),
    APP_CLOSE(2, "App Close", "Close"),
    APP_INSTALL(3, "App Install", "Install"),
    FOLIO_VIEW(10, "Folio View", "Folio"),
    FOLIO_ARTICLE_VIEW(11, "Article View", "Article"),
    FOLIO_CONTENT_VIEW(12, "Content View", "View"),
    FOLIO_END_OF_ARTICLE(13, "End Of Article", "EndOfArt"),
    FOLIO_OVERLAY_VIEW(14, "Overlay View", "OvlView"),
    FOLIO_OVERLAY_START(15, "Overlay Start", "OvlStart"),
    FOLIO_OVERLAY_STOP(16, "Overlay Stop", "OvlStop"),
    VIDEO_STARTED(17, "Video Start", "VidStart"),
    VIDEO_STOPPED(18, "Video Stop", "VidStop"),
    VIDEO_PAUSED(19, "Video Pause", "VidPause"),
    VIDEO_RESUMED(20, "Video Resume", "VidResume"),
    AUDIO_STARTED(21, "Audio Start", "AudStart"),
    AUDIO_STOPPED(22, "Audio Stop", "AudStop"),
    URL_CLICK(25, "URL Click", "URL"),
    /**
     * From here on the short name is null, covering every download, purchase and custom event.
     */
    FOLIO_DOWNLOAD_START(30, "Folio Download Start", null),
    FOLIO_DOWNLOAD_RESUME(31, "Folio Download Resume", null),
    FOLIO_DOWNLOAD_PAUSE(32, "Folio Download Pause", null),
    FOLIO_DOWNLOAD_COMPLETE(33, "Folio Download Complete", null),
    FOLIO_DOWNLOAD_FAILED(34, "Folio Download Failed", null),
    FOLIO_DOWNLOAD_CANCELLED(35, "Folio Download Cancelled", null),
    FOLIO_DOWNLOAD_ERROR(36, "Folio Download Error", null),
    FOLIO_PURCHASE_START(41, "Folio Purchase Start", null),
    FOLIO_PURCHASE_COMPLETE(42, "Folio Purchase Complete", null),
    CUSTOM_EVENT1(51, "Custom Event 1", null),
    CUSTOM_EVENT2(52, "Custom Event 2", null),
    CUSTOM_EVENT3(53, "Custom Event 3", null),
    CUSTOM_EVENT4(54, "Custom Event 4", null),
    CUSTOM_EVENT5(55, "Custom Event 5", null),
    CUSTOM_EVENT6(56, "Custom Event 6", null),
    CUSTOM_EVENT7(57, "Custom Event 7", null),
    CUSTOM_EVENT8(58, "Custom Event 8", null),
    CUSTOM_EVENT9(59, "Custom Event 9", null),
    CUSTOM_EVENT10(60, "Custom Event 10", null);

    private final int _id;
    private final String _eventName;
    private final String _shortEventName;

    TrackEventType(int id, String eventName, String shortEventName) {
        _id = id;
        _eventName = eventName;
        _shortEventName = shortEventName;
    }

    public int getId() {
        return _id;
    }

    public String getEventName() {
        return _eventName;
    }

    /**
     * Null for events that carry no reading context.
     */
    public String getShortEventName() {
        // Callers that build an event context from this must handle null.
        return _shortEventName;
    }

    /**
     * Events raised while a folio is being read: their orientation follows the folio's supported
     * orientations.
     */
    public static boolean isFolioRelatedEvent(TrackEventType type) {
        // A null type throws NullPointerException here, as any switch on a null enum does.
        switch (type) {
            case FOLIO_VIEW:
            case FOLIO_ARTICLE_VIEW:
            case FOLIO_CONTENT_VIEW:
            case FOLIO_END_OF_ARTICLE:
            case FOLIO_OVERLAY_VIEW:
            case FOLIO_OVERLAY_START:
            case FOLIO_OVERLAY_STOP:
            case VIDEO_STARTED:
            case VIDEO_STOPPED:
            case VIDEO_PAUSED:
            case VIDEO_RESUMED:
            case AUDIO_STARTED:
            case AUDIO_STOPPED:
                // Covers the folio, overlay, video and audio events. The APP_* events and
                // URL_CLICK have short names but are not folio related, and every download,
                // purchase and custom event falls through to false.
                return true;
            default:
                return false;
        }
    }
}
