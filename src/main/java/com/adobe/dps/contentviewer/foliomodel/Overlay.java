package com.adobe.dps.contentviewer.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * An interactive element placed over an article's pages. Bounds are in article pixels of the
 * orientation; an overlay without bounds for an orientation is not shown in it.
 */
public abstract class Overlay {

    public final String id;
    public Rect portraitBounds;
    public Rect landscapeBounds;
    /** Text that lets automated UI tests find the overlay's view; may be null. */
    public String contentDescriptionForAutomation;
    /** Whether the overlay starts by itself once in view, after autoStartDelay milliseconds. */
    public boolean autoStart;
    public int autoStartDelay;
    /** What happens on the overlay's events. */
    public final List<OnEventOverlayBinding> bindings = new ArrayList<OnEventOverlayBinding>();

    protected Overlay(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
