package com.adobe.dps.contentviewer.content.overlays;

import java.util.HashMap;
import java.util.Map;

/**
 * An IOverlayDataStore kept in memory for as long as the views it serves.
 */
public class OverlayDataStore implements IOverlayDataStore {

    private final Map<String, Object> _data = new HashMap<String, Object>();

    @Override
    public synchronized Object getOverlayData(String overlayId) {
        return _data.get(overlayId);
    }

    @Override
    public synchronized void setOverlayData(String overlayId, Object data) {
        _data.put(overlayId, data);
    }
}
