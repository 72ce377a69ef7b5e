package com.adobe.dps.contentviewer.content;

import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;

/**
 * The priority of one render. Natural order puts the most urgent first: content in view before
 * near and far content, then the closer page, then the layer (backgrounds before foregrounds
 * before viewports, so something shows as soon as possible).
 */
public class LoadPriority implements Comparable<LoadPriority> {

    /**
     * The layer a content fills; declared in loading order.
     */
    public static enum ContentType {
        TILE_BACKGROUND,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        OVERLAY,
        TILE_VIEWPORT,
        OVERLAY_VIEWPORT
    }

    public final ContentType contentType;
    public final IContentLifecycle.LifecycleState lifecycleState;
    public final int distance;

    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int distance) {
        this.contentType = contentType;
        this.lifecycleState = lifecycleState;
        this.distance = Math.abs(distance);
    }

    @Override
    public int compareTo(LoadPriority other) {
        // A closer lifecycle state has a higher ordinal and comes first.
        int result = other.lifecycleState.ordinal() - lifecycleState.ordinal();
        if (result == 0) {
            result = distance - other.distance;
        }
        if (result == 0) {
            result = contentType.ordinal() - other.contentType.ordinal();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LoadPriority)) {
            return false;
        }
        LoadPriority other = (LoadPriority) o;
        return contentType == other.contentType && lifecycleState == other.lifecycleState && distance == other.distance;
    }

    @Override
    public int hashCode() {
        return (contentType.ordinal() * 31 + lifecycleState.ordinal()) * 31 + distance;
    }

    @Override
    public String toString() {
        return contentType + "/" + lifecycleState + "/" + distance;
    }
}
