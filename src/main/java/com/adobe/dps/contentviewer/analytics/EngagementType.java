package com.adobe.dps.contentviewer.analytics;

/**
 * How an overlay was started: by the reader, or on its own.
 */
public enum EngagementType {
    USER_INITIATED("User Initiated"),
    AUTO_STARTED("Auto Started");

    private final String _label;

    EngagementType(String label) {
        _label = label;
    }

    @Override
    public String toString() {
        return _label;
    }
}
