package com.adobe.dps.contentviewer.library.model;

/**
 * Marketplaces the app can be distributed through
 */
public enum Marketplace {
    /**
     * NONE covers distribution through none of the named marketplaces.
     */
    AMAZON, GOOGLE, SAMSUNG, NONE
}
