package com.adobe.dps.contentviewer.content.overlays;

/**
 * Keeps overlay state (such as a button's or a slideshow's current state) by overlay id, so a
 * view built again shows the state its predecessor left.
 */
public interface IOverlayDataStore {

    Object getOverlayData(String overlayId);

    void setOverlayData(String overlayId, Object data);
}
