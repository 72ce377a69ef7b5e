package com.adobe.dps.contentviewer.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.HorizontalJustification;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.foliomodel.ScalingBehavior;
import com.adobe.dps.contentviewer.foliomodel.VerticalJustification;
import com.adobe.dps.contentviewer.image.BitmapFactory;

public class PdfUtils {

    /**
     * Mutable static flags shared by the whole process.
     */
    public static boolean engraveRenderedDuration = false;
    public static boolean enableMuPDF = true;

    public PdfUtils() {
    }

    /**
     * create scaled size of the dimension
     *
     * @param dimension Dimension to be scaled
     * @param scale     scale factor of the dimension
     * @return scaled dimension
     */
    public static Dimension calScaledSize(Dimension dimension, double scale) {
        // Each axis is rounded to the nearest pixel. For example, 1024 x 768 at scale 0.3 gives
        // 307 x 230 (from 307.2 and 230.4).
        int scaledWidth = (int) Math.round(dimension.width * scale);
        int scaledHeight = (int) Math.round(dimension.height * scale);
        return new Dimension(scaledWidth, scaledHeight);
    }

    /**
     * calculate the rect for a pdf overlay to be laid out in the window
     *
     * @return the overlay rect, or null if the window size or crop box size is missing
     */
    public static Rect calculateOverlayRect(Dimension windowSize,
                                            Dimension cropBoxSize,
                                            ScalingBehavior scalingBehavior,
                                            double scale,
                                            VerticalJustification verticalJustification,
                                            HorizontalJustification horizontalJustification) {
        if (windowSize == null || windowSize.isNull()) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
            return null;
        }
        if (cropBoxSize == null || cropBoxSize.isNull()) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
            return null;
        }
        // Per-axis factors that would stretch the crop box to fill the window exactly.
        double widthScale = (double) windowSize.width / cropBoxSize.width;
        double heightScale = (double) windowSize.height / cropBoxSize.height;
        // ISOMORPHIC fits the whole box using the smaller factor. For example, a 1000 x 800 window
        // and a 500 x 500 box give factors 2.0 and 1.6, so both axes use 1.6 and the rect is 800 x
        // 800. ANISOMORPHIC keeps both factors and fills the window.
        if (scalingBehavior == ScalingBehavior.ISOMORPHIC) {
            scale = Math.min(widthScale, heightScale);
            widthScale = scale;
            heightScale = scale;
        } else if (scalingBehavior != ScalingBehavior.ANISOMORPHIC) {
            // Any other behavior uses the given scale on both axes
            widthScale = scale;
            heightScale = scale;
        }

        // Clamp width/height to canvas width/height
        int scaledWidth = (int) Math.min(Math.round(widthScale * cropBoxSize.width), windowSize.width);
        // Because of the clamping, the offsets below are never negative.
        int scaledHeight = (int) Math.min(Math.round(heightScale * cropBoxSize.height), windowSize.height);
        // Anything other than TOP or BOTTOM is centred, and integer division drops an odd pixel.
        // In the example above, top is (800 - 800) / 2 = 0 and left is (1000 - 800) / 2 = 100.
        int top = (
                verticalJustification == VerticalJustification.TOP)
                ? 0
                : (verticalJustification == VerticalJustification.BOTTOM)
                ? windowSize.height - scaledHeight
                : (windowSize.height - scaledHeight) / 2;
        // Same rule horizontally: anything other than LEFT or RIGHT is centred.
        int left = (
                horizontalJustification == HorizontalJustification.LEFT)
                ? 0
                : (horizontalJustification == HorizontalJustification.RIGHT)
                ? windowSize.width - scaledWidth
                : (windowSize.width - scaledWidth) / 2;

        return new Rect(left, top, left + scaledWidth, top + scaledHeight);
    }

    /**
     * calculate viewport clipped Rect (ignore margins/padding surrounding the associate view window)
     * can be used to calculate view clip region.
     *
     * @return the scaled crop box rect, clipped to clipRect if one is given, relative to the overlay offset
     */
    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension overlayViewport,
                                                                Dimension cropBoxSize,
                                                                Rect clipRect,
                                                                ScalingBehavior scalingBehavior,
                                                                double scale,
                                                                VerticalJustification verticalJustification,
                                                                HorizontalJustification horizontalJustification) {
        /* width and height of the original bitmap the rect represents in pixel space.
           *  We do a floating-point multiplication of the rect size by the scale and round the result.
           *  Rounding result might mean that the width and height of the resultant bitmap might be off by a half-pixel.  */
        int srcWidth = (int) Math.round(cropBoxSize.width * scale);
        int srcHeight = (int) Math.round(cropBoxSize.height * scale);

        // Rect with width and height set to the dimensions of the pre-scaled bitmap
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);

        // Moves the page to where calculateOverlayRect places it, so that clipRect, in viewport
        // coordinates, lines up with it.
        Point basePoint = calculateOverlayOffset(overlayViewport, cropBoxSize, scalingBehavior,
                scale, verticalJustification, horizontalJustification);
        if (basePoint != null) {
            srcRect.offset(basePoint.x, basePoint.y);
        }
        // A null or empty clipRect leaves the page unclipped. If the two rects do not overlap,
        // intersect returns false and srcRect is left unchanged.
        if (null != clipRect && !clipRect.isEmpty()) {
            srcRect.intersect(clipRect);
        }
        // Shifts the result back so it is relative to the page's own origin. For example, an
        // offset of (100, 0) and a clip starting at x 300 give left 200. An edge lying left of or
        // above the offset is kept as is.
        if (basePoint != null) {
            int left = srcRect.left >= basePoint.x ? srcRect.left - basePoint.x : srcRect.left;
            int top = srcRect.top >= basePoint.y ? srcRect.top - basePoint.y : srcRect.top;
            srcRect.set(left, top, srcRect.width() + left, srcRect.height() + top);
        }
        return srcRect;
    }

    /**
     * Scale factor that fits the anchor asset's longest dimension (height or width)
     * to the max bitmap size.
     *
     * @param anchorAsset PDF asset, could be null
     * @return the scale factor, or 1.0f if there is no asset or its size is null
     */
    public static float calculateMaxAnchorScalingFactor(PdfAsset anchorAsset) {
        float maxAnchorScalingFactor = 1.f;
        if (null != anchorAsset && !anchorAsset.size.isNull()) {
            // For example, an asset 2000 high and 1500 wide gives MAX_BITMAP_SIZE / 2000. The
            // factor exceeds 1 when the asset is smaller than the limit.
            int maxAnchorDimension = Math.max(anchorAsset.size.width, anchorAsset.size.height);
            maxAnchorScalingFactor = ((float) BitmapFactory.MAX_BITMAP_SIZE / maxAnchorDimension);
        }
        return maxAnchorScalingFactor;
    }

    /**
     * Top-left corner of the overlay rect inside the window.
     */
    private static Point calculateOverlayOffset(Dimension windowSize,
                                                Dimension cropBoxSize,
                                                ScalingBehavior scalingBehavior,
                                                double scale,
                                                VerticalJustification verticalJustification,
                                                HorizontalJustification horizontalJustification) {
        Rect canvasOffsetRect = calculateOverlayRect(windowSize, cropBoxSize, scalingBehavior, scale,
                verticalJustification, horizontalJustification);
        if (canvasOffsetRect == null) {
            return null;
        }
        return new Point(canvasOffsetRect.left, canvasOffsetRect.top);
    }
}
