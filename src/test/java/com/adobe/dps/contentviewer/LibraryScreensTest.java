/*
 * Exercises three screens beyond the library grid, with a server started before and stopped after
 * each test. The tracking test registers a browser so the privacy-policy link resolves, checks the
 * events logged per click, and turns tracking off through the settings list. The storage test
 * copies the sample folio to external storage and follows the picks into FolioActivity. The
 * web-dialog test sends a bridge message and checks WebViewActivity's back handling.
 */
package com.adobe.dps.contentviewer;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.adobe.dps.contentviewer.analytics.UsageTrackingTest;
import com.adobe.dps.contentviewer.content.overlays.ButtonOverlayView;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.jsapi.LibraryApiMediator;
import com.adobe.dps.contentviewer.library.settings.SettingsActivity;
import com.adobe.dps.contentviewer.placeholder.SdcardBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's further screens: settings with the privacy policy, the folio-from-storage browser, the web dialog. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    /**
     * Base URL of the local server; the expected privacy, help and next pages are built from it.
     */
    private static final String SERVER = "http://localhost:" + AppHarness.PORT + "/";

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    private static Intent nextStarted() {
        // Each call removes and returns the oldest intent started since the previous call, so
        // started activities are taken in the order they were sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks the list row showing the given text. */
    private static void pick(ListView list, String text) {
        // Matches on the item's string form and clicks the first match with a null view; no match
        // fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void settingsScreenTurnsTrackingOffAndTheLibrarySendsNoMore() throws Exception {
        // The tracking prompt is answered positively, so tracking starts switched on.
        LibraryActivity library = UsageTrackingTest.startAndAnswerPrompt(DialogInterface.BUTTON_POSITIVE);
        ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(library.getPackageManager());
        // Gives the privacy-policy link an activity to resolve to: a browser accepting ACTION_VIEW
        // of http with text/html.
        packages.addActivityIfNotPresent(browserApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("text/html");
        packages.addIntentFilterForActivity(browserApp, filter);

        shadowOf(library).clickMenuItem(R.id.action_privacy_policy);
        // While tracking is on, one click logs exactly one URL Click event.
        assertEquals(SERVER + "privacy.html", nextStarted().getDataString());
        assertEquals(Arrays.asList("URL Click"), UsageTrackingTest.events());
        // Clearing the log lets the later events check start from empty.
        ShadowLog.clear();

        shadowOf(library).clickMenuItem(R.id.action_preferences);
        // The settings intent is taken from the started queue and built as a real activity, so the
        // screen is the one the app defines.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        CheckBoxPreference tracking = (CheckBoxPreference) screen.findPreference(settings.getString(R.string.enable_usage_tracker_key));
        assertTrue(tracking.isChecked());
        // pick compares item strings, so the preference's own toString finds its row; clicking the
        // row switches the checkbox off.
        pick(settings.getListView(), tracking.toString());
        assertFalse(tracking.isChecked());

        shadowOf(library).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(SERVER + "privacy.html", nextStarted().getDataString());
        // With tracking off, the same click still opens the page but logs nothing.
        assertEquals(Collections.emptyList(), UsageTrackingTest.events());
    }

    @Test
    public void folioPickedInTheStorageBrowserOpensInTheReader() throws Exception {
        // The library is launched first so the app is set up before the browser activity starts on
        // its own.
        AppHarness.launch();
        File magazines = new File(Environment.getExternalStorageDirectory(), "magazines");
        AppHarness.copy(new File("stubs/content/sample-folio").toPath(), new File(magazines, "sample-folio").toPath());

        SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class).setup().get();
        // The folder row is picked first, then the folio inside it, which starts FolioActivity.
        pick(browser.getListView(), "magazines/");
        pick(browser.getListView(), "sample-folio (folio)");

        Intent open = nextStarted();
        assertEquals(FolioActivity.class.getName(), open.getComponent().getClassName());
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, open).setup().get();
        AppHarness.settle(1500);
        // After 1.5 s of looper turns the reader must still be open and showing a button overlay
        // from the folio.
        assertFalse(reader.isFinishing());
        assertNotNull(UsageTrackingTest.find(reader.getWindow().getDecorView(), ButtonOverlayView.class));
    }

    @Test
    public void dialogServiceOpenShowsThePageInTheWebDialog() throws Exception {
        LibraryActivity library = AppHarness.launch().get();
        // The HTML library page calls dialogService.open through the bridge.
        new LibraryApiMediator(new WebView(library)).out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":"
                + "\"call\",\"path\":\"dialogService\",\"data\":{\"method\":\"open\",\"url\":\"" + SERVER + "help.html\"}}]}}");

        // The bridge call starts WebViewActivity, which is built from that intent to inspect its
        // WebView.
        WebViewActivity dialog = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        // The WebView is the content frame's first child.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SERVER + "help.html", page.getUrl());
        // Both pages are pushed to the shadow history, which gives the first back press a page to
        // return to.
        shadowOf(page).pushEntryToHistory(SERVER + "help.html");
        page.loadUrl(SERVER + "next.html");
        shadowOf(page).pushEntryToHistory(SERVER + "next.html");

        // Back goes back in the page's history, then closes the dialog.
        dialog.onBackPressed();
        assertEquals(SERVER + "help.html", page.getUrl());
        assertFalse(dialog.isFinishing());
        // With no earlier entry left, back finishes the activity.
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
    }
}
