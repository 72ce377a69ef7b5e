package com.adobe.dps.contentviewer.debug.log;

/**
 * An enumeration specifying the categories of log messages used in the viewer.
 * Logging is supported using the <code>android.util.Log</code> mechanism and
 * is furthermore filtered based on the passed in <code>DpsLogCategory</code>
 * object.
 * <p>
 * An entry is made to the log using the methods of <code>DpsLog</code>,
 * passing the relevant instance of the DpsLogCategory enumeration.
 * </p>
 * 
 */

public enum DpsLogCategory {

    /**
     * The string is the logcat tag and differs from the constant name, e.g. "AUTH VIEW". Changing
     * it changes what log filters match.
     */
    ACTIVITY("ACTIVITY"),    
    ANALYTICS("ANALYTICS"),
    AUDIO("AUDIO"),
    AUTHENTICATION("AUTHENTICATION"),
    AUTH_VIEW("AUTH VIEW"),
    BACKGROUND_SERVICE("BACKGROUND SERVICE"),
    BITMAP_POOLING("BITMAP POOLING", true),
    CONFIG("CONFIG"),
    CONTENT_LIFECYCLE("CONTENT LIFECYCLE"),
    DATABASE("DATABASE"),
    DISTRIBUTION("DISTRIBUTION"),
    DOWNLOAD("DOWNLOAD"),
    ENTITLEMENT("ENTITLEMENT"),
    EXTERNAL_INTENT_HANDLER("EXTERNAL INTENT HANDLER"),
    FOLIO_ARCHIVE("FOLIO ARCHIVE"),
    FOLIO_CACHE_STRATEGY("FOLIO CACHE STRATEGY"),
    FOLIO_CONTROLLER("FOLIO CONTROLLER"),
    FOLIO_PROCESSING("FOLIO PROCESSING"),
    FOLIO_VIEW("FOLIO VIEW"),
    FOLIO_VIEWMODEL("FOLIO VIEWMODEL"),
    GESTURE("GESTURE"),
    PURCHASING("PURCHASING"),
    HYPERLINKS("HYPERLINKS"),
    IMAGE_VIEW_LOADING("IMAGE VIEW LOADING"),
    JS_BRIDGE("JS BRIDGE"),
    LIBRARY_UPDATE("LIBRARY_UPDATE"),
    LIBRARY_VIEW("LIBRARY VIEW"),
    LOG_TEST("LOG TEST"),
    MEMORY("MEMORY"),
    MODEL("MODEL"),
    MSO("MSO"),
    NETWORK("NETWORK"),    
    OPERATIONS("OPERATIONS"),
    OVERLAYS("OVERLAYS"),
    PDF("PDF"),
    /**
     * Categories built with false are disabled, so every DpsLog call for them writes nothing.
     */
    PREVIEW_IMAGES("PREVIEW IMAGES", false),
    REMOTE_IMAGE_SERVICE("REMOTE IMAGE SERVICE"),
    RENDERER("RENDERER", false),
    SDK("SDK"),
    SETTINGS("SETTINGS"),
    TOC("TOC"),
    TEMPORARY("TEMPORARY"),
    PERFORMANCE("PERFORMANCE", true),
    UTILS("UTILS"),
    VIDEO("VIDEO"),
    WEBVIEW("WEBVIEW"),
    LOGGING("LOGGING"),
    HTML("HTML");
    
    private final String _tag;
    /**
     * Categories are enabled by default. Only the two-argument constructor changes this, and
     * nothing else writes the field.
     */
    private boolean _isEnabled = true;
    
    private DpsLogCategory(String tag) {
        // A null tag falls back to a fixed placeholder, so getTag never returns null.
        if(tag == null) {
            tag = "INVALIDTAG";
        }
        
        // 23 characters is the Android log tag limit. The longest tag here, "EXTERNAL INTENT
        // HANDLER", is exactly 23, so none of the current tags are cut.
        if(tag.length() > 23) {
            // keep the tag within 23 characters
            tag = tag.substring(0, 23);
        }
        _tag = tag;
    }
    
    private DpsLogCategory(String tag, boolean isEnabled) {
        this(tag);
        _isEnabled = isEnabled;
    }
    
    public boolean isEnabled() {
        return _isEnabled;
    }
    
    public String getTag() {
        return _tag;
    }
}
