package com.adobe.dps.contentviewer.persistence;

/**
 * Marker interface; it declares no methods.
 */
public interface Persistable
{}
