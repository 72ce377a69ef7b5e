/*
 * Checks how the library model follows the server's content folder. Each folio is a folder with a
 * Folio.xml, an article and a listing.properties, dated by its files' modification times. An
 * update is forced by pausing and resuming the activity. The tests cover adding and removing
 * folios, a stopped server, an unchanged list, a restarted server that has forgotten the ticket,
 * and a listing the server cannot read. startSignedIn must run before update because it sets the
 * controller and model fields.
 */
package com.adobe.dps.contentviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.StandInServer;

/** The library follows the stand-in server's content folder, update by update, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {

    /**
     * The content folder served in the current test; files written here change what the next
     * update sees.
     */
    private File _content;
    /**
     * Set by startSignedIn; update pauses and resumes it.
     */
    private ActivityController<LibraryActivity> _controller;
    /**
     * The activity's library model, read directly by the assertions.
     */
    private LibraryModel _library;

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Starts the app on Wi-Fi, signs in and lets the first update run. */
    private void startSignedIn() throws Exception {
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        _controller = AppHarness.launch();
        _library = _controller.get()._libraryModel;
        assertNotNull(_controller.get().signIn("reader@example.com", "reader"));
        AppHarness.settle(2000);
    }

    /** Leaves and comes back to the library screen, which updates it. */
    private void update() throws Exception {
        _controller.pause().resume();
        // 1500 ms of looper turns lets the fetch land before the checks.
        AppHarness.settle(1500);
    }

    /** A folio folder in the content folder, modified `ageSeconds` from now (the server's list is dated by it). */
    static File folio(File content, String name, String listing, int ageSeconds) throws Exception {
        File dir = new File(content, name);
        // mkdirs also creates the folio folder, so both folders exist for the writes below.
        new File(dir, "article1").mkdirs();
        Files.write(new File(dir, "Folio.xml").toPath(), "<folio/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "article1/Folio.xml").toPath(), "<folio/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "listing.properties").toPath(), listing.getBytes(StandardCharsets.UTF_8));
        // Dating comes last so the files just written also carry the given age.
        touch(dir, ageSeconds);
        return dir;
    }

    static void touch(File file, int ageSeconds) {
        // The age is applied in milliseconds: -100 sets a time 100 s in the past, and 10 sets one
        // 10 s in the future. The 1000L keeps the product in long arithmetic.
        file.setLastModified(System.currentTimeMillis() + ageSeconds * 1000L);
        File[] children = file.listFiles();
        // listFiles is null for plain files, which ends the recursion; each folder is dated before
        // its children.
        for (int i = 0; children != null && i < children.length; i++) {
            touch(children[i], ageSeconds);
        }
    }

    static void delete(File file) {
        // Children go first because File.delete does not remove a non-empty folder.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void theLibraryFollowsTheServersFolder() throws Exception {
        _content = AppHarness.startServer();
        // Spring has no free key and is expected to be free below, while summer's free=false makes
        // it paid.
        folio(_content, "spring", "title=Spring\nnumber=Issue 1\ndate=2014-05-01\n", -100);
        folio(_content, "summer", "title=Summer\nnumber=Issue 2\ndate=2014-08-01\nproductId=com.example.summer\nfree=false\n", -100);
        startSignedIn();

        assertEquals(2, _library.getFolios().size());
        Folio spring = _library.getFolios().get("spring");
        Folio summer = _library.getFolios().get("summer");
        assertEquals("Spring", spring.getMagazineTitle());
        assertEquals("Issue 1", spring.getFolioNumber());
        // Formatting in UTC makes 2014-05-01 match whatever the device time zone is.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2014-05-01", day.format(spring.getDate()));
        assertTrue(spring.isFree());
        assertEquals("Summer", summer.getMagazineTitle());
        assertFalse(summer.isFree());

        // Dated 10 s ahead, newer than every other folio, so the next update sees a changed list.
        folio(_content, "autumn", "title=Autumn\n", 10);
        update();
        assertEquals("Autumn", _library.getFolios().get("autumn").getMagazineTitle());
        assertEquals(3, _library.getFolios().size());

        delete(new File(_content, "summer"));
        // Deleting a folder leaves no newer file, so the content folder itself is dated 20 s ahead
        // to mark the list as changed.
        touch(_content, 20);
        update();
        assertFalse(_library.getFolios().containsKey("summer"));
        assertEquals(2, _library.getFolios().size());

        // With the server gone the update fails, and the library keeps its two folios.
        AppHarness.stopServer();
        update();
        assertEquals(2, _library.getFolios().size());
        assertTrue(_library.getFolios().containsKey("spring"));
    }

    private String latestAlert() {
        // Null when no alert was shown or the latest one is no longer showing; otherwise its
        // message as text.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage());
    }

    @Test
    public void anUnchangedListIsNotFetchedAgain() throws Exception {
        _content = AppHarness.startServer();
        File spring = folio(_content, "spring", "title=Spring\n", -100);
        startSignedIn();

        // Edited, but dated as before: the server answers 304 and the library keeps what it has.
        Files.write(new File(spring, "listing.properties").toPath(), "title=Spring, edited\n".getBytes(StandardCharsets.UTF_8));
        // Restores the old date after the write bumped it, so the list still looks unchanged.
        touch(spring, -100);
        update();
        assertEquals("Spring", _library.getFolios().get("spring").getMagazineTitle());

        // A newer date makes the next update take in the edited listing.
        touch(spring, 10);
        update();
        assertEquals("Spring, edited", _library.getFolios().get("spring").getMagazineTitle());
    }

    @Test
    public void anExpiredTicketAlertsAndSignsOut() throws Exception {
        _content = AppHarness.startServer();
        folio(_content, "spring", "title=Spring\n", -100);
        startSignedIn();
        assertTrue(_library.isSignedIn());

        // A restarted server has forgotten the ticket it gave.
        StandInServer.start(AppHarness.PORT, _content, new File("stubs/server/accounts.txt"));
        // The update after the restart has its ticket rejected, which shows the invalid-ticket
        // alert and signs out.
        update();

        assertEquals(_controller.get().getString(R.string.error_distribution_invalid_ticket), latestAlert());
        assertFalse(_library.isSignedIn());
    }

    @Test
    public void anErrorStatusOnAnEmptyLibraryAlerts() throws Exception {
        _content = AppHarness.startServer();
        // The stand-in answers 500 to a listing it cannot read.
        folio(_content, "broken", "version=none\n", -100);
        startSignedIn();

        // Unlike an invalid ticket, this error status alerts but leaves the user signed in.
        assertEquals(_controller.get().getString(R.string.error_distribution), latestAlert());
        assertTrue(_library.getFolios().isEmpty());
        assertTrue(_library.isSignedIn());
    }
}
