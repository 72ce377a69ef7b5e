/*
 * A composite action holding nested actions run together or in turn; FolioXmlReader builds one per
 * sequence or parallel element and per multi-action binding.
 */
package com.adobe.dps.contentviewer.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions run together (PARALLEL) or one after another (SEQUENCE), loopCount times.
 */
public class OverlayActionGroup extends BaseOverlayAction {

    public enum Type {
        PARALLEL,
        SEQUENCE
    }

    public final Type type;
    public final List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();

    public OverlayActionGroup(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The string nests each child's own toString, e.g. OverlayActionGroup[SEQUENCE x1 [...]].
        return "OverlayActionGroup[" + type + " x" + loopCount + " " + actions + "]";
    }
}
