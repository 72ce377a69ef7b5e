package com.adobe.dps.contentviewer.foliomodel;

/**
 * Ties an event of an overlay to the action it starts.
 */
public class OnEventOverlayBinding {

    public enum Type {
        CLICK
    }

    public final Type type;
    public BaseOverlayAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
