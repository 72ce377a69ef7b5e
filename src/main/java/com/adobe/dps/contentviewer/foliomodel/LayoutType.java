package com.adobe.dps.contentviewer.foliomodel;

/**
 * How an article's pages follow each other: side by side (swiped horizontally) or one below the
 * other (scrolled vertically).
 */
public enum LayoutType {
    HORIZONTAL,
    VERTICAL
}
