package com.adobe.dps.contentviewer.foliomodel;

/**
 * An action carried out by an overlay: the one with id target, or the overlay whose binding runs
 * it when target is null.
 */
public class OverlayAction extends BaseOverlayAction {

    public enum Type {
        PLAY,
        PAUSE,
        TOGGLE,
        GO_TO_STATE,
        NEXT_STATE,
        PREVIOUS_STATE
    }

    public final Type type;
    public String target;
    /** For GO_TO_STATE: the id of the state to show. */
    public String stateId;

    public OverlayAction(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "OverlayAction[" + type + " " + target + "]";
    }
}
