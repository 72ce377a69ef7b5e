/*
 * Checks that DeviceUtils copies the screen orientation declared for the app's launcher activity
 * onto another activity, and leaves that activity's orientation as it is when the launcher
 * declares none. Each test rewrites the launcher's ActivityInfo in Robolectric's package manager
 * before calling setOrientationFromManifestLock.
 */
package com.adobe.dps.contentviewer.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Application _app = RuntimeEnvironment.getApplication();

    /**
     * Finds the launcher activity through the package's launch intent, changes its
     * screenOrientation, and writes the changed info back through the shadow package manager so
     * that later lookups return it.
     */
    private void lockLauncher(int screenOrientation) throws Exception {
        PackageManager pm = _app.getPackageManager();
        ComponentName launcher = pm.getLaunchIntentForPackage(_app.getPackageName()).getComponent();
        ActivityInfo info = pm.getActivityInfo(launcher, 0);
        info.screenOrientation = screenOrientation;
        shadowOf(pm).addOrUpdateActivity(info);
    }

    @Test
    public void appliesTheLaunchersManifestLock() throws Exception {
        lockLauncher(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        new DeviceUtils(_app).setOrientationFromManifestLock(activity);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void leavesTheActivityAloneWhenTheLauncherIsNotLocked() throws Exception {
        lockLauncher(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A portrait request is set first, so an unchanged result can be told apart from a reset.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new DeviceUtils(_app).setOrientationFromManifestLock(activity);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
