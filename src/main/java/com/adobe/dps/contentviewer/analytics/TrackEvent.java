/*
 * A mutable record of one usage event. It holds a list of event types headed by the one given to
 * the constructor, plus public fields grouped by context (location, reading, overlay, link,
 * download and purchase) that callers set directly. The two static duplicate methods make a new
 * event of another type from an existing one, copying either only the five fields that say where
 * it happened or every field.
 */
package com.adobe.dps.contentviewer.analytics;

import android.app.Activity;

import com.adobe.dps.contentviewer.foliomodel.SupportedOrientations;
import com.adobe.dps.contentviewer.foliomodel.parser.OverlayType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One usage event with its variables. TrackerService fills it and hands it to its handler; the
 * monitors keep start events and send them again as stops.
 */
public class TrackEvent {
    /**
     * The reference is final but the list is mutable: the constructor puts one type in and more
     * can be added later, while getName reads only the first.
     */
    public final List<TrackEventType> eventTypes = new ArrayList<TrackEventType>();
    // Basic properties: where the event happened.
    public Activity activity;
    public String activityClassName;
    public boolean isChangingConfigurations;
    public String networkStatus;
    public AnalyticsOrientation orientation;

    // Reading context.
    public String folioId;
    public String folioName;
    public String issueId;
    public String subscriberId;
    public String subscriberType;
    public SupportedOrientations folioSupportedOrientations;
    public String stackId;
    public String stackTitle;
    public boolean isAdvertisement;
    public String screenId;

    // Overlays.
    public String overlayName;
    public OverlayType overlayType;
    public EngagementType engagementType;
    public String triggeringOverlayName;
    public OverlayType triggeringOverlayType;
    /**
     * These start at -1 instead of 0 until a video sets them.
     */
    public int videoPosition = -1;
    public int videoDuration = -1;

    // Links.
    public String url;
    public UrlDestination urlDestination;

    // Downloads and purchases.
    public PurchaseType purchaseType;
    public String productId;
    public AnalyticsMarketPlace marketplace;
    public int units;
    public String price;
    public String currencyCode;
    public AnalyticsFolioDownloadErrorType downloadErrorType;
    public AnalyticsFolioDownloadPathingState downloadPathingState;
    /**
     * An empty array rather than null, so duplicateEventWithAllProperties can copy it without a
     * check; setting it to null would make that copy throw.
     */
    public String[] customVariables = new String[0];

    public TrackEvent(TrackEventType type) {
        eventTypes.add(type);
    }

    /**
     * The name of the first event type.
     */
    public String getName() {
        // The empty case arises only if the list was cleared, since the constructor always adds a
        // type.
        return eventTypes.isEmpty() ? "" : eventTypes.get(0).getEventName();
    }

    /**
     * A new event of the given type carrying only where the source event happened (activity,
     * network, orientation).
     */
    public static TrackEvent duplicateEventWithBasicProperties(TrackEvent event, TrackEventType type) {
        // Only the given type goes into the copy; the source's eventTypes list is not carried
        // over.
        TrackEvent copy = new TrackEvent(type);
        // The Activity reference is shared, not cloned.
        copy.activity = event.activity;
        copy.activityClassName = event.activityClassName;
        copy.isChangingConfigurations = event.isChangingConfigurations;
        copy.networkStatus = event.networkStatus;
        copy.orientation = event.orientation;
        return copy;
    }

    /**
     * A new event of the given type with every variable of the source event.
     */
    public static TrackEvent duplicateEventWithAllProperties(TrackEvent event, TrackEventType type) {
        // Reuses the basic copy, then copies the rest; a field newly added to TrackEvent has to be
        // added here too, or duplicates will silently lose it.
        TrackEvent copy = duplicateEventWithBasicProperties(event, type);
        copy.folioId = event.folioId;
        copy.folioName = event.folioName;
        copy.issueId = event.issueId;
        copy.subscriberId = event.subscriberId;
        copy.subscriberType = event.subscriberType;
        copy.folioSupportedOrientations = event.folioSupportedOrientations;
        copy.stackId = event.stackId;
        copy.stackTitle = event.stackTitle;
        copy.isAdvertisement = event.isAdvertisement;
        copy.screenId = event.screenId;
        copy.overlayName = event.overlayName;
        copy.overlayType = event.overlayType;
        copy.engagementType = event.engagementType;
        copy.triggeringOverlayName = event.triggeringOverlayName;
        copy.triggeringOverlayType = event.triggeringOverlayType;
        copy.videoPosition = event.videoPosition;
        copy.videoDuration = event.videoDuration;
        copy.url = event.url;
        copy.urlDestination = event.urlDestination;
        copy.purchaseType = event.purchaseType;
        copy.productId = event.productId;
        copy.marketplace = event.marketplace;
        copy.units = event.units;
        copy.price = event.price;
        copy.currencyCode = event.currencyCode;
        copy.downloadErrorType = event.downloadErrorType;
        copy.downloadPathingState = event.downloadPathingState;
        // Copied into a new array so later changes to one event's custom variables do not show in
        // the other; every other field is a reference or a primitive and is shared as is.
        copy.customVariables = Arrays.copyOf(event.customVariables, event.customVariables.length);
        return copy;
    }
}
