/*
 * Checks the application graph before any activity exists, so it must come from application
 * start-up alone. It then builds LibraryActivity from a hand-made launcher intent and checks that
 * it becomes MainApplication's current activity and holds the native fragment under its tag.
 */
package com.adobe.dps.contentviewer;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app starts as its launcher starts it: MainApplication's graph, then LibraryActivity with its library fragment. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheLibrary() {
        assertNotNull(MainApplication.getApplication().getApplicationGraph());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LibraryActivity.class.getName());
        // setup() drives create, start, resume and visible, so the fragment is attached before the
        // checks.
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();

        assertSame(activity, MainApplication.getCurrentActivity());
        assertTrue(activity.getFragmentManager().findFragmentByTag("libraryFragmentTag") instanceof NativeLibraryFragment);
    }
}
