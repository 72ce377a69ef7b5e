package com.adobe.dps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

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
        assertTrue(viewer.initialize(init).getInt("VERSION") > 0);

        Bundle q = new Bundle();
        q.putLong("LIMIT", 10);
        Bundle answer = viewer.query("Folio", q);
        assertTrue(answer.getBoolean("SUCCESS"));
        ArrayList<Bundle> folios = answer.getParcelableArrayList("RESULTS");
        assertEquals(1, folios.size());
        assertEquals("sample-folio", folios.get(0).getString("id"));
        assertTrue(folios.get(0).getBoolean("canDownload"));
        String folioUid = folios.get(0).getString("ID");

        final List<String> folioChanges = new ArrayList<String>();
        final List<Bundle> operationChanges = new ArrayList<Bundle>();
        assertTrue(viewer.bind(folioUid, new IBindingListener.Stub() {
            @Override
            public void onPropertyChange(String uid, Bundle change) {
                folioChanges.add(change.getString("PROPERTY_NAME"));
            }
        }).getBoolean("SUCCESS"));

        Bundle download = viewer.action(folioUid, "download", new Bundle());
        assertTrue(download.getBoolean("SUCCESS"));
        Bundle operation = download.getBundle("OPERATION");
        assertEquals("FolioDownload", operation.getString("TYPE"));
        assertTrue(viewer.bind(operation.getString("ID"), new IBindingListener.Stub() {
            @Override
            public void onPropertyChange(String uid, Bundle change) {
                synchronized (operationChanges) {
                    operationChanges.add(change);
                }
            }
        }).getBoolean("SUCCESS"));

        for (int i = 0; i < 100 && !hasChange(operationChanges, "removed"); i++) {
            AppHarness.settle(100);
        }
        assertTrue(hasChange(operationChanges, "progress"));
        List<String> states = new ArrayList<String>();
        synchronized (operationChanges) {
            for (Bundle change : operationChanges) {
                if ("state".equals(change.getString("PROPERTY_NAME"))) {
                    states.add(change.getString("NEW_VALUE"));
                }
            }
        }
        assertTrue(states.toString(), states.contains("COMPLETED"));
        assertTrue(folioChanges.toString(), folioChanges.contains("isInstalled"));
        Bundle installed = viewer.query("Folio", new Bundle()).<Bundle>getParcelableArrayList("RESULTS").get(0);
        assertTrue(installed.getBoolean("isInstalled"));
    }

    @Test
    public void queryAppliesWhereOrderOffsetAndLimit() throws Exception {
        File content = AppHarness.startServer();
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
        assertFalse(failure.getBoolean("SUCCESS", true));
        assertNotNull(failure.getBundle("ERROR"));
    }

    @Test
    public void unknownShimOrUidAnswersFailure() throws Exception {
        IAdobeViewer viewer = IAdobeViewer.Stub.asInterface(
                Robolectric.setupService(ViewerSdkService.class).onBind(new Intent()));

        assertFalse(viewer.query("NoSuchShim", new Bundle()).getBoolean("SUCCESS", true));
        assertFalse(viewer.action("no-such-uid", "download", new Bundle()).getBoolean("SUCCESS", true));
        assertFalse(viewer.action("global", "noSuchAction", new Bundle()).getBoolean("SUCCESS", true));
    }

    /** Launches the app, binds the service and signs in through the SDK (the shipped settings are content-viewer mode). */
    private static IAdobeViewer signedInViewer() throws Exception {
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
        for (int i = 0; i < 100; i++) {
            AppHarness.settle(100);
            if (!viewer.query("Global", new Bundle()).getBundle("OBJECT").containsKey("currentStateChangingOperation")) {
                return;
            }
        }
    }

    /** A device's shared storage, mounted with room to spare (Robolectric starts with none). */
    static void mountStorage() {
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
    }

    private static String ids(Bundle answer) {
        assertTrue(answer.getBoolean("SUCCESS"));
        List<String> ids = new ArrayList<String>();
        for (Bundle folio : answer.<Bundle>getParcelableArrayList("RESULTS")) {
            ids.add(folio.getString("id"));
        }
        return ids.toString();
    }

    private static boolean hasChange(List<Bundle> changes, String property) {
        synchronized (changes) {
            for (Bundle change : changes) {
                if (property.equals(change.getString("PROPERTY_NAME"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
