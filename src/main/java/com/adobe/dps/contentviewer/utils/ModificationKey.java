/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.adobe.dps.contentviewer.utils;

public class ModificationKey {
}
