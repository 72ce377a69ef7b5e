/*
 * Tests the usage-tracking opt-in prompt through the static helpers of UsageTrackingTest, with a
 * content server running for each test. After an answer or a dismissal, a folio is opened and the
 * ANALYTICS log is checked to hold no event. A second launch then shows whether the prompt comes
 * back.
 */
package com.adobe.dps.contentviewer.analytics;

import android.content.DialogInterface;

import com.adobe.dps.contentviewer.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The opt-in switch: the library asks until the user answers, and a refusal keeps every event out of the log. */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void refusedPromptLogsNothingAndIsNotAskedAgain() throws Exception {
        UsageTrackingTest.startAndAnswerPrompt(DialogInterface.BUTTON_NEGATIVE);
        UsageTrackingTest.openSampleFolio();
        assertTrue(UsageTrackingTest.events().isEmpty());

        // Clears Robolectric's list of shown dialogs, so prompt() can only find a dialog shown by
        // the new launch.
        ShadowDialog.reset();
        AppHarness.launch();
        assertNull(UsageTrackingTest.prompt());
    }

    @Test
    public void unansweredPromptIsAskedAgainAndLogsNothing() throws Exception {
        AppHarness.launch();
        // Dismissing the dialog without pressing a button leaves the question unanswered.
        UsageTrackingTest.prompt().dismiss();
        UsageTrackingTest.openSampleFolio();
        assertTrue(UsageTrackingTest.events().isEmpty());

        ShadowDialog.reset();
        AppHarness.launch();
        assertNotNull(UsageTrackingTest.prompt());
    }
}
