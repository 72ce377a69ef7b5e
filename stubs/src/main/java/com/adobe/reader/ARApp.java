/*
 * STAND-IN for the native PDF engine (com.adobe.reader.*), which is not available from Maven
 * Central. It holds only the members the viewer calls. It is a plain renderer: it "opens" a
 * document when its file exists and hands back a blank white page bitmap of the requested size.
 */
package com.adobe.reader;

import android.content.Context;

public final class ARApp {

    private static final BitmapPool POOL = new BitmapPool();
    private static Context _context;

    private ARApp() {
    }

    public static synchronized void init(Context context) {
        _context = context;
    }

    public static BitmapPool getBitmapPool() {
        return POOL;
    }

    /** The engine's bitmap pool; the stand-in pools nothing and only counts documents. */
    public static final class BitmapPool {
        private int _documents = 0;

        public synchronized void onNewPDFDocument() {
            _documents++;
        }

        public synchronized void releaseResource() {
            _documents = 0;
        }
    }
}
