/*
 * STAND-IN for the native PDF engine (com.adobe.reader.*), which is not available from Maven
 * Central. It holds only the members the viewer calls. It is a plain renderer: it "opens" a
 * document when its file exists and hands back a blank white page bitmap of the requested size.
 */
package com.adobe.reader;

import android.content.Context;

public final class ARApp {

    private static final BitmapPool POOL = new BitmapPool();

    private ARApp() {
    }

    public static void init(Context context) {
    }

    public static BitmapPool getBitmapPool() {
        return POOL;
    }

    /** The engine's bitmap pool; the stand-in pools nothing. */
    public static final class BitmapPool {
        public void onNewPDFDocument() {
        }

        public void releaseResource() {
        }
    }
}
