/*
 * Implements PurchasingService over the Google Play billing service, which is connected on first
 * use and cached. Every call passes API version 3 and the app's package name, and reads results
 * from the returned Bundle under fixed keys. purchase checks billing support, works out the
 * product type and maps the response code. getReceipts and getProducts each query the in-app type
 * and then the subscription type, and return null on any failed query. A RemoteException ends the
 * call with ERROR or null.
 */
package com.adobe.dps.contentviewer.purchasing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.logging.LoggingService;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * PurchasingService on the Google Play in-app billing service (API version 3).
 */
public class GooglePurchasingService implements PurchasingService {

	/**
	 * Passed as the API version on every billing call.
	 */
	private static final int API_VERSION = 3;
	private static final String TYPE_INAPP = "inapp";
	private static final String TYPE_SUBS = "subs";

	// Google Play billing response codes
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * These codes are translated into Response values in purchase. Any other code maps to ERROR.
	 */
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	/**
	 * Stays null until a connection succeeds, so later calls try to connect again.
	 */
	private IInAppBillingService _billingService = null;

	public GooglePurchasingService(final LoggingService loggingService) {
	}

	/**
	 * Synchronized so that threads arriving together on first use connect only once.
	 */
	private synchronized IInAppBillingService getBillingService() {
		if (_billingService == null) {
			final Context context = MainApplication.getAppContext();
			if (context != null) {
				_billingService = InAppBillingStandIn.connect(context);
			}
		}
		return _billingService;
	}

	private static String getPackageName() {
		final Context context = MainApplication.getAppContext();
		// Null when the application context is not available yet.
		return context != null ? context.getPackageName() : null;
	}

	@Override
	public PurchaseResponse purchase(final Activity activity, final String productId, final String developerPayload) {
		final IInAppBillingService service = getBillingService();
		if (service == null) {
			return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
		}
		try {
			final String packageName = getPackageName();
			// Support is checked for the in-app type only, before any purchase.
			if (service.isBillingSupported(API_VERSION, packageName, TYPE_INAPP) != BILLING_RESPONSE_RESULT_OK) {
				return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
			}
			// A missing RESPONSE_CODE reads as -1 and falls through to ERROR.
			final Bundle buy = service.getBuyIntent(API_VERSION, packageName, productId, typeOf(service, productId), developerPayload);
			final int responseCode = buy.getInt("RESPONSE_CODE", -1);
			DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of [%s] answered %d", productId, responseCode);
			switch (responseCode) {
				case BILLING_RESPONSE_RESULT_OK:
					final String data = buy.getString("INAPP_PURCHASE_DATA");
					// An OK answer without purchase data still counts as a failure.
					if (data == null) {
						return new PurchaseResponse(Response.ERROR, null);
					}
					// The Receipt constructor parses the data as JSON. A JSONException there is
					// caught below and becomes ERROR.
					return new PurchaseResponse(Response.OK, new Receipt(data, buy.getString("INAPP_DATA_SIGNATURE")));
				case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
					return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
				case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
					return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
				case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
					return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
				default:
					return new PurchaseResponse(Response.ERROR, null);
			}
		} catch (RemoteException e) {
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Billing service failed while purchasing %s", productId);
			return new PurchaseResponse(Response.ERROR, null);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data for %s", productId);
			return new PurchaseResponse(Response.ERROR, null);
		}
	}

	/**
	 * A product listed by the store as a subscription is bought as one; anything else as a single
	 * item.
	 */
	private String typeOf(final IInAppBillingService service, final String productId) throws RemoteException {
		// Asks for subscription details of this single id. A non-empty DETAILS_LIST means the
		// store lists it as a subscription, so "subs" is returned. An empty or missing list gives
		// "inapp".
		final Bundle query = new Bundle();
		final ArrayList<String> ids = new ArrayList<String>();
		ids.add(productId);
		query.putStringArrayList("ITEM_ID_LIST", ids);
		final Bundle details = service.getSkuDetails(API_VERSION, getPackageName(), TYPE_SUBS, query);
		final ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		return (list != null && !list.isEmpty()) ? TYPE_SUBS : TYPE_INAPP;
	}

