/*
 * Drives the library screen's purchase and subscribe paths against a served paid folio and checks
 * how each one ends: the operation's throwable, the alert shown, the folio's entitlement and the
 * model's subscriptions. Setup serves a copy of the sample folio with a non-free listing, writes
 * an account id into a settings map reached by reflection, launches the library and confirms the
 * metered-network dialog. Each test then waits for the folio's cover and starts an operation by
 * tapping the cover or through the subscribe menu item. It then polls with AppHarness.settle until
 * that operation is done. The paid answer is switched by a static call and switched back off after
 * each test.
 */
package com.adobe.dps.contentviewer.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.AppHarness;
import com.adobe.dps.contentviewer.LibraryActivity;
import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.R;
import com.adobe.dps.contentviewer.library.CoverView;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.model.LibraryViewModel;
import com.adobe.dps.contentviewer.library.operation.Operation;
import com.adobe.dps.contentviewer.library.operation.Subscribe;
import com.adobe.dps.contentviewer.library.operation.exceptions.PurchasingException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.signal.Signal;
import com.android.vending.billing.InAppBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Buying and subscribing from the library with the store stand-in (Google Play selected by the shipped settings). The
 * store answers unpaid: the purchase ends with the billing alert and the folio stays locked. When a test makes it answer
 * paid, the receipt goes to the entitlement server, which refuses every receipt. The library's store steps run only in
 * a publisher's build, so these tests give the app an AccountId.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchasingServiceTest {

    /**
     * Product id written into the served listing for the paid folio.
     */
    private static final String PRODUCT = "com.example.magazine.issue2";

    private LibraryActivity _activity;
    private LibraryModel _model;

    @Before
    public void setUp() throws Exception {
        // The folder must be named after the listing's id, because findCover looks the cover up by
        // that same id.
        File folder = new File(Files.createTempDirectory("paid").toFile(), "paid-folio");
        AppHarness.copy(new File("stubs/content/sample-folio").toPath(), folder.toPath());
        // The listing gives an id, a product id and free=false, but no price, so the price the
        // cover shows must come from the billing side.
        Files.write(new File(folder, "listing.properties").toPath(), ("id=paid-folio\nproductId=" + PRODUCT
                + "\nfree=false\ntitle=Paid Magazine\nnumber=Issue 2\ndate=2015-04-01\ntargetDimension=1024x768\n")
                .getBytes(StandardCharsets.UTF_8));
        AppHarness.startServer(folder.getPath());
        LibraryViewModel viewModel = MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class);
        // Reflection reaches the view model's settings service and then its private settings map.
        // The key is added before the launch a few lines below, so the app starts with it already
        // set.
        @SuppressWarnings("unchecked")
        Map<String, Object> settings = (Map<String, Object>) field(field(viewModel, "_settingsService"), "_settings");
        settings.put("AccountId", "test-account");
        _model = (LibraryModel) field(viewModel, "_libraryModel");
        _activity = AppHarness.launch().get();
        // The library is empty and the test network metered: the user lets this update run.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing and whose title is the metered Wi-Fi text are
            // confirmed; any other dialog is left alone.
            if (dialog.isShowing() && _activity.getString(R.string.metered_wifi).equals(shadowOf((AlertDialog) dialog).getTitle())) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
    }

    @After
    public void tearDown() {
        // The paid answer is static state, so it is reset here to keep it from carrying into the
        // next test.
        InAppBillingStandIn.answerPurchasesAsPaid(false);
        AppHarness.stopServer();
    }

    @Test
    public void libraryShowsStorePriceAndBuyingEndsUnpaidWithAlert() throws Exception {
        CoverView cover = awaitCover();
        // The cover's whole visible text doubles as the failure message, so a missing price shows
        // what was shown instead.
        assertTrue(AppHarness.visibleText(cover), AppHarness.visibleText(cover).contains("$1.99"));

        Operation<?> purchase = tap(cover);

        assertTrue(purchase.getThrowable() instanceof PurchasingException);
        assertEquals(_activity.getString(R.string.billing_unavailable), shadowOf(latestAlert()).getMessage());
        assertLocked(cover.getFolio());
    }

    @Test
    public void subscribeFromMenuEndsUnpaid() throws Exception {
        awaitCover();
        Subscribe subscribe = subscribeFromMenu();

        assertTrue(subscribe.getThrowable() instanceof PurchasingException);
        // Unlike a failed purchase, an unpaid subscription shows no alert at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(_model.getSubscriptions().isEmpty());
    }

    @Test
    public void paidReceiptsGoToTheEntitlementServerWhichRefusesThem() throws Exception {
        CoverView cover = awaitCover();
        InAppBillingStandIn.answerPurchasesAsPaid(true);

        // OK with a receipt: the server answers InvalidPurchase, so no "UNSYNCED" entitlement either.
        assertTrue(tap(cover).getThrowable() instanceof PurchasingException);
        assertLocked(cover.getFolio());
        // ITEM_ALREADY_OWNED: the store's receipt is found and sent again.
        assertTrue(tap(cover).getThrowable() instanceof PurchasingException);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLocked(cover.getFolio());

        Subscribe subscribe = subscribeFromMenu();
        assertTrue(subscribe.getThrowable() instanceof PurchasingException);
        // A refused subscription receipt is the one case in this test that shows an alert.
        assertEquals(_activity.getString(R.string.subscription_invalid_purchase), shadowOf(latestAlert()).getMessage());
        assertTrue(_model.getSubscriptions().isEmpty());

        // The next library update sends the store's receipts again; still refused.
        _model.update();
        AppHarness.settle(3000);
        assertLocked(cover.getFolio());
        assertTrue(_model.getSubscriptions().isEmpty());
    }

    @Test
    public void paidReceiptWithTheEntitlementServerDownMarksTheFolioUnsynced() throws Exception {
        CoverView cover = awaitCover();
        InAppBillingStandIn.answerPurchasesAsPaid(true);
        AppHarness.stopServer();

        // With the entitlement server unreachable, the paid purchase ends without a throwable. The
        // folio becomes downloadable with an UNSYNCED entitlement instead of staying locked.
        Operation<?> purchase = tap(cover);

        assertNull(purchase.getThrowable());
        assertEquals("UNSYNCED", cover.getFolio().getEntitlementType());
        assertTrue(cover.getFolio().canDownload());
    }

    /**
     * Polls up to 100 times, settling 100 between tries, and fails with an AssertionError when the
     * cover never appears.
     */
    private CoverView awaitCover() throws Exception {
        for (int i = 0; i < 100; i++) {
            CoverView cover = findCover(_activity.getWindow().getDecorView());
            if (cover != null) {
                return cover;
            }
            AppHarness.settle(100);
        }
        throw new AssertionError("no cover for the paid folio");
    }

    /**
     * Depth-first search of the view tree in child order. It returns the first CoverView whose
     * folio id is the paid one, or null when there is none.
     */
    private static CoverView findCover(View view) {
        if (view instanceof CoverView && ((CoverView) view).getFolio() != null
                && "paid-folio".equals(((CoverView) view).getFolio().getId())) {
            return (CoverView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CoverView found = findCover(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the cover and waits until the operation it started is done. */
    private static Operation<?> tap(CoverView cover) throws Exception {
        // The alert record is cleared first, so a later latestAlert can only return a dialog
        // raised by this tap.
        ShadowAlertDialog.reset();
        // AppHarness.started receives the folio and the click, and it must return an operation for
        // the test to go on.
        Operation<?> operation = AppHarness.started(cover.getFolio(), cover::performClick);
        assertNotNull(operation);
        awaitDone(operation);
        return operation;
    }

    private Subscribe subscribeFromMenu() throws Exception {
        ShadowAlertDialog.reset();
        // A one-element array lets the anonymous handler pass back the operation it sees.
        final Subscribe[] started = new Subscribe[1];
        Signal.Handler<List<?>> handler = new Signal.Handler<List<?>>() {
            @Override
            public void onDispatch(List<?> changes) {
                // Every change dispatch checks the model's current state-changing operation, and
                // it is kept only if it is a Subscribe.
                if (_model.getCurrentStateChangingOperation() instanceof Subscribe) {
                    started[0] = (Subscribe) _model.getCurrentStateChangingOperation();
                }
            }
        };
        ((Signal) _model.getChangedSignal()).add(handler);
        // The fragment handles the item but returns false, as the base class does.
        shadowOf(_activity).clickMenuItem(R.id.action_show_subscribe_dialog);
        // Waits at most 100 rounds of settle(50) for the handler to catch the operation. The
        // handler is then removed, so later dispatches cannot overwrite it.
        for (int i = 0; i < 100 && started[0] == null; i++) {
            AppHarness.settle(50);
        }
        ((Signal) _model.getChangedSignal()).remove(handler);
        assertNotNull(started[0]);
        awaitDone(started[0]);
        return started[0];
    }

    private static void awaitDone(Operation<?> operation) throws Exception {
        // Polls at most 100 rounds of settle(50). After the operation is done, settle(200) gives
        // queued follow-up work time to run before the caller checks alerts and the folio.
        for (int i = 0; i < 100 && !operation.isDone(); i++) {
            AppHarness.settle(50);
        }
        assertTrue(operation.isDone());
        AppHarness.settle(200);
    }

    private static AlertDialog latestAlert() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void assertLocked(Folio folio) {
        // Locked means no entitlement type (null or empty) while the folio can still be purchased.
        assertTrue(folio.getEntitlementType() == null || folio.getEntitlementType().isEmpty());
        assertTrue(folio.canPurchase());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField only looks at the target's own runtime class, so a field inherited from
        // a superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
