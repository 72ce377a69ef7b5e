/*
 * Drives the HTML library and an article's reading API without a JavaScript engine, by acting as
 * the page on the native bridge. A replacement WebView shadow records every javascript: URL the
 * app loads, and await polls that record for an expected reply. The first test serves the sample
 * folio, edits it so a trusted HTML article comes first, and ships the example page as the library
 * asset. It then runs update, sign-in, download and view transactions and queries the article
 * position from the opened folio. The second test feeds one mediator malformed and misrouted
 * actions and checks that only a complete one gets an answer.
 */
package com.adobe.dps.contentviewer.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.HtmlLibraryFragment;
import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.folioview.FolioActivity;
import com.adobe.dps.contentviewer.library.HtmlLibraryView;
import com.adobe.dps.contentviewer.webview.DpsAbstractWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The HTML library with the example page: the JavaScript engine does not run here, so the test sends what the page
 * sends through _adobedps_native_bridge and reads what the app sends back (the javascript: URLs it loads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlLibraryTest.RecordingWebView.class)
public class HtmlLibraryTest {

    /** Records every script the app sends to a page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static because Robolectric makes the shadows, one per WebView, and the test
         * reads them all from one place. CopyOnWriteArrayList lets await iterate while the app
         * adds scripts, and tearDown clears it so tests don't see each other's scripts.
         */
        static final List<String> SCRIPTS = new CopyOnWriteArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Only scripts are recorded; super still runs for every URL, so getLastLoadedUrl keeps
            // working for the library page check.
            if (url.startsWith("javascript:")) {
                SCRIPTS.add(url);
            }
            super.loadUrl(url);
        }
    }

    /**
     * The mediator the helpers act through; each test sets it before its first out call.
     */
    private JsApiMediator _page;

    @After
    public void tearDown() {
        // The server is stopped even when the test never started it, and the static script record
        // is emptied.
        AppHarness.stopServer();
        RecordingWebView.SCRIPTS.clear();
    }

    @Test
    public void examplePageDownloadsViewsAndReadsAFolio() throws Exception {
        // startServer returns the directory it serves, and the lines below edit the folio inside
        // it before the app fetches it.
        File content = AppHarness.startServer("stubs/content/sample-folio");
        // A trusted HTML article first, so the folio opens on it.
        File folioXml = new File(content, "sample-folio/Folio.xml");
        // String.replace leaves the text unchanged when the exact text, including newline and
        // indent, is absent, so the manifest's layout must match this for story to become the
        // first article.
        write(folioXml, read(folioXml).replace("<article id=\"cover\"/>\n    <article id=\"story\"/>",
                "<article id=\"story\"/>\n    <article id=\"cover\"/>"));
        File storyXml = new File(content, "sample-folio/story/Folio.xml");
        // Marks story trusted, which the reading-API part at the end relies on.
        write(storyXml, read(storyXml).replace("<article id=\"story\"", "<article id=\"story\" trusted=\"true\""));
        shipLibraryPage();
        mountStorage();

        LibraryActivity activity = AppHarness.launch().get();
        assertTrue(activity.getFragmentManager().findFragmentByTag("libraryFragmentTag") instanceof HtmlLibraryFragment);
        WebView library = find(activity.getWindow().getDecorView(), HtmlLibraryView.class);
        assertEquals("file:///android_asset/library/index.html", shadowOf(library).getLastLoadedUrl());
        // The object the app registered under the bridge name is the mediator, and its out method
        // is what the page would call.
        _page = (JsApiMediator) shadowOf(library).getJavascriptInterface("_adobedps_native_bridge");

        // The page announces its bridge location, then its API version and id; the app answers
        // with an _initialize script that names that location and an empty folio map.
        _page.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"exampleLibrary.bridge\"}}");
        _page.out("{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"Example\"}}");
        String init = await("'_initialize'");
        assertTrue(init, init.contains("exampleLibrary.bridge") && init.contains("\"folioMap\":[]"));

        // The page's first library update (signed out: no folios), its sign-in button, then the update after a sign-in.
        start("Example-1", "LibraryUpdateTransaction", null, "");
        // A transaction is finished when the app sends a remove for its id; each step waits for
        // that before the next begins.
        await("\"remove\":\"Example-1\"");
        start("Example-2", "UserSigninTransaction", null, ",\"username\":\"reader@example.com\",\"password\":\"reader\"");
        await("\"remove\":\"Example-2\"");
        start("Example-3", "LibraryUpdateTransaction", null, "");
        // Only after sign-in does a library update put sample-folio into the folio map.
        assertTrue(await("libraryService.folioMap\"").contains("\"id\":\"sample-folio\""));

        start("Example-4", "DownloadTransaction", "sample-folio", "");
        await("\"remove\":\"Example-4\"");
        // A download is expected to report state 200 with progress, then state 400 with no error.
        String download = updatesOf("Example-4");
        assertTrue(download, download.contains("\"state\":200") && download.contains("\"progress\""));
        assertTrue(download, download.contains("\"state\":400") && !download.contains("\"error\""));

        // A reloaded page gets the folio map with the installed folio.
        RecordingWebView.SCRIPTS.clear();
        _page.out("{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"Example\"}}");
        String reload = await("'_initialize'");
        assertTrue(reload, reload.contains("\"id\":\"sample-folio\""));

        start("Example-5", "ViewTransaction", "sample-folio", "");
        Intent view = null;
        // The view transaction starts FolioActivity asynchronously, so this polls up to 50 times
        // with 100 ms of settling each.
        for (int i = 0; i < 50 && view == null; i++) {
            AppHarness.settle(100);
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals(FolioActivity.class.getName(), view.getComponent().getClassName());

        // The trusted article's reading API answers the article position.
        FolioActivity folio = Robolectric.buildActivity(FolioActivity.class, view).setup().get();
        JsApiMediator article = null;
        // The article's web view and its bridge appear only after the folio lays out, so this
        // polls for up to about five seconds.
        for (int i = 0; i < 50 && article == null; i++) {
            AppHarness.settle(100);
            DpsAbstractWebView web = find(folio.getWindow().getDecorView(), DpsAbstractWebView.class);
            article = web == null ? null : (JsApiMediator) shadowOf(web).getJavascriptInterface("_adobedps_native_bridge");
        }
        assertNotNull(article);
        article.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"reader\"}}");
        article.out("{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"2.0\",\"id\":\"Article\"}}");
        // The callbackId is echoed in the answer, which is how await finds it.
        article.out("{\"event\":{\"type\":\"ReadingAPIActions\",\"actions\":[{\"action\":\"call\","
                + "\"path\":\"folioDataService\",\"data\":{\"method\":\"getArticlePosition\",\"callbackId\":7}}]}}");
        String position = await("\"callbackId\":7");
        // Index 0, because story was moved to the front of the folio above.
        assertTrue(position, position.contains("\"currentIndexInFolio\":0") && position.contains("\"status\":1"));
    }

    /** An action lacking action, path or data is refused; actions go to the service their path names, by event type. */
    @Test
    public void mediatorValidatesAndRoutesActions() throws Exception {
        // A bare WebView and mediator, with no activity, are enough here.
        _page = new LibraryApiMediator(new WebView(RuntimeEnvironment.getApplication()));
        _page.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"page\"}}");
        _page.out("{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"P\"}}");
        await("'_initialize'");
        // Clearing after _initialize means any script recorded from here on is a reply to the
        // actions below.
        RecordingWebView.SCRIPTS.clear();

        // Were any of these processed, the transaction manager would answer with a remove of the unknown type's id.
        String add = "\"action\":\"add\",";
        String path = "\"path\":\"transactionManager._allTransactions\",";
        String data = "\"data\":{\"type\":\"NoSuchTransaction\",\"id\":\"P-1\"}";
        // In turn these lack action, lack path, lack data, come under ReadingAPIActions on a
        // library mediator, or name a service that does not exist.
        actions("LibraryAPIActions", "{" + path + data + "}");
        actions("LibraryAPIActions", "{" + add + data + "}");
        // The substring drops path's trailing comma so the JSON stays well formed once data is
        // left out.
        actions("LibraryAPIActions", "{" + add + path.substring(0, path.length() - 1) + "}");
        actions("ReadingAPIActions", "{" + add + path + data + "}");
        actions("LibraryAPIActions", "{" + add + "\"path\":\"noSuchService._allTransactions\"," + data + "}");
        AppHarness.settle(200);
        // After 200 ms of settling no script at all may have been sent back.
        assertEquals(0, RecordingWebView.SCRIPTS.size());

        // The same action with all three parts is processed, and the unknown type is answered with
        // a remove of its id.
        actions("LibraryAPIActions", "{" + add + path + data + "}");
        assertTrue(await("\"remove\":\"P-1\"").contains("\"path\":\"transactionManager._allTransactions\""));

        // The page gets its data back as sent, though loadUrl percent-decodes a javascript: URL.
        actions("LibraryAPIActions", "{" + add + path + data.replace("P-1", "P-%41") + "}");
        // The recorded URL has not been decoded yet, so decoding it once must give the id as sent:
        // P-%41 stays P-%41 and does not turn into P-A.
        assertTrue(Uri.decode(await("\"remove\":\"P-%")).contains("\"remove\":\"P-%41\""));
    }

    private void actions(String type, String action) {
        // Wraps a single action in an event of the given type, as the page sends it.
        _page.out("{\"event\":{\"type\":\"" + type + "\",\"actions\":[" + action + "]}}");
    }

    /** What the page sends to add a transaction and call its start method. */
    private void start(String id, String type, String folio, String more) {
        // Two actions go in one event: an add of the transaction with its type, id and optional
        // folio, then a call of start on that id's entry. The extra text is appended raw, so it
        // must be empty or begin with a comma.
        String path = "transactionManager._allTransactions";
        _page.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":["
                + "{\"action\":\"add\",\"path\":\"" + path + "\",\"data\":{\"type\":\"" + type + "\",\"id\":\"" + id + "\""
                + (folio == null ? "" : ",\"folio\":\"" + folio + "\"") + more + "}},"
                + "{\"action\":\"call\",\"path\":\"" + path + "['" + id + "']\",\"data\":{\"method\":\"start\"}}]}}");
    }

    /** Ships the example page as assets/library/index.html, in an asset path added for this test only. */
    private static void shipLibraryPage() throws Exception {
        // A temporary zip with the single entry assets/library/index.html stands in as an APK,
        // which the app's assets pick up through addAssetPath.
        File apk = File.createTempFile("library", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/library/index.html"));
            zip.write(Files.readAllBytes(new File("examples/library/index.html").toPath()));
            zip.closeEntry();
        }
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getAbsolutePath());
    }

    /** A device's shared storage, mounted with room to spare (Robolectric starts with none). */
    static void mountStorage() {
        // External storage is marked mounted, with 100000 blocks total, free and available.
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects, newline-joined and in arrival order, every script that addresses this
     * transaction's entry.
     */
    private static String updatesOf(String id) {
        StringBuilder out = new StringBuilder();
        for (String script : RecordingWebView.SCRIPTS) {
            if (script.contains("_allTransactions['" + id + "']")) {
                out.append(script).append('\n');
            }
        }
        return out.toString();
    }

    /** Waits for a script holding the text and answers it. */
    private static String await(String text) throws InterruptedException {
        // Polls up to 200 times with 50 ms of settling, and returns the first recorded script that
        // contains the text.
        for (int i = 0; i < 200; i++) {
            for (String script : RecordingWebView.SCRIPTS) {
                if (script.contains(text)) {
                    return script;
                }
            }
            AppHarness.settle(50);
        }
        // The failure lists every recorded script, to show what did arrive.
        throw new AssertionError("No script with " + text + " in " + RecordingWebView.SCRIPTS);
    }
}
