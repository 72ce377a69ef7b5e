/*
 * Tests sign-in and sign-out on the library screen by driving LibraryActivity under Robolectric
 * against a local content server that AppHarness serves from the sample folio. Each test first
 * calls start, which starts the server, sets the reported network, launches the activity and keeps
 * it in _activity for every helper, so nothing else may run before it. Actions go through the
 * options menu, the info view's link, the auth dialog's fields and its button. Results are polled
 * with waitFor, which advances the main looper in 100 ms steps. The model, menu title and dialog
 * error text are then read back.
 */
package com.adobe.dps.contentviewer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.dps.contentviewer.auth.AuthenticationFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and out from the library screen, as a user does: the menu item or the info view's link, the dialog, the menu. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set only by start, so every helper that reads the activity needs start to have run earlier
     * in the same test.
     */
    private LibraryActivity _activity;

    /**
     * Runs after each test, including the one that stops the server itself partway through, so no
     * server outlives its test.
     */
    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * The server starts and the network is set before the launch, so the activity's first update
     * already sees both; the online flag decides whether Wi-Fi is reported as connected, and the
     * controller is returned so a test can drive the lifecycle.
     */
    private ActivityController<LibraryActivity> start(boolean online) throws Exception {
        AppHarness.startServer("stubs/content/sample-folio");
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, online);
        ActivityController<LibraryActivity> controller = AppHarness.launch();
        _activity = controller.get();
        return controller;
    }

    @Test
    public void menuSignsInWithAnAccountAndOutAgain() throws Exception {
        start(true);
        assertEquals("Sign In", menuTitle());
        assertTrue(_activity._libraryModel.getFolios().isEmpty());

        // The same menu item opens the auth dialog while signed out and signs out while signed in,
        // as the second click below shows.
        shadowOf(_activity).clickMenuItem(R.id.action_authentication);
        Dialog dialog = authDialog();
        type(dialog, "reader@example.com", "reader");
        dialog.findViewById(R.id.settings_signinbutton).performClick();
        // Runs the fragment transactions queued by the click, so the progress dialog fragment can
        // be found by its tag straight away.
        _activity.getFragmentManager().executePendingTransactions();
        DialogFragment progress = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("AuthProgressDialog");
        assertTrue(progress.getDialog().isShowing());

        // waitFor returns quietly if its time runs out, so the assertions that follow are what
        // report a sign-in that never finished.
        waitFor(this::updatedAfterSigningIn);
        // Once dismissed, the progress fragment may have no dialog left, and that counts as hidden
        // as well.
        assertFalse(progress.getDialog() != null && progress.getDialog().isShowing());
        assertFalse(dialog.isShowing());
        assertNull(_activity.getFragmentManager().findFragmentByTag("authDialog"));
        assertEquals("Sign Out", menuTitle());
        assertTrue(_activity._libraryModel.getFolios().containsKey("sample-folio"));

        shadowOf(_activity).clickMenuItem(R.id.action_authentication);
        // Signing out opens no dialog, so the test waits on the model emptying instead.
        waitFor(() -> _activity._libraryModel.getFolios().isEmpty());
        // Lets the looper work left after the sign-out, such as the menu refresh, run before the
        // title is read.
        AppHarness.settle(500);
        assertEquals("Sign In", menuTitle());
        assertFalse(_activity._libraryModel.isSignedIn());
        // In content viewer mode signing out drops the folios that are not installed.
        assertTrue(_activity._libraryModel.getFolios().isEmpty());
    }

    @Test
    public void linkOpensTheDialogWhichChecksNetworkThenIdThenPassword() throws Exception {
        // Started offline, so the first click fails the network check before the empty fields are
        // even looked at.
        start(false);
        TextView link = (TextView) _activity.findViewById(R.id.signInTextView);
        assertTrue(link.isShown());
        Spanned text = (Spanned) link.getText();
        // Calls the first clickable span's onClick directly, as tapping that part of the link
        // would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Dialog dialog = authDialog();

        dialog.findViewById(R.id.settings_signinbutton).performClick();
        assertEquals(string(R.string.signin_noNetwork), error(dialog));

        // The checks run in order network, id, password, and each step fixes only the fault found
        // before it so that the next message appears.
        AppHarness.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        AppHarness.settle(100);
        dialog.findViewById(R.id.settings_signinbutton).performClick();
        assertEquals(string(R.string.signin_noId), error(dialog));

        type(dialog, "reader@example.com", "");
        dialog.findViewById(R.id.settings_signinbutton).performClick();
        assertEquals(string(R.string.signin_noPassword), error(dialog));
        // With no progress fragment present, no sign-in request was started for a form that failed
        // its checks.
        _activity.getFragmentManager().executePendingTransactions();
        assertNull(_activity.getFragmentManager().findFragmentByTag("AuthProgressDialog"));
    }

    @Test
    public void refusedOrUnreachableSignInKeepsTheDialogWithItsError() throws Exception {
        start(true);
        shadowOf(_activity).clickMenuItem(R.id.action_authentication);
        Dialog dialog = authDialog();
        // A wrong password gives signin_failed, and an unreachable server gives
        // signin_failed_retry; the dialog stays open in both cases.
        type(dialog, "reader@example.com", "wrong");
        dialog.findViewById(R.id.settings_signinbutton).performClick();
        // error() returns an empty string while the error view is hidden, so this waits until an
        // error is shown.
        waitFor(() -> !error(dialog).isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.signin_failed), error(dialog));
        assertEquals("Sign In", menuTitle());

        AppHarness.stopServer();
        type(dialog, "reader@example.com", "reader");
        dialog.findViewById(R.id.settings_signinbutton).performClick();
        waitFor(() -> !error(dialog).isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.signin_failed_retry), error(dialog));
        assertFalse(_activity._libraryModel.isSignedIn());
    }

    @Test
    public void expiredTicketDuringAnUpdateSignsOut() throws Exception {
        // Signs in through the activity directly, without the dialog.
        ActivityController<LibraryActivity> controller = start(true);
        _activity.signIn("reader@example.com", "reader");
        // The update that follows signing in has brought the folio and left the model.
        waitFor(this::updatedAfterSigningIn);
        assertEquals("Sign Out", menuTitle());

        // A restarted server has forgotten every ticket it issued.
        AppHarness.startServer("stubs/content/sample-folio");
        // Pausing and resuming starts a new library update, and a refused credential during that
        // update signs the user out.
        controller.pause().resume();
        waitFor(() -> !_activity._libraryModel.isSignedIn());
        // The state is checked again after further settling, so that later looper work cannot have
        // signed the user back in.
        AppHarness.settle(500);
        assertFalse(_activity._libraryModel.isSignedIn());
        assertEquals("Sign In", menuTitle());
    }

    /** Signed in, and the library update that follows has brought the folio and left the model. */
    private boolean updatedAfterSigningIn() {
        // Both checks are needed, because the folio can be in the model while the update that
        // brought it is still running.
        return _activity._libraryModel.getFolios().containsKey("sample-folio")
                && _activity._libraryModel.getCurrentStateChangingOperation() == null;
    }

    /**
     * Polls up to 150 times with 100 ms of settling between polls, about 15 s at most; a condition
     * that turns true after three polls costs 300 ms, and a timeout is not reported here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            AppHarness.settle(100);
        }
    }

    private Dialog authDialog() throws Exception {
        // Lets the dialog fragment be added and shown first; a missing fragment fails with an
        // exception rather than with an assertion.
        AppHarness.settle(200);
        AuthenticationFragment auth = (AuthenticationFragment) _activity.getFragmentManager().findFragmentByTag("authDialog");
        assertTrue(auth.getDialog().isShowing());
        return auth.getDialog();
    }

    /**
     * An empty password string reaches the signin_noPassword check, as the link test uses it.
     */
    private static void type(Dialog dialog, String id, String password) {
        ((EditText) dialog.findViewById(R.id.settings_auth_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.settings_password)).setText(password);
    }

    /**
     * Returning an empty string for a hidden view lets callers treat "no error yet" and "error
     * view hidden" the same way.
     */
    private static String error(Dialog dialog) {
        TextView error = (TextView) dialog.findViewById(R.id.settings_error_text);
        return error.isShown() ? error.getText().toString() : "";
    }

    private String string(int id) {
        return _activity.getString(id);
    }

    private String menuTitle() {
        // String.valueOf turns the CharSequence title into a String, so assertEquals compares text
        // and not object identity.
        return String.valueOf(shadowOf(_activity).getOptionsMenu().findItem(R.id.action_authentication).getTitle());
    }
}
