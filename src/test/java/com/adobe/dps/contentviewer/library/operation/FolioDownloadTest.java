/*
 * Drives folio downloads end to end under Robolectric, starting them either by tapping a library
 * cover or by creating them through the OperationFactory. Each test first calls start, which
 * mounts external storage with a chosen free-block count, sets wifi, serves the given folio
 * directories, launches the library signed in and waits for a cover to show. Operations run on
 * their own executor while the test thread polls with AppHarness.settle until a state or
 * completion is reached. Assertions then check the operation's state and error code, the folio's
 * flags, and files under the app's external files directory.
 */
package com.adobe.dps.contentviewer.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.library.CoverView;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.Signal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Folio downloads from the library screen against the stand-in server: a cover tap downloads a free
 * folio (entitlement with its nonce, manifest, metadata, the section file, download complete),
 * then archive, update, pause/resume/cancel, the metered-network pause, and the failures the
 * download rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioDownloadTest {

    /**
     * Served directly by most tests, and also copied by bigFolio and paidFolioIsRefused, which
     * then rewrite the copy's listing.properties.
     */
    private static final String SAMPLE = "stubs/content/sample-folio";

    /**
     * Directory returned by startServer; updateFetchesTheServersNewerVersion edits files under it
     * to change what the server offers.
     */
    private File _served;
    /**
     * Assigned only in start, so every test calls start before it taps a cover or reads strings.
     */
    private LibraryActivity _activity;

    /**
     * JUnit runs this after every test, failed ones included, so a server started by start never
     * outlives its test.
     */
    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void tappingAFreeCoverDownloadsItAndArchiveRemovesIt() throws Exception {
        // 100000 free blocks of 4 KB each is about 400 MB, far more than the sample folio needs.
        start(100000, SAMPLE);
        Folio folio = folio("sample-folio");

        // The cast lets the test read byte counts from the download's typed progress.
        BaseFolioDownload<?> download = (BaseFolioDownload<?>) tap(folio);
        // No start here: the cover tap has already started the download.
        awaitDone(download);

        assertEquals(OperationState.COMPLETED, download.getState());
        assertTrue(folio.isInstalled() && folio.isViewable());
        assertEquals(folio.getDownloadSize(), download.getProgress().getBytesDownloaded());
        assertTrue(new File(folio.getRoot(), "story/index.html").isFile());
        // The completion notification is read from id 0 and its text is compared with the app's
        // download-complete string.
        Notification done = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(_activity.getString(com.adobe.dps.contentviewer.R.string.folio_download_complete),
                shadowOf(done).getContentText());

        File root = folio.getRoot();
        // Factory operations are created unstarted, so the two-argument awaitDone starts the
        // archive on its own executor before waiting.
        awaitDone(factory().createFolioArchive(folio), true);
        assertFalse(root.exists());
        assertFalse(folio.isInstalled() || folio.isViewable());
        assertTrue(folio.canDownload());

        // Tapping again after the archive proves the folio went back to a downloadable state.
        awaitDone(tap(folio));
        assertTrue(new File(folio.getRoot(), "story/index.html").isFile());
    }

    @Test
    public void updateFetchesTheServersNewerVersion() throws Exception {
        start(100000, SAMPLE);
        Folio folio = folio("sample-folio");
        awaitDone(tap(folio));

        // The listing's version and the story page are rewritten on the served copy, so the server
        // now offers version 2 with different content.
        File listing = new File(_served, "sample-folio/listing.properties");
        Files.write(listing.toPath(), new String(Files.readAllBytes(listing.toPath()), StandardCharsets.UTF_8)
                .replace("version=1", "version=2").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(_served, "sample-folio/story/index.html").toPath(), "<p>Second edition</p>".getBytes(StandardCharsets.UTF_8));
        // update() returns an operation that is awaited without being started here; canUpdate is
        // only true once the refreshed listing is read.
        awaitDone(MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).update());
        assertTrue(folio.canUpdate());

        FolioUpdate update = factory().createFolioUpdate(folio);
        awaitDone(update, true);

        assertEquals(OperationState.COMPLETED, update.getState());
        assertEquals(2, folio.getInstalledVersion());
        // All bytes counted as the total arrive before the update completes.
        assertEquals(update.getProgress().getTotalBytes(), update.getProgress().getBytesDownloaded());
        assertEquals("<p>Second edition</p>", new String(Files.readAllBytes(new File(folio.getRoot(), "story/index.html").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void pausedDownloadResumesAndCancelledOneStaysDownloadable() throws Exception {
        // The big folio gives the section file enough bytes for the pause to land mid-download.
        start(100000, bigFolio());
        Folio folio = folio("big-folio");

        BaseFolioDownload<?> download = (BaseFolioDownload<?>) factory().createFolioDownload(folio);
        // The handler is registered before start, so the pause runs on the download's own thread
        // at its first progress dispatch.
        onFirstBytes(download, () -> download.pause());
        download.start(download._executor);
        // The test waits for PAUSED by state, since the paused download is not expected to finish.
        awaitState(download, OperationState.PAUSED);
        assertFalse(folio.isInstalled());
        assertTrue(download.resume());
        awaitDone(download);
        assertTrue(folio.isInstalled());

        // The archive returns the folio to an uninstalled state so a second download can be
        // cancelled.
        awaitDone(factory().createFolioArchive(folio), true);
        BaseFolioDownload<?> second = (BaseFolioDownload<?>) factory().createFolioDownload(folio);
        // Cancelling at the first bytes leaves partial files on disk, which the check on the
        // big-folio directory expects to be gone.
        onFirstBytes(second, () -> second.cancel());
        awaitDone(second, true);
        assertEquals(OperationState.CANCELLED, second.getState());
        assertFalse(folio.isInstalled());
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "big-folio").exists());
        assertTrue(folio.canDownload());

        // A cancelled download must not block a fresh one started from the cover.
        awaitDone(tap(folio));
        assertTrue(folio.isInstalled());
    }

    @Test
    public void onAMeteredNetworkTheCoverTapAsksBeforeDownloading() throws Exception {
        start(100000, SAMPLE);
        Folio folio = folio("sample-folio");
        // Switches the app to a mobile connection; the second argument is passed as true here and
        // in the switching test.
        AppHarness.setNetwork(ConnectivityManager.TYPE_MOBILE, true);

        cover(_activity.getWindow().getDecorView(), folio).performClick();
        // Idling the main looper runs the click's posted work; no operation is attached yet
        // because the app asks first.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(folio.getCurrentStateChangingOperation());
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(_activity.getString(com.adobe.dps.contentviewer.R.string.download_over_3G_title),
                shadowOf(dialog).getTitle().toString());

        // started runs the dialog's positive-button click and returns the operation that click
        // starts on the folio.
        Operation<?> download = AppHarness.started(folio, () -> {
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        awaitDone(download);
        assertTrue(folio.isInstalled());
    }

    @Test
    public void switchingToAMeteredNetworkPausesTheDownload() throws Exception {
        start(100000, bigFolio());
        Folio folio = folio("big-folio");
        BaseFolioDownload<?> download = (BaseFolioDownload<?>) factory().createFolioDownload(folio);
        // switched tells the test thread the network has changed; delivered holds the download
        // thread inside the handler until the main looper has dispatched that change.
        CountDownLatch switched = new CountDownLatch(1);
        CountDownLatch delivered = new CountDownLatch(1);
        onFirstBytes(download, () -> {
            AppHarness.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
            switched.countDown();
            await(delivered);
        });
        download.start(download._executor);
        // Up to 20 seconds for the download thread to reach its first bytes and switch the
        // network.
        assertTrue(switched.await(20, TimeUnit.SECONDS));
        // The connectivity change is delivered on the main looper, so it must be idled while the
        // download thread is still held.
        shadowOf(Looper.getMainLooper()).idle();
        delivered.countDown();

        awaitState(download, OperationState.PAUSED);
        // Waiting another 500 ms and checking again shows the pause holds and the download does
        // not resume on its own.
        AppHarness.settle(500);
        assertEquals(OperationState.PAUSED, download.getState());
        assertFalse(folio.isInstalled());
        // Cancelled so the paused download does not outlive the test.
        download.cancel();
    }

    @Test
    public void corruptSectionFileFailsWithInvalidMd5() throws Exception {
        start(100000, SAMPLE);
        Folio folio = folio("sample-folio");
        // A stale partial file: the download continues it with a byte range, so the whole no
        // longer matches the server's MD5.
        File partial = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sample-folio/.section-content.zip");
        // Creates the folio's directory so the stale file can be written where the download looks
        // for a partial section.
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), "stale bytes".getBytes(StandardCharsets.UTF_8));

        BaseFolioDownload<?> download = (BaseFolioDownload<?>) tap(folio);
        awaitState(download, OperationState.FAILED);

        assertEquals(ViewerExceptionCode.INVALID_MD5, ((ViewerException) download.getThrowable()).getErrorCode());
        // The failed download deletes the partial file instead of leaving it for the next attempt.
        assertFalse(partial.exists());
        assertFalse(folio.isInstalled());
    }

    @Test
    public void withoutFreeSpaceTheDownloadFails() throws Exception {
        // Zero free and zero available blocks, so any size check against free space fails.
        start(0, SAMPLE);
        Folio folio = folio("sample-folio");

        BaseFolioDownload<?> download = (BaseFolioDownload<?>) tap(folio);
        awaitState(download, OperationState.FAILED);

        assertEquals(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, ((ViewerException) download.getThrowable()).getErrorCode());
        assertFalse(folio.isInstalled());
    }

    @Test
    public void paidFolioIsRefused() throws Exception {
        // A temporary copy of the sample whose listing marks it as not free under a product id.
        File paid = Files.createTempDirectory("paid").toFile();
        AppHarness.copy(new File(SAMPLE).toPath(), new File(paid, "paid-folio").toPath());
        Files.write(new File(paid, "paid-folio/listing.properties").toPath(),
                "id=paid-folio\nproductId=com.example.unsold\nfree=false\ntitle=Paid\n".getBytes(StandardCharsets.UTF_8));
        start(100000, new File(paid, "paid-folio").getPath());
        Folio folio = folio("paid-folio");
        assertFalse(folio.canDownload());

        // Asked for anyway (as a library page may), the server refuses the entitlement.
        FolioDownload download = factory().createFolioDownload(folio);
        // Started directly through the factory, bypassing the cover, which would not start a
        // download the folio refuses.
        download.start(download._executor);
        awaitState(download, OperationState.FAILED);

        assertEquals(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, ((ViewerException) download.getThrowable()).getErrorCode());
        assertFalse(folio.isInstalled());
        // No Folio.xml is written when the entitlement is refused.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "paid-folio/Folio.xml").exists());
    }

    // Steps

    /** Storage mounted with the given free blocks (4 KB each), wifi, the server with the folios, the app signed in. */
    private void start(int freeBlocks, String... folios) throws Exception {
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Both the mount state and the statfs figures are registered for the external files path
        // the downloads write under.
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // 100000 total blocks, with freeBlocks used as both free and available; with 4 KB blocks,
        // 100000 gives 409,600,000 bytes.
        ShadowStatFs.registerStats(storage, 100000, freeBlocks, freeBlocks);
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        _served = AppHarness.startServer(folios);
        _activity = AppHarness.launch().get();
        _activity.signIn("reader@example.com", "reader");
        // Polls up to 100 times at 100 ms, about 10 seconds, for any shown cover; a null folio
        // matches any cover.
        for (int i = 0; i < 100 && cover(_activity.getWindow().getDecorView(), null) == null; i++) {
            AppHarness.settle(100);
        }
    }

    /** A copy of the sample folio with a large file, so its section downloads in many steps. */
    private static String bigFolio() throws Exception {
        File big = new File(Files.createTempDirectory("big").toFile(), "big-folio");
        AppHarness.copy(new File(SAMPLE).toPath(), big.toPath());
        Files.write(new File(big, "listing.properties").toPath(), "id=big-folio\nfree=true\ntitle=Big\n".getBytes(StandardCharsets.UTF_8));
        // 1500 KB, or 1,536,000 bytes, of random bytes from a fixed seed, so every run serves the
        // same file and it does not compress away.
        byte[] noise = new byte[1500 * 1024];
        new Random(7).nextBytes(noise);
        Files.write(new File(big, "story/noise.bin").toPath(), noise);
        return big.getPath();
    }

    private Folio folio(String id) {
        // Looks the folio up by id in the library model's map; the assertion fails if the listing
        // has not loaded it.
        Folio folio = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getFolios().get(id);
        assertNotNull(id + " is listed", folio);
        return folio;
    }

    /** Taps the folio's cover; returns the operation the tap started. */
    private Operation<?> tap(Folio folio) {
        CoverView cover = cover(_activity.getWindow().getDecorView(), folio);
        assertNotNull("cover of " + folio.getId(), cover);
        // The click is passed as the action, so the returned operation is the one the tap started
        // on this folio.
        Operation<?> operation = AppHarness.started(folio, cover::performClick);
        assertNotNull(operation);
        return operation;
    }


    /**
     * Depth-first search of the view tree for the first shown CoverView; folios are compared by
     * identity, and null matches any cover.
     */
    private static CoverView cover(View view, Folio folio) {
        if (view instanceof CoverView && view.isShown() && (folio == null || ((CoverView) view).getFolio() == folio)) {
            return (CoverView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CoverView found = cover(((ViewGroup) view).getChildAt(i), folio);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the action once, on the download's thread, when its first section bytes arrive. */
    /** Signals hold their handlers weakly: the test keeps its own alive. */
    private final List<Object> _handlers = new ArrayList<Object>();

    /**
     * The handler runs on whichever thread dispatches progress, which is the download's own
     * thread.
     */
    private void onFirstBytes(final BaseFolioDownload<?> download, final Runnable action) {
        Signal.Handler<Operation<FolioDownloadProgress>> handler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
            private boolean _done;

            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation) {
                // The byte check skips dispatches made before any section bytes arrive, and _done
                // limits the action to one run even though progress dispatches many times.
                if (!_done && operation.getProgress().getBytesDownloaded() > 0) {
                    _done = true;
                    action.run();
                }
            }
        };
        // Held in _handlers for the whole test so the signal's weak reference stays alive.
        _handlers.add(handler);
        download.getProgressSignal().add(handler);
    }

    private static OperationFactory factory() {
        return MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
    }

    /**
     * Starts the operation on its own executor, then waits as the one-argument form does.
     */
    private static void awaitDone(Operation<?> operation, boolean start) throws Exception {
        operation.start(operation._executor);
        awaitDone(operation);
    }

    /** Waits until the operation is done and has left its owner. */
    private static void awaitDone(Operation<?> operation) throws Exception {
        // Keeps waiting while the operation is not done or its owner still lists it as current,
        // for at most 300 rounds of 100 ms, or 30 seconds.
        for (int i = 0; i < 300 && (!operation.isDone() || current(operation.getOwner()) == operation); i++) {
            AppHarness.settle(100);
        }
        assertTrue(operation + " done", operation.isDone());
    }

    /**
     * Any owner that is not a Folio is cast to LibraryModel, so another owner type throws
     * ClassCastException.
     */
    private static Operation<?> current(OperationOwner owner) {
        return owner instanceof Folio ? ((Folio) owner).getCurrentStateChangingOperation()
                : ((LibraryModel) owner).getCurrentStateChangingOperation();
    }

    private static void awaitState(Operation<?> operation, OperationState state) throws Exception {
        // Polls for up to 30 seconds; the assertEquals that follows reports the state actually
        // reached on a timeout.
        for (int i = 0; i < 300 && operation.getState() != state; i++) {
            AppHarness.settle(100);
        }
        assertEquals(state, operation.getState());
    }

    private static void await(CountDownLatch latch) {
        try {
            // A timeout is ignored so the held download thread continues; an interrupt is
            // re-flagged on the thread instead of being swallowed.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
