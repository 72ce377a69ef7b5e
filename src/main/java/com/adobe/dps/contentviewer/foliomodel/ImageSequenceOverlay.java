package com.adobe.dps.contentviewer.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of images played as an animation at fps frames per second.
 */
public class ImageSequenceOverlay extends Overlay {

    public final List<Asset> images = new ArrayList<Asset>();
    public int fps = 10;
    public boolean loop;

    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
