package com.adobe.dps.contentviewer.utils;

import android.graphics.Rect;

/**
 * Static helpers for view geometry.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Works out which part of a child view is visible through its parent's viewport.
     *
     * @param childPosition the child's bounds in the parent's coordinates
     * @param parentViewport the visible part of the parent, in the parent's coordinates
     * @param outChildViewport receives the visible part of the child in the child's own
     *        coordinates; empty when the child lies wholly outside the viewport
     */
    public static void setChildViewportRectRelativeToParentViewportRect(Rect childPosition, Rect parentViewport, Rect outChildViewport) {
        if (parentViewport == null || !outChildViewport.setIntersect(childPosition, parentViewport)) {
            outChildViewport.setEmpty();
            return;
        }
        outChildViewport.offset(-childPosition.left, -childPosition.top);
    }
}
