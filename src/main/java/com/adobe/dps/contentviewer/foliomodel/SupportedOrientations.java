package com.adobe.dps.contentviewer.foliomodel;

/**
 * The orientations a folio or article can be shown in.
 */
public enum SupportedOrientations {
    NONE,
    PORTRAIT_ONLY,
    LANDSCAPE_ONLY,
    BOTH;

    /**
     * The orientations both arguments support: BOTH and PORTRAIT_ONLY give PORTRAIT_ONLY,
     * PORTRAIT_ONLY and LANDSCAPE_ONLY give NONE. A null argument gives the other one.
     */
    public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations a, SupportedOrientations b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        boolean portrait = a.supportsPortrait() && b.supportsPortrait();
        boolean landscape = a.supportsLandscape() && b.supportsLandscape();
        return fromFlags(portrait, landscape);
    }

    private boolean supportsPortrait() {
        return this == PORTRAIT_ONLY || this == BOTH;
    }

    private boolean supportsLandscape() {
        return this == LANDSCAPE_ONLY || this == BOTH;
    }

    private static SupportedOrientations fromFlags(boolean portrait, boolean landscape) {
        if (portrait && landscape) {
            return BOTH;
        }
        if (portrait) {
            return PORTRAIT_ONLY;
        }
        if (landscape) {
            return LANDSCAPE_ONLY;
        }
        return NONE;
    }
}
