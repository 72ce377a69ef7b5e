package com.adobe.dps.contentviewer.foliomodel;

/**
 * Where content shorter than its window is placed.
 */
public enum VerticalJustification {
    TOP,
    CENTER,
    BOTTOM
}
