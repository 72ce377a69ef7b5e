package com.adobe.dps.contentviewer.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose content, larger than the frame, scrolls inside it. The content is made of the
 * child overlays, placed in a content area of contentSize pixels.
 */
public class ScrollableFrameOverlay extends Overlay {

    public Dimension contentSize;
    public final List<Overlay> overlays = new ArrayList<Overlay>();

    public ScrollableFrameOverlay(String id) {
        super(id);
    }
}
