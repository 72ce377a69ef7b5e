/*
 * STAND-IN for the native PDF engine (com.adobe.reader.*), which is not available from Maven
 * Central. It holds only the members the viewer calls. It is a plain renderer: it "opens" a
 * document when its file exists and hands back a blank white page bitmap of the requested size.
 */
package com.adobe.reader;

public final class JNIInitializer {

    private JNIInitializer() {
    }

    /**
     * The stand-in needs no native library, so the engine is always available.
     */
    public static boolean ensureInit(String libraryPath) {
        return true;
    }
}
