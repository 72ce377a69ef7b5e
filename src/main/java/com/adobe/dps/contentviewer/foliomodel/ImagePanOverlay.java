package com.adobe.dps.contentviewer.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * An image larger than its bounds that the reader pans and zooms. The initial viewport (asset
 * pixels) is the part shown first, the whole asset when null; anchorPoint is the fraction of the
 * bounds (0..1 on each axis) that stays fixed while the initial zoom is applied.
 */
public class ImagePanOverlay extends Overlay {

    public Asset portraitAsset;
    public Asset landscapeAsset;
    public Rect portraitInitialViewport;
    public Rect landscapeInitialViewport;
    public PointF anchorPoint = new PointF(0, 0);

    public ImagePanOverlay(String id) {
        super(id);
    }
}
