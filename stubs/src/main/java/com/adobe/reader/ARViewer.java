/*
 * STAND-IN for the native PDF engine (com.adobe.reader.*), which is not available from Maven
 * Central. It holds only the members the viewer calls. It is a plain renderer: it "opens" a
 * document when its file exists and hands back a blank white page bitmap of the requested size.
 */
package com.adobe.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The engine's viewer: one worker thread that every page render runs on. */
public class ARViewer {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "pdf-engine-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ARViewer(Context context, Object client) {
    }

    public void postToWorkerThread(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public void trimCache(ARDocViewManager manager) {
    }
}
