/*
 * Tests the viewer SDK service the way another app would use it, through the binder interface that
 * Robolectric returns from onBind. Queries name a shim ("Folio", "Global") and pass parameters in
 * a Bundle. Actions name a uid ("global", a folio uid or an operation uid). Bound listeners
 * receive property changes as Bundles with PROPERTY_NAME and NEW_VALUE. follow starts a folio
 * action, binds to the resulting operation and collects its changes until a "removed" change
 * arrives, and values and hasChange then filter those changes by property name. The list of
 * changes is locked on whenever it is written or read, because binder callbacks add to it while
 * the test thread reads it.
 */
package com.adobe.dps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;

import com.adobe.dps.contentviewer.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Another app binds the SDK service, as the README's example client does. */
@RunWith(RobolectricTestRunner.class)
public class ViewerSdkServiceTest {

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** The README's client: initialize, list the folios, bind to one, download it and follow the download. */
    @Test
    public void clientListsBindsAndDownloadsAFolio() throws Exception {
        AppHarness.startServer("stubs/content/sample-folio");
        IAdobeViewer viewer = signedInViewer();

        Bundle init = new Bundle();
        init.putInt("VERSION", 1);
        // The service's answer must report a positive VERSION.
        assertTrue(viewer.initialize(init).getInt("VERSION") > 0);

        Bundle q = new Bundle();
        q.putLong("LIMIT", 10);
        Bundle answer = viewer.query("Folio", q);
        assertTrue(answer.getBoolean("SUCCESS"));
        // Each result carries two keys: "id" is the listing's folio id, and "ID" is the uid the
        // service uses for bind and action.
        ArrayList<Bundle> folios = answer.getParcelableArrayList("RESULTS");
        assertEquals(1, folios.size());
        assertEquals("sample-folio", folios.get(0).getString("id"));
        assertTrue(folios.get(0).getBoolean("canDownload"));
        String folioUid = folios.get(0).getString("ID");

        final List<String> folioChanges = new ArrayList<String>();
        // This listener keeps only the names of the folio's changed properties; "isInstalled" must
        // be among them once the download ends.
        assertTrue(viewer.bind(folioUid, new IBindingListener.Stub() {
            @Override
            public void onPropertyChange(String uid, Bundle change) {
                folioChanges.add(change.getString("PROPERTY_NAME"));
            }
        }).getBoolean("SUCCESS"));

        List<Bundle> operationChanges = follow(viewer, folioUid, "download", false);
        assertTrue(hasChange(operationChanges, "progress"));
        List<Object> states = values(operationChanges, "state");
        assertTrue(states.toString(), states.contains("COMPLETED"));
        assertTrue(folioChanges.toString(), folioChanges.contains("isInstalled"));
        // An empty parameter Bundle sets no limit and no filter, and the single folio must now
        // report itself installed.
        Bundle installed = viewer.query("Folio", new Bundle()).<Bundle>getParcelableArrayList("RESULTS").get(0);
        assertTrue(installed.getBoolean("isInstalled"));
    }

    /** An update ends at 100% with the server's new version; archive and a cancelled download leave no folder. */
    @Test
    public void updateEndsAtFullProgressAndArchiveOrCancelLeaveNoFolder() throws Exception {
        // startServer returns the served root directory, which the test edits later to publish an
        // update.
        File served = AppHarness.startServer("stubs/content/sample-folio");
        IAdobeViewer viewer = signedInViewer();
        String folioUid = viewer.query("Folio", new Bundle()).<Bundle>getParcelableArrayList("RESULTS").get(0).getString("ID");
        // The installed copy sits under the app's external files directory, in a folder named
        // after the folio id.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sample-folio");
        follow(viewer, folioUid, "download", false);

        File listing = new File(served, "sample-folio/listing.properties");
        // The served listing's version is raised from 1 to 2 and the story page is changed, so the
        // service sees a newer edition on its next update.
        Files.write(listing.toPath(), new String(Files.readAllBytes(listing.toPath()), StandardCharsets.UTF_8)
                .replace("version=1", "version=2").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "sample-folio/story/index.html").toPath(), "<p>Second edition</p>".getBytes(StandardCharsets.UTF_8));
        assertTrue(viewer.action("global", "update", new Bundle()).getBoolean("SUCCESS"));
        awaitIdle(viewer);
        List<Object> progress = values(follow(viewer, folioUid, "update", false), "progress");
        // The last progress value is a Bundle whose PERCENT must be 100, within 0.01.
        assertEquals(100f, ((Bundle) progress.get(progress.size() - 1)).getFloat("PERCENT"), 0.01f);
        assertEquals("<p>Second edition</p>", new String(Files.readAllBytes(new File(folder, "story/index.html").toPath()), StandardCharsets.UTF_8));
        // Once the update is installed, the folio no longer offers another update.
        assertFalse(viewer.query("Folio", new Bundle()).<Bundle>getParcelableArrayList("RESULTS").get(0).getBoolean("canUpdate"));

