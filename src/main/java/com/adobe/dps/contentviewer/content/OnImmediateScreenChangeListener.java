package com.adobe.dps.contentviewer.content;

/**
 * Told when its content becomes, or stops being, the page on screen, before any lifecycle
 * update runs.
 */
public interface OnImmediateScreenChangeListener {

    void onImmediateScreenEnter();

    void onImmediateScreenExit();
}
