/*
 * Screen orientations with analytics labels; OTHER has a null label, so its toString returns null.
 */
package com.adobe.dps.contentviewer.analytics;

public enum AnalyticsOrientation {
    PORTRAIT("Portrait"),
    PORTRAIT_FLIPPED("PortraitFlipped"),
    LANDSCAPE("Landscape"),
    LANDSCAPE_FLIPPED("LandscapeFlipped"),
    OTHER(null);

    /** Orientation String **/
    String _orientation;

    /** Enum Constructor **/
    AnalyticsOrientation(String orientation) {
        this._orientation = orientation;
    }

    /** Format Orientation in String **/
    @Override
    public String toString() {
        return _orientation;
    }

    /**
     * getOrientationForFolio uses this to keep the flipped state when it forces another axis.
     */
    public boolean isFlipped() {
        return (this==PORTRAIT_FLIPPED || this==LANDSCAPE_FLIPPED);
    }
}