	@Override
	public List<Receipt> getReceipts() {
		final IInAppBillingService service = getBillingService();
		if (service == null) {
			return null;
		}
		final List<Receipt> receipts = new ArrayList<Receipt>();
		try {
			// Collects owned purchases of both types into one list, paging each type with the
			// continuation token, which starts as null for the first page.
			for (final String type : new String[] { TYPE_INAPP, TYPE_SUBS }) {
				String continuationToken = null;
				do {
					final Bundle owned = service.getPurchases(API_VERSION, getPackageName(), type, continuationToken);
					// Any non-OK page returns null, which discards the receipts already gathered,
					// including those of the other type.
					if (owned.getInt("RESPONSE_CODE", -1) != BILLING_RESPONSE_RESULT_OK) {
						DpsLog.w(DpsLogCategory.PURCHASING, "Receipts could not be read, response %d", owned.getInt("RESPONSE_CODE", -1));
						return null;
					}
					final ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					final ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							// Signatures pair with data by index. With 3 purchase entries and 2
							// signatures, the third receipt gets a null signature.
							final String signature = (signatures != null && i < signatures.size()) ? signatures.get(i) : null;
							try {
								receipts.add(new Receipt(data.get(i), signature));
							} catch (JSONException e) {
								// An unreadable entry is skipped and the rest are kept.
								DpsLog.e(DpsLogCategory.PURCHASING, e, "Skipping an unreadable receipt");
							}
						}
					}
					// A null token ends the paging of this type.
					continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
				} while (continuationToken != null);
			}
		} catch (RemoteException e) {
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Billing service failed while reading receipts");
			return null;
		}
		return receipts;
	}

	@Override
	public List<Product> getProducts(final List<String> productIds) {
		final IInAppBillingService service = getBillingService();
		// A missing service and a null id list both give null. An empty id list gives an empty
		// list without a query.
		if (service == null || productIds == null) {
			return null;
		}
		final List<Product> products = new ArrayList<Product>();
		if (productIds.isEmpty()) {
			return products;
		}
		// The same query bundle is sent for both types, so each product is tagged SUBSCRIPTION or
		// SINGLE by the type that listed it.
		final Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
		try {
			for (final String type : new String[] { TYPE_INAPP, TYPE_SUBS }) {
				final Bundle details = service.getSkuDetails(API_VERSION, getPackageName(), type, query);
				// A failed query of either type returns null, which drops products already read.
				if (details.getInt("RESPONSE_CODE", -1) != BILLING_RESPONSE_RESULT_OK) {
					DpsLog.w(DpsLogCategory.PURCHASING, "Products could not be read, response %d", details.getInt("RESPONSE_CODE", -1));
					return null;
				}
				final ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
				if (list == null) {
					continue;
				}
				for (final String json : list) {
					try {
						final JSONObject o = new JSONObject(json);
						// A missing productId reads as an empty string. The price, currency code
						// and description fall back to null. The amount in micros is set only when
						// its key is present.
						products.add(new Product(o.optString("productId"),
								TYPE_SUBS.equals(type) ? Product.Type.SUBSCRIPTION : Product.Type.SINGLE,
								o.optString("price", null),
								o.has("price_amount_micros") ? o.optString("price_amount_micros") : null,
								o.optString("price_currency_code", null),
								o.optString("description", null)));
					} catch (JSONException e) {
						// A malformed entry is skipped and the others are kept.
						DpsLog.e(DpsLogCategory.PURCHASING, e, "Skipping an unreadable product");
					}
				}
			}
		} catch (RemoteException e) {
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Billing service failed while reading products");
			return null;
		}
		return products;
	}
}
