/*
 * Injectable singleton with no state and no behaviour of its own.
 */
package com.adobe.dps.contentviewer.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils {

    @Inject
    public JsonUtils() {
    }
}
