package com.adobe.dps.contentviewer.foliomodel;

/**
 * Where content narrower than its window is placed.
 */
public enum HorizontalJustification {
    LEFT,
    CENTER,
    RIGHT
}
