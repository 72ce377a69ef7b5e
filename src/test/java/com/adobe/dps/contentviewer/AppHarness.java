package com.adobe.dps.contentviewer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.Signal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server on the port the shipped settings name, serving a copy of chosen folio folders, and
 * the app started from its launcher.
 */
public final class AppHarness {

    public static final int PORT = Integer.getInteger("standin.port", 8089);

    private AppHarness() {
    }

    /** Serves a fresh copy of the given folio folders (e.g. "stubs/content/sample-folio"); returns the content folder. */
    public static File startServer(String... folioFolders) throws IOException {
        File content = Files.createTempDirectory("content").toFile();
        for (String folder : folioFolders) {
            copy(new File(folder).toPath(), new File(content, new File(folder).getName()).toPath());
        }
        StandInServer.start(PORT, content, new File("stubs/server/accounts.txt"));
        return content;
    }

    public static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void stopServer() {
        StandInServer.stop();
    }

    /** Starts LibraryActivity as the launcher intent does and lets the screen settle. */
    public static ActivityController<LibraryActivity> launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LibraryActivity.class.getName());
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, launcher).setup();
        settle(1000);
        return controller;
    }

    /** Makes the given network (e.g. ConnectivityManager.TYPE_WIFI) the active one and tells the app, as the system does. */
    public static void setNetwork(int type, boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper for the given time while background work posts back to it. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the shown TextViews below the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** The state-changing operation the action registers with the folio (caught at once: it may end quickly). */
    public static Operation<?> started(final Folio folio, Runnable action) {
        final Operation<?>[] started = new Operation<?>[1];
        Signal.Handler<List<?>> handler = changes -> {
            if (started[0] == null) {
                started[0] = folio.getCurrentStateChangingOperation();
            }
        };
        ((Signal) folio.getChangedSignal()).add(handler);
        action.run();
        ((Signal) folio.getChangedSignal()).remove(handler);
        return started[0];
    }
}
