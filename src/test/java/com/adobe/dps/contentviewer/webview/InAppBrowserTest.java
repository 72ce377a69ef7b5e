/*
 * Exercises the in-app browser activity. It is opened either from the intent that a folio's button
 * overlay starts, or directly with a "url" extra. Page loads are simulated by calling the
 * WebView's registered chrome client with progress values and by pushing entries into the shadow
 * WebView's history. The tests then check the URL and the action bar buttons' state after each
 * step.
 */
package com.adobe.dps.contentviewer.webview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.InAppBrowserActivity;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.analytics.UsageTrackingTest;
import com.adobe.dps.contentviewer.content.overlays.ButtonOverlayView;
import com.adobe.dps.contentviewer.folioview.FolioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser opened by an article's open-in-app link, and its action bar buttons. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    /**
     * Both pages are served on the harness server's port.
     */
    private static final String PAGE = "http://localhost:" + AppHarness.PORT + "/help.html";
    private static final String NEXT = "http://localhost:" + AppHarness.PORT + "/next.html";

    private InAppBrowserActivity _browser;
    private WebView _webView;

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    private void open(Intent intent) {
        // setup() takes the activity through its start-up lifecycle before the WebView is looked
        // up.
        _browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        _webView = (WebView) _browser.findViewById(R.id.web_view);
    }

    private ImageButton button(int id) {
        // The browser's buttons live in the action bar's custom view, not in the activity's
        // content view.
        return (ImageButton) _browser.getActionBar().getCustomView().findViewById(id);
    }

    /** The page engine reports its load progress. */
    private void progress(int percent) {
        // This calls the activity's own chrome client, so its progress handling runs as it would
        // if the WebView reported a load.
        shadowOf(_webView).getWebChromeClient().onProgressChanged(_webView, percent);
    }

    /** The page engine has loaded the page into the history. */
    private void loaded(String url) {
        // The history entry is pushed before progress reaches 100, so the button state computed at
        // the end of the load already sees the new entry.
        shadowOf(_webView).pushEntryToHistory(url);
        progress(100);
    }

    @Test
    public void openInAppLinkOpensTheBrowserWhereBackAndForwardWork() throws Exception {
        AppHarness.startServer();
        AppHarness.launch();
        File folio = new File(Files.createTempDirectory("folios").toFile(), "sample-folio");
        AppHarness.copy(new File("stubs/content/sample-folio").toPath(), folio.toPath());
        Path cover = new File(folio, "cover/Folio.xml").toPath();
        // The cover's navigation link is rewritten to open PAGE in the app. If the searched text
        // is absent, the file stays unchanged and the started-activity check below fails.
        Files.write(cover, new String(Files.readAllBytes(cover), StandardCharsets.UTF_8)
                .replace("uri=\"navto://story\"", "uri=\"" + PAGE + "\" openInApp=\"true\"").getBytes(StandardCharsets.UTF_8));
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class).putExtra("folio_dir", folio.getAbsolutePath()))
                .setup().get();
        // Gives the reader time to lay out the folio and its overlays before the button is looked
        // up.
        AppHarness.settle(1500);

        UsageTrackingTest.find(reader.getWindow().getDecorView(), ButtonOverlayView.class).performClick();
        AppHarness.settle(500);
        // Robolectric records started intents on the application instead of launching them, so the
        // browser is opened by hand from the captured intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
        open(started);
        assertEquals(PAGE, _webView.getUrl());
        loaded(PAGE);
        // After the first load there is a single history entry, so back stays disabled.
        assertFalse(button(R.id.back_button).isEnabled());

        // A link followed in the page loads in the browser itself.
        assertTrue(shadowOf(_webView).getWebViewClient().shouldOverrideUrlLoading(_webView, NEXT));
        assertEquals(NEXT, _webView.getUrl());
        loaded(NEXT);
        // With two entries in the history, back becomes enabled, and forward stays disabled
        // because nothing lies ahead.
        assertTrue(button(R.id.back_button).isEnabled());
        assertFalse(button(R.id.forward_button).isEnabled());

        // Going back returns to PAGE and flips the states: back is disabled and forward is
        // enabled.
        button(R.id.back_button).performClick();
        assertEquals(PAGE, _webView.getUrl());
        assertFalse(button(R.id.back_button).isEnabled());
        assertTrue(button(R.id.forward_button).isEnabled());

        button(R.id.forward_button).performClick();
        assertEquals(NEXT, _webView.getUrl());
    }

    @Test
    public void buttonsFollowTheLoadAndOpenExternally() throws Exception {
        // Opened directly with the url extra; no server runs and no load is pushed into history.
        open(new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class).putExtra("url", PAGE));
        View progressBar = _browser.findViewById(R.id.progress_bar);
        // Partway through a load, the progress bar shows and the shared cancel/refresh button is
        // described as cancel.
        progress(30);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(_browser.getString(R.string.cancel_button), button(R.id.cancel_refresh_button).getContentDescription());
        assertFalse(button(R.id.back_button).isEnabled());
        assertFalse(button(R.id.forward_button).isEnabled());

        // When the load completes, the bar is gone and the same button is described as reload.
        progress(100);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(_browser.getString(R.string.reload_button), button(R.id.cancel_refresh_button).getContentDescription());

        // Open externally hands the current page to a browser app.
        ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a made-up activity with an ACTION_VIEW filter for http and text/html, so the
        // package manager can resolve the view intent the external button sends.
        packages.addActivityIfNotPresent(browserApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("text/html");
        packages.addIntentFilterForActivity(browserApp, filter);
        // The external button must start ACTION_VIEW with the page being shown as its data.
        button(R.id.external_button).performClick();
        Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(PAGE, external.getDataString());
    }
}
