package com.adobe.dps.contentviewer.folioview.controller;

/**
 * Where a content lies relative to the page in view: before it, on it, or after it.
 */
public enum WindowLocation {
    BEFORE,
    CENTER,
    AFTER;

    public static WindowLocation of(int index, int focusIndex) {
        return index < focusIndex ? BEFORE : index > focusIndex ? AFTER : CENTER;
    }
}