        follow(viewer, folioUid, "archive", false);
        assertFalse(folder.exists());
        // A download cancelled at its first bytes must report CANCELLED and leave no install
        // folder behind.
        assertTrue(values(follow(viewer, folioUid, "download", true), "state").contains("CANCELLED"));
        assertFalse(folder.exists());
    }

    @Test
    public void queryAppliesWhereOrderOffsetAndLimit() throws Exception {
        File content = AppHarness.startServer();
        // Creates four listings f1 to f4, whose number is i and whose date rises with i.
        for (int i = 1; i <= 4; i++) {
            File dir = new File(content, "f" + i);
            dir.mkdirs();
            try (Writer listing = new FileWriter(new File(dir, "listing.properties"))) {
                listing.write("id=f" + i + "\nproductId=com.example.f" + i + "\nnumber=" + i + "\ndate=2015-03-0" + i + "\n");
            }
        }
        IAdobeViewer viewer = signedInViewer();

        Bundle order = new Bundle();
        order.putString("COLUMN_NAME", "date");
        order.putBoolean("ASCENDING", false);
        Bundle parameters = new Bundle();
        // The WHERE keeps f2, f3 and f4, and ordering by date descending gives f4, f3, f2. OFFSET
        // 1 drops f4, so LIMIT 1 yields [f3] and LIMIT 5 yields only the two rows that are left,
        // [f3, f2].
        parameters.putString("WHERE", "folioNumber > '1'");
        parameters.putBundle("ORDER_BY", order);
        parameters.putLong("OFFSET", 1);
        parameters.putLong("LIMIT", 1);
        assertEquals("[f3]", ids(viewer.query("Folio", parameters)));
        parameters.putLong("LIMIT", 5);
        assertEquals("[f3, f2]", ids(viewer.query("Folio", parameters)));
        assertEquals(4, viewer.query("Folio", new Bundle()).getParcelableArrayList("RESULTS").size());

        // A WHERE the table can't answer is a failure, not an empty list.
        Bundle bad = new Bundle();
        bad.putString("WHERE", "noSuchColumn = 1");
        Bundle failure = viewer.query("Folio", bad);
        // The default is true, so only an explicit false passes; an answer without SUCCESS fails
        // the test.
        assertFalse(failure.getBoolean("SUCCESS", true));
        assertNotNull(failure.getBundle("ERROR"));
    }

    @Test
    public void unknownShimOrUidAnswersFailure() throws Exception {
        // The service is bound without launching the app or signing in.
        IAdobeViewer viewer = IAdobeViewer.Stub.asInterface(
                Robolectric.setupService(ViewerSdkService.class).onBind(new Intent()));

        // Each call must answer with an explicit SUCCESS of false, whether the shim, the uid or
        // the global action is unknown.
        assertFalse(viewer.query("NoSuchShim", new Bundle()).getBoolean("SUCCESS", true));
        assertFalse(viewer.action("no-such-uid", "download", new Bundle()).getBoolean("SUCCESS", true));
        assertFalse(viewer.action("global", "noSuchAction", new Bundle()).getBoolean("SUCCESS", true));
    }

    /** Launches the app, binds the service and signs in through the SDK (the shipped settings are content-viewer mode). */
    private static IAdobeViewer signedInViewer() throws Exception {
        // Storage is mounted before the launch, and sign-in must succeed before the update.
        // awaitIdle runs between and after these steps so that each state-changing operation
        // finishes before the next step starts.
        mountStorage();
        AppHarness.launch();
        IAdobeViewer viewer = IAdobeViewer.Stub.asInterface(
                Robolectric.setupService(ViewerSdkService.class).onBind(new Intent()));
        Bundle credentials = new Bundle();
        credentials.putString("USERNAME", "reader@example.com");
        credentials.putString("PASSWORD", "reader");
        assertTrue(viewer.action("global", "signIn", credentials).getBoolean("SUCCESS"));
        awaitIdle(viewer);
        assertTrue(viewer.action("global", "update", new Bundle()).getBoolean("SUCCESS"));
        awaitIdle(viewer);
        return viewer;
    }

    /** Waits until the library runs no state-changing operation (sign-in, update). */
    private static void awaitIdle(IAdobeViewer viewer) throws Exception {
        // Polls up to 100 times. It returns as soon as the Global object carries no
        // currentStateChangingOperation key, and otherwise returns after the last try without
        // failing.
        for (int i = 0; i < 100; i++) {
            AppHarness.settle(100);
            if (!viewer.query("Global", new Bundle()).getBundle("OBJECT").containsKey("currentStateChangingOperation")) {
                return;
            }
        }
    }

    /** A device's shared storage, mounted with room to spare (Robolectric starts with none). */
    static void mountStorage() {
        // Marks the app's external files directory as mounted and registers its file system with
        // 100000 total, free and available blocks. The method is package-visible so that other
        // tests in this package can call it.
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
    }

    private static String ids(Bundle answer) {
        // The answer must succeed, and the result is the ids in result order, printed as a list,
        // for example "[f3, f2]".
        assertTrue(answer.getBoolean("SUCCESS"));
        List<String> ids = new ArrayList<String>();
        for (Bundle folio : answer.<Bundle>getParcelableArrayList("RESULTS")) {
            ids.add(folio.getString("id"));
        }
        return ids.toString();
    }

    /** Starts the folio action and follows its operation until it is removed; cancels it at its first bytes when asked. */
    private static List<Bundle> follow(final IAdobeViewer viewer, String folioUid, String action, final boolean cancel) throws Exception {
        Bundle answer = viewer.action(folioUid, action, new Bundle());
        assertTrue(action, answer.getBoolean("SUCCESS"));
        // The operation uid comes from the action's answer, under OPERATION and then ID.
        final String operationUid = answer.getBundle("OPERATION").getString("ID");
        final List<Bundle> changes = new ArrayList<Bundle>();
        assertTrue(viewer.bind(operationUid, new IBindingListener.Stub() {
            @Override
            public void onPropertyChange(String uid, Bundle change) throws RemoteException {
                // Binder callbacks may run on another thread, so each change is added under the
                // list's lock.
                synchronized (changes) {
                    changes.add(change);
                }
                // Cancel is sent when a progress value shows more than zero bytes downloaded, and
                // it is sent again on every later progress change that does the same.
                if (cancel && "progress".equals(change.getString("PROPERTY_NAME"))
                        && change.getBundle("NEW_VALUE").getLong("BYTES_DOWNLOADED") > 0) {
                    viewer.action(operationUid, "cancel", new Bundle());
                }
            }
        }).getBoolean("SUCCESS"));
        // Waits at most 100 rounds of settle(100) for a "removed" change, then fails if none has
        // come.
        for (int i = 0; i < 100 && !hasChange(changes, "removed"); i++) {
            AppHarness.settle(100);
        }
        assertTrue(action + " ends", hasChange(changes, "removed"));
        return changes;
    }

    private static List<Object> values(List<Bundle> changes, String property) {
        List<Object> values = new ArrayList<Object>();
        // Copies the matching NEW_VALUEs under the lock in arrival order, so the caller gets a
        // list that later callbacks do not change.
        synchronized (changes) {
            for (Bundle change : changes) {
                if (property.equals(change.getString("PROPERTY_NAME"))) {
                    values.add(change.get("NEW_VALUE"));
                }
            }
        }
        return values;
    }

    private static boolean hasChange(List<Bundle> changes, String property) {
        return !values(changes, property).isEmpty();
    }
}
