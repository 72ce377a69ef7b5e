package com.adobe.dps.contentviewer.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.content.AssetView;
import com.adobe.dps.contentviewer.content.HtmlAssetView;
import com.adobe.dps.contentviewer.content.delegates.IContentLifecycle;
import com.adobe.dps.contentviewer.foliomodel.Dimension;
import com.adobe.dps.contentviewer.foliomodel.PdfAsset;
import com.adobe.dps.contentviewer.foliomodel.Tile;
import com.adobe.dps.contentviewer.folioview.toc.TocListItemView;
import com.adobe.dps.contentviewer.folioview.toc.TocListView;
import com.adobe.dps.contentviewer.library.CoverView;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading a folio of three articles (two raster pages, an HTML page with a navto: link,
 * a PDF page) from the app's start: first page, swipe, HUD, table of contents, back, link, Up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioReadingTest {

    static final String FOLIO = "src/test/resources/folios/reader-folio";

    /** The native graphics library is loaded on this thread before the app's workers use it. */
    static void nativeGraphics() {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocateDirect(4));
    }

    /** Opens the folio folder as FolioActivity's folio_dir extra does. */
    static ActivityController<FolioActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class)
                .putExtra("folio_dir", new File(FOLIO).getAbsolutePath());
        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
        AppHarness.settle(1500);
        return controller;
    }

    @Test
    public void readsAFolio() throws Exception {
        nativeGraphics();
        AppHarness.launch();
        ActivityController<FolioActivity> controller = open();
        FolioActivity activity = controller.get();
        Folio folio = activity._viewModel.getCurrentFolio();
        View root = activity.getWindow().getDecorView();

        // The first page of the first article is rendered.
        assertEquals(0, folio.getScrollPosition().getFocusIndex());
        assertEquals(IContentLifecycle.ReadyState.FULL, page(root, "photo/page1.png").getLifecycleDelegate().getReadyState());

        // The HUD shows on a tap with the folio's title and number, and hides on the next.
        tap(activity);
        assertTrue(activity.getActionBar().isShowing());
        assertEquals("Reader Test", activity.getActionBar().getTitle());
        assertEquals("No. 1", activity.getActionBar().getSubtitle());
        tap(activity);
        assertFalse(activity.getActionBar().isShowing());

        // Swipes: the second page of the raster article, then the HTML article.
        swipeLeft(activity);
        assertEquals(1, folio.getArticles().get(0).getScrollPosition().getFocusIndex());
        swipeLeft(activity);
        assertEquals(1, folio.getScrollPosition().getFocusIndex());

        // The menu key opens the table of contents listing the three titles; a tap on the third
        // jumps to the PDF article, whose page the PDF engine renders.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(root);
        TocListView toc = find(root, TocListView.class).get(0);
        String titles = AppHarness.visibleText(toc);
        assertTrue(titles, titles.contains("Photo Pages") && titles.contains("HTML Story") && titles.contains("PDF Page"));
        // The PDF article's thumbnail, replaced on a new sync, is given back to the pool, whose memory the app then frees.
        TocListItemView item = (TocListItemView) toc.getChildAt(2);
        ImageView thumbnail = item.findViewById(R.id.tocThumbnail);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        item.setArticle(item.getArticle());
        activity._bitmapFactory.releaseResources(false);
        assertTrue(shown.isRecycled());
        assertFalse(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().isRecycled());
        toc.performItemClick(toc.getChildAt(2), 2, toc.getItemIdAtPosition(2));
        AppHarness.settle(1500);
        assertEquals(2, folio.getScrollPosition().getFocusIndex());
        assertEquals(IContentLifecycle.ReadyState.FULL, page(root, "document/page.pdf").getLifecycleDelegate().getReadyState());
        // A PDF page whose tile has no browse thumbnail gets its view as well.
        PdfAsset pdf = new PdfAsset(Uri.fromFile(new File(FOLIO, "document/page.pdf")), new Dimension(768, 1024));
        assertNotNull(activity._contentFactory.contentForTile(folio.getArticles().get(2), new Tile(pdf, null), activity));

        // Back returns to the HTML article, where the jump started.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.folio_menu_back));
        AppHarness.settle(300);
        assertEquals(1, folio.getScrollPosition().getFocusIndex());

        // The HTML article's navto: link, taken through its web view client, moves to its target.
        WebView web = find(root, HtmlAssetView.class).get(0);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "navto://document"));
        AppHarness.settle(300);
        assertEquals(2, folio.getScrollPosition().getFocusIndex());

        // Up returns to the library.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !LibraryActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("library not started", next);
        assertTrue(activity.isFinishing());
    }

    /** From the start, a folio downloaded through the library opens on its first page and, reopened, where it was left. */
    @Test
    public void downloadedFolioOpensAndReopeningKeepsThePosition() throws Exception {
        nativeGraphics();
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        AppHarness.startServer(FOLIO);
        try {
            ActivityController<LibraryActivity> libraryController = AppHarness.launch();
            LibraryActivity library = libraryController.get();
            library.signIn("reader@example.com", "reader");
            Folio folio = null;
            for (int i = 0; i < 100 && (folio == null || cover(library, folio) == null); i++) {
                AppHarness.settle(100);
                folio = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getFolios().get("reader-folio");
            }
            assertNotNull("folio listed", folio);

            // A tap on the cover downloads the folio; a tap on the installed folio's cover opens it.
            cover(library, folio).performClick();
            for (int i = 0; i < 300 && !(folio.isViewable() && folio.getCurrentStateChangingOperation() == null); i++) {
                AppHarness.settle(100);
            }
            assertTrue("downloaded", folio.isViewable());
            ActivityController<FolioActivity> controller = openFromCover(libraryController, folio);
            View root = controller.get().getWindow().getDecorView();
            assertFalse(controller.get().isFinishing());
            assertEquals(IContentLifecycle.ReadyState.FULL, page(root, "photo/page1.png").getLifecycleDelegate().getReadyState());
            // The finished background parse has left the folio's operations (the library page lists them by id).
            assertTrue(folio.getCurrentOperations().keySet().toString(), folio.getCurrentOperations().isEmpty());

            // Paged to the second article, closed with Up and reopened from the library, it opens there.
            swipeLeft(controller.get());
            swipeLeft(controller.get());
            assertEquals(1, folio.getScrollPosition().getFocusIndex());
            controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            controller.pause().stop().destroy();
            libraryController.restart().resume();
            AppHarness.settle(300);

            controller = openFromCover(libraryController, folio);
            assertFalse(controller.get().isFinishing());
            assertEquals(1, controller.get()._viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
            assertEquals(IContentLifecycle.LifecycleState.IN_VIEW, find(controller.get().getWindow().getDecorView(),
                    HtmlAssetView.class).get(0).getLifecycleDelegate().getLifecycleState());
            controller.pause().stop().destroy();
        } finally {
            AppHarness.stopServer();
        }
    }

    /** Taps the folio's cover and starts the FolioActivity it asks for. */
    private static ActivityController<FolioActivity> openFromCover(ActivityController<LibraryActivity> library, Folio folio) throws Exception {
        cover(library.get(), folio).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !FolioActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("folio opened", next);
        library.pause().stop();
        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class, next).setup();
        AppHarness.settle(1500);
        return controller;
    }

    private static CoverView cover(LibraryActivity library, Folio folio) {
        for (CoverView cover : find(library.getWindow().getDecorView(), CoverView.class)) {
            if (cover.getFolio() == folio && cover.isShown()) {
                return cover;
            }
        }
        return null;
    }

    /** Draws the window frame by frame for a second, as the display does, so animations run their course. */
    private static void frames(View root) throws Exception {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
        AppHarness.settle(100);
    }

    private static AssetView page(View root, String path) {
        for (AssetView view : find(root, AssetView.class)) {
            if (view.getAsset().uri.getPath().endsWith(path)) {
                return view;
            }
        }
        throw new AssertionError("no view of " + path);
    }

    private static void tap(FolioActivity activity) throws Exception {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        // The tap is confirmed once the double-tap time has passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        AppHarness.settle(200);
    }

    private static void swipeLeft(FolioActivity activity) throws Exception {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 280 - i * 25, 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 30, 200, 0));
        AppHarness.settle(1000);
    }

    static <T> List<T> find(View view, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        if (kind.isInstance(view)) {
            found.add(kind.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), kind));
            }
        }
        return found;
    }
}

