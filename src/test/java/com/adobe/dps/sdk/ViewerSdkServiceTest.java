package com.adobe.dps.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A client binds the service: it answers its version, and SUCCESS=false to an unknown shim. */
@RunWith(RobolectricTestRunner.class)
public class ViewerSdkServiceTest {

    @Test
    public void unknownShimAnswersFailure() throws Exception {
        ViewerSdkService service = Robolectric.setupService(ViewerSdkService.class);
        IAdobeViewer viewer = IAdobeViewer.Stub.asInterface(service.onBind(new Intent()));

        Bundle options = new Bundle();
        options.putInt("VERSION", 1);
        assertTrue(viewer.initialize(options).getInt("VERSION") > 0);

        assertFalse(viewer.query("NoSuchShim", new Bundle()).getBoolean("SUCCESS", true));
        assertFalse(viewer.action("no-such-uid", "download", new Bundle()).getBoolean("SUCCESS", true));
        assertTrue(viewer.query("Global", new Bundle()).getBoolean("SUCCESS"));
    }
}
