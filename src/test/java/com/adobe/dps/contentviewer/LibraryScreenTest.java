/*
 * Drives the library screen under Robolectric with native graphics. Folio folders are written with
 * LibraryUpdateTest.folio into the content folder that AppHarness serves, and the app is launched
 * on a chosen network and signed in. The main looper then runs until background work has landed.
 * The first test checks cover order, preview bitmaps, the preview cache, the menu and About; the
 * second checks the metered-network prompt; the third measures CoverGridView directly to check
 * column counts. findCovers and findImage walk the view tree.
 */
package com.adobe.dps.contentviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adobe.dps.contentviewer.library.CoverAdapter;
import com.adobe.dps.contentviewer.library.CoverGridView;
import com.adobe.dps.contentviewer.library.CoverView;
import com.adobe.dps.contentviewer.model.Folio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The native library screen as the launcher opens it: covers with previews in the code's order, menu, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreenTest {

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void coversShowTitlesAndPreviewsInTheLibrarysOrder() throws Exception {
        // No folders are copied; the folios are written into the returned content folder below.
        File content = AppHarness.startServer();
        // Undated first, then newest first; equal dates by title ignoring case, then by number.
        String[][] folios = {{"a2", "Alpha\nnumber=Issue 2\ndate=2015-01-01"}, {"a1", "alpha\nnumber=Issue 1\ndate=2015-01-01"},
                {"beta", "Beta\ndate=2015-03-01"}, {"zeta", "Zeta"}};
        for (String[] folio : folios) {
            // The listing becomes "title=" plus the pair's text, e.g. title=Alpha, number=Issue 2,
            // date=2015-01-01, and every file is dated 100 seconds in the past.
            File dir = LibraryUpdateTest.folio(content, folio[0], "title=" + folio[1] + "\n", -100);
            // Every folio gets the same image as its portrait preview, so each cover must end up
            // showing a decoded bitmap.
            Files.copy(new File("stubs/content/sample-folio/cover/page1.png").toPath(), new File(dir, "preview-portrait.png").toPath());
        }
        // Wi-Fi is set before launch so the first update is not held by the metered-network
        // prompt.
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        LibraryActivity activity = AppHarness.launch().get();
        activity.signIn("reader@example.com", "reader");
        AppHarness.settle(3000);

        List<CoverView> covers = new ArrayList<CoverView>();
        findCovers(activity.getWindow().getDecorView(), covers);
        // Traced through the rule above: Zeta has no date, so it comes first. Beta (March) is
        // newer than both Alphas (January). The Alphas share a date and match ignoring case, so
        // Issue 1 precedes Issue 2. A number shows on its own line after the title.
        String[] expected = {"Zeta", "Beta", "alpha\nIssue 1", "Alpha\nIssue 2"};
        assertEquals(expected.length, covers.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(AppHarness.visibleText(covers.get(i)).startsWith(expected[i]));
            // A failed cast or a null bitmap here means the preview never reached the cover's
            // ImageView.
            assertNotNull(((BitmapDrawable) findImage(covers.get(i)).getDrawable()).getBitmap());
        }
        // The previews in view are kept on disk too.
        assertEquals(4, RuntimeEnvironment.getApplication().getDir("FolioPreviewProviderCache", 0).list().length);

        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items add nothing, so the expected string holds only the visible items in
            // menu order.
            titles.append(menu.getItem(i).isVisible() ? menu.getItem(i).getTitle() + "|" : "");
        }
        assertEquals("Sign Out|Subscribe|Settings|Privacy Policy|About|", titles.toString());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        String about = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The About message must contain the compact viewer version as "(v...)". The message is
        // also the failure text, so a failure shows it.
        assertTrue(about, about.contains("(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")"));
    }

    @Test
    public void aFirstUpdateOnAMeteredNetworkWaitsForTheUserOrWiFi() throws Exception {
        File content = AppHarness.startServer();
        LibraryUpdateTest.folio(content, "spring", "title=Spring\n", -100);
        // A connected mobile network is metered, so the first update must wait for the user.
        AppHarness.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        LibraryActivity activity = AppHarness.launch().get();
        activity.signIn("reader@example.com", "reader");
        AppHarness.settle(2000);

        AlertDialog metered = null;
        // Keeps the last still-showing AlertDialog whose title is the metered_wifi string.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && activity.getString(R.string.metered_wifi).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                metered = (AlertDialog) dialog;
            }
        }
        assertNotNull(metered);
        assertTrue(activity._libraryModel.getFolios().isEmpty());
        // After declining, the library stays empty, so only the later Wi-Fi broadcast can start
        // the update.
        metered.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.settle(500);
        assertTrue(activity._libraryModel.getFolios().isEmpty());

        // setNetwork broadcasts CONNECTIVITY_ACTION, and the app's reaction to it fetches the
        // single folio.
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        AppHarness.settle(1500);
        assertEquals(1, activity._libraryModel.getFolios().size());
    }

    @Test
    public void theColumnCountFollowsWidthAndOrientation() throws Exception {
        // No server or sign-in is needed: the grid is given six local folios and is only measured.
        LibraryActivity activity = AppHarness.launch().get();
        NativeLibraryFragment fragment = (NativeLibraryFragment) activity.getFragmentManager().findFragmentByTag("libraryFragmentTag");
        CoverGridView grid = (CoverGridView) activity.findViewById(R.id.coverGridView);
        List<Folio> folios = new ArrayList<Folio>();
        for (int i = 0; i < 6; i++) {
            folios.add(new Folio("f" + i));
        }
        // Built on the fragment's own view model and preview provider, as the screen's adapter
        // would be.
        CoverAdapter adapter = new CoverAdapter(activity, fragment._libraryViewModel, fragment._previewProvider, folios);
        grid.setAdapter(adapter);
        // Converts 160 dpi units to pixels; for example, at xdpi 320 a width of 300 units is
        // measured as 600 px.
        float dpi = activity.getResources().getDisplayMetrics().xdpi / 160f;

        // Width (in 160 dpi units) -> columns: portrait, then landscape.
        int[][] portrait = {{299, 1}, {300, 2}, {511, 2}, {512, 3}, {1023, 3}, {1024, 4}};
        // Each pair sits on one side of a threshold; e.g. in landscape 399 units gives 2 columns
        // and 400 gives 3.
        int[][] landscape = {{399, 2}, {400, 3}, {499, 3}, {500, 4}, {699, 4}, {700, 5}, {1023, 5}, {1024, 6}};
        for (int[][] rules : new int[][][] {portrait, landscape}) {
            if (rules == landscape) {
                // Qualifiers switch once, after all portrait cases, so the landscape widths are
                // measured in landscape configuration.
                RuntimeEnvironment.setQualifiers("+land");
            }
            for (int[] rule : rules) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(Math.round(rule[0] * dpi), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                // The adapter's first item is one row's list, and its size is the column count the
                // grid chose while measuring.
                assertEquals("width " + rule[0], rule[1], ((List<?>) adapter.getItem(0)).size());
            }
        }
    }

    /**
     * Adds shown CoverViews in depth-first order without searching inside them. Any other
     * ViewGroup is searched, and so is a hidden CoverView if it is a ViewGroup.
     */
    static void findCovers(View view, List<CoverView> out) {
        if (view instanceof CoverView && view.isShown()) {
            out.add((CoverView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findCovers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first ImageView found depth first, counting the view itself, or null when there
     * is none.
     */
    static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
