package com.adobe.dps.contentviewer.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.dps.contentviewer.MainApplication;
import com.android.vending.billing.InAppBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The store answers unpaid: a purchase ends BILLING_UNAVAILABLE without a receipt (FolioPurchase
 * then alerts and fails, the folio stays locked) and there are no receipts. Only when the test
 * makes the store answer paid does a purchase bring a receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GooglePurchasingServiceTest {

    private static final String PRODUCT = "com.example.magazine.issue2";

    @Before
    public void setUp() throws Exception {
        Field context = MainApplication.class.getDeclaredField("_context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        InAppBillingStandIn.answerPurchasesAsPaid(false);
    }

    @Test
    public void purchaseEndsUnpaidWithoutReceipts() throws Exception {
        GooglePurchasingService service = new GooglePurchasingService(null);

        PurchasingService.PurchaseResponse response = service.purchase(null, PRODUCT, "");

        assertEquals(PurchasingService.Response.BILLING_UNAVAILABLE, response.response);
        assertNull(response.receipt);
        assertTrue(service.getReceipts().isEmpty());
    }

    @Test
    public void paidPurchaseBringsReceiptAndPrice() throws Exception {
        InAppBillingStandIn.answerPurchasesAsPaid(true);
        GooglePurchasingService service = new GooglePurchasingService(null);

        List<Product> products = service.getProducts(Arrays.asList(PRODUCT));
        PurchasingService.PurchaseResponse response = service.purchase(null, PRODUCT, "");

        assertEquals(1, products.size());
        assertEquals("$1.99", products.get(0).price);
        assertEquals(PurchasingService.Response.OK, response.response);
        assertEquals(PRODUCT, response.receipt.productId);
        assertEquals(PurchasingService.Response.ITEM_ALREADY_OWNED, service.purchase(null, PRODUCT, "").response);
        assertEquals(PRODUCT, service.getReceipts().get(0).productId);
    }
}
