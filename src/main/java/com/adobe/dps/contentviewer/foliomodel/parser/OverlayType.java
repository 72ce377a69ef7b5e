package com.adobe.dps.contentviewer.foliomodel.parser;

/**
 * The kinds of overlay, by the name the type attribute of an overlay element gives them in
 * Folio.xml. APPLICATION stands for links opened from the app itself rather than from an overlay.
 */
public enum OverlayType {
    IMAGE("image"),
    IMAGE_PAN("imagepan"),
    HYPERLINK("hyperlink"),
    BUTTON("button"),
    MULTI_STATE("multistate"),
    WEBVIEW("webview"),
    VIDEO("video"),
    AUDIO("audio"),
    SCROLLABLE_FRAME("scrollableframe"),
    IMAGE_SEQUENCE("imagesequence"),
    APPLICATION("application");

    private final String _xmlName;

    OverlayType(String xmlName) {
        _xmlName = xmlName;
    }

    public String getXmlName() {
        return _xmlName;
    }

    /**
     * @return the type written as name in Folio.xml (case ignored), or null for any other name
     */
    public static OverlayType fromXmlName(String name) {
        for (OverlayType type : values()) {
            if (type != APPLICATION && type._xmlName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
