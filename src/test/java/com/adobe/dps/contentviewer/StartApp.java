package com.adobe.dps.contentviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.server.StandInServer;

/**
 * Starts the app as its launcher does, under Robolectric: the stand-in server of stubs/ on localhost:8089 (content
 * folder from -Dcontent, accounts from -Daccounts), then LibraryActivity through MainApplication.onCreate. With
 * -Dsignin=id:password it signs in through the activity's own sign-in (LibraryActivity.signIn). Runs the main looper
 * until the screen settles, prints the window's visible text and writes target/start.png.
 * Run with: mvn -B test -Dtest=StartApp [-Dcontent=DIR] [-Dsignin=id:password]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(AppHarness.PORT, new File(System.getProperty("content", "stubs/content")),
                new File(System.getProperty("accounts", "stubs/server/accounts.txt")));
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        // The host's network: Wi-Fi, not metered.
        AppHarness.setNetwork(android.net.ConnectivityManager.TYPE_WIFI, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LibraryActivity.class.getName());
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, launcher).setup();
        String signin = System.getProperty("signin", "");
        if (!signin.isEmpty()) {
            AppHarness.settle(1000);
            int colon = signin.indexOf(':');
            controller.get().signIn(signin.substring(0, colon), signin.substring(colon + 1));
        }
        AppHarness.settle(Long.getLong("settleMillis", 3000));

        View root = controller.get().getWindow().getDecorView();
        System.out.println("=== visible text ===\n" + AppHarness.visibleText(root) + "====================");

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
