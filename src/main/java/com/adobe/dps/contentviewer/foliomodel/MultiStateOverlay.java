package com.adobe.dps.contentviewer.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of states of which one is shown at a time (a slideshow when auto-started). Each state
 * holds its own overlays, usually images.
 */
public class MultiStateOverlay extends Overlay {

    public static class State {
        public final String id;
        public final List<Overlay> overlays = new ArrayList<Overlay>();

        public State(String id) {
            this.id = id;
        }
    }

    public final List<State> states = new ArrayList<State>();
    /** The state shown first. */
    public int initialStateIndex;
    /** Time each state is shown while the slideshow plays. */
    public int slideshowIntervalMs;
    /** Passes of the slideshow; a negative value repeats forever. */
    public int loopCount = 1;

    public MultiStateOverlay(String id) {
        super(id);
    }
}
