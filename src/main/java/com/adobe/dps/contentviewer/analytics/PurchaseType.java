package com.adobe.dps.contentviewer.analytics;

import com.adobe.dps.contentviewer.model.Folio;

/**
 * How a folio was obtained. toString gives the analytics label; the viewer notation is the value
 * stored as the folio's download entitlement type (the folio entitlement types, "free" for free
 * folios).
 */
public enum PurchaseType {
    FREE("Free", "free"),
    SINGLE("Single", "receipt"),
    SUBSCRIPTION("Subscription", "subscription"),
    INTEGRATOR("Integrator", "integrator"),
    NONE("", "");

    private final String _label;
    private final String _viewerNotation;

    PurchaseType(String label, String viewerNotation) {
        _label = label;
        _viewerNotation = viewerNotation;
    }

    @Override
    public String toString() {
        return _label;
    }

    public String getViewerPurchaseTypeNotation() {
        return _viewerNotation;
    }

    /**
     * Maps a stored viewer notation back; null, empty or unknown notations give NONE.
     */
    public static PurchaseType getPurchaseType(String viewerNotation) {
        if (viewerNotation != null && viewerNotation.length() > 0) {
            for (PurchaseType type : values()) {
                if (type._viewerNotation.equalsIgnoreCase(viewerNotation)) {
                    return type;
                }
            }
        }
        return NONE;
    }

    /**
     * Parses an entitlement category as the JavaScript API gives it: either the analytics label
     * ("single") or the viewer notation ("receipt"), case ignored. Anything else gives NONE.
     */
    public static PurchaseType fromString(String text) {
        if (text != null && text.length() > 0) {
            for (PurchaseType type : values()) {
                if (type._label.equalsIgnoreCase(text)) {
                    return type;
                }
            }
        }
        return getPurchaseType(text);
    }

    /**
     * The way the folio about to be downloaded is entitled: free folios are FREE, others follow
     * their entitlement type.
     */
    public static PurchaseType calculateDownloadEntitlementType(Folio folio) {
        if (folio.isFree()) {
            return FREE;
        }
        return getPurchaseType(folio.getEntitlementType());
    }
}
