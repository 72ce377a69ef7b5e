/*
 * A pause inside an action group; FolioXmlReader builds it only from a sleep element's positive ms
 * attribute.
 */
package com.adobe.dps.contentviewer.foliomodel;

/**
 * Waits timeInMs milliseconds (loopCount times).
 */
public class SleepOverlayAction extends BaseOverlayAction {

    public final int timeInMs;

    public SleepOverlayAction(int timeInMs) {
        this.timeInMs = timeInMs;
    }

    @Override
    public String toString() {
        return "SleepOverlayAction[" + timeInMs + "ms x" + loopCount + "]";
    }
}
