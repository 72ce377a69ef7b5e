package com.adobe.dps.contentviewer.foliomodel;

/**
 * Something a binding does. loopCount is how many times it runs; where it applies, a negative
 * value repeats until cancelled.
 */
public abstract class BaseOverlayAction {

    public int loopCount = 1;
}
