/*
 * Tests usage tracking from app start and provides the static helpers that TrackerServiceTest also
 * uses. The helpers launch the library and answer its prompt, find that prompt, open a fresh copy
 * of the sample folio in FolioActivity, and read events back from the ANALYTICS log tag. The log
 * is cleared after the prompt is answered, so events() lists only what follows.
 */
package com.adobe.dps.contentviewer.analytics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.content.overlays.ButtonOverlayView;
import com.adobe.dps.contentviewer.folioview.FolioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Usage tracking from the app's start: the library's opt-in prompt, then reading a folio. */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Starts the library and answers its opt-in prompt. */
    public static LibraryActivity startAndAnswerPrompt(int button) throws Exception {
        LibraryActivity library = AppHarness.launch().get();
        // getButton takes a DialogInterface button constant, so the caller picks the answer with
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        prompt().getButton(button).performClick();
        AppHarness.settle(0);
        // Drops what was logged up to and including the answer, so events() starts from the
        // reading that follows.
        ShadowLog.clear();
        return library;
    }

    /** The library's opt-in prompt while it is shown, else null. */
    public static AlertDialog prompt() {
        // A dialog matches only if it is an AlertDialog, is still showing and has the prompt's
        // title, so dialogs from earlier launches that were closed are skipped.
        String title = RuntimeEnvironment.getApplication().getString(R.string.usage_tracker_prompt_title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Opens a copy of the sample folio from its folder, as FolioActivity's folio_dir extra does. */
    static ActivityController<FolioActivity> openSampleFolio() throws Exception {
        // Each call copies the folio into a new temporary folder, so reading it never touches the
        // stubs folder and a reopen starts from an untouched copy.
        File folio = new File(Files.createTempDirectory("folios").toFile(), "sample-folio");
        AppHarness.copy(new File("stubs/content/sample-folio").toPath(), folio.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class)
                .putExtra("folio_dir", folio.getAbsolutePath());
        ActivityController<FolioActivity> reader = Robolectric.buildActivity(FolioActivity.class, intent).setup();
        AppHarness.settle(1500);
        return reader;
    }

    /**
     * Depth-first pre-order search that returns the first view that is an instance of the type, or
     * null if there is none.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The loop condition checks for ViewGroup, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tracked events in the log, each as its name and the title of its article. */
    public static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANALYTICS")) {
            if (item.msg.startsWith("event=")) {
                // Worked parse: "event=Folio View | stackTitle=Cover | …" gives the name from
                // index 6 up to the first " | ", which is "Folio View", and the text after
                // "stackTitle=" (11 characters) up to the next " | ", which is "Cover", so the
                // entry is "Folio View: Cover".
                String name = item.msg.substring(6, item.msg.indexOf(" | "));
                int title = item.msg.indexOf("stackTitle=");
                events.add(title < 0 ? name : name + ": " + item.msg.substring(title + 11).split(" \\| ")[0]);
            }
        }
        return events;
    }

    @Test
    public void optedInReadingLogsFolioArticleAndEndOfArticleEvents() throws Exception {
        startAndAnswerPrompt(DialogInterface.BUTTON_POSITIVE);

        ActivityController<FolioActivity> reader = openSampleFolio();
        // The cover's link pages to the story.
        find(reader.get().getWindow().getDecorView(), ButtonOverlayView.class).performClick();
        AppHarness.settle(1000);

        assertEquals(Arrays.asList("Folio View", "Article View: Cover", "Content View: Cover", "End Of Article: Cover",
                "Overlay Start: Cover", "Article View: The Story", "Content View: The Story"), events());

        // Leaving the folio clears its reading state: opening it again is a new folio view.
        reader.get().finish();
        // Finishing the activity and taking it through destroy is what ends the folio's reading
        // state.
        reader.pause().stop().destroy();
        // Clears the first session's events, so the reopen's events are compared on their own.
        ShadowLog.clear();
        openSampleFolio();
        assertEquals(Arrays.asList("Folio View", "Article View: Cover", "Content View: Cover", "End Of Article: Cover"), events());
    }
}
