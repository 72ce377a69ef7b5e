/*
 * Lets an overlay expose the tracker that reports its analytics events.
 */
package com.adobe.dps.contentviewer.analytics.overlays;

public interface ITrackableOverlay {
    OverlayTracker getTracker();
}
