package com.adobe.dps.contentviewer.foliomodel;

/**
 * A button with a normal and a pressed image per orientation; what it does is in its bindings.
 */
public class ButtonOverlay extends Overlay {

    public Asset portraitNormalAsset;
    public Asset landscapeNormalAsset;
    public Asset portraitDownAsset;
    public Asset landscapeDownAsset;

    public ButtonOverlay(String id) {
        super(id);
    }
}
