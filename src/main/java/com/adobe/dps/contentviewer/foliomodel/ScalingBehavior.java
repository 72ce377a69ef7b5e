package com.adobe.dps.contentviewer.foliomodel;

/**
 * How content is fitted into its window: ISOMORPHIC keeps the aspect ratio and fits the whole
 * content, ANISOMORPHIC stretches each axis to fill the window, NONE keeps the given scale.
 */
public enum ScalingBehavior {
    ISOMORPHIC,
    ANISOMORPHIC,
    NONE
}
