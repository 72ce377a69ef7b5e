/*
 * STAND-IN for the native PDF engine (com.adobe.reader.*), which is not available from Maven
 * Central. It holds only the members the viewer calls. It is a plain renderer: it "opens" a
 * document when its file exists and hands back a blank white page bitmap of the requested size.
 */
package com.adobe.reader;

/** A view manager of one document; the stand-in keeps no cache for it. */
public class ARDocViewManager {
}
