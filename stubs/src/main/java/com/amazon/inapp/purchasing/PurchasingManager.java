/*
 * Answers each item data, purchase and purchase-update request on a new thread through the
 * registered observer. Products are reread from a JSON resource on every lookup, and completed
 * purchases stay in a static map until paying is switched off.
 */
package com.amazon.inapp.purchasing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the Amazon in-app purchasing SDK's PurchasingManager (outside code): no store is
 * reached and nothing is charged. Answers arrive on a background thread, as the SDK's do.
 * Products (sku, type, price, description) come from the class-path resource "store_products.json"
 * (stubs/src/main/resources/store_products.json; JSON array of objects with productId, type "inapp" or
 * "subs", price, description).
 * A purchase answers FAILED and the purchase updates hold no receipts: the user stays unpaid.
 * Only a test's own call to {@link #answerPurchasesAsPaid(boolean)} makes purchases complete.
 */
public final class PurchasingManager {

	private static final String USER_ID = "standin-user";
	private static final AtomicInteger _requestCounter = new AtomicInteger();
	private static BasePurchasingObserver _observer;
	private static boolean _answerPaid = false;
	private static final Map<String, Receipt> _owned = new HashMap<String, Receipt>();

	private PurchasingManager() {
	}

	/** For tests only: when true, purchases complete and are owned afterwards. */
	public static synchronized void answerPurchasesAsPaid(boolean paid) {
		_answerPaid = paid;
		if (!paid) {
			_owned.clear();
		}
	}

	public static synchronized void registerObserver(BasePurchasingObserver observer) {
		_observer = observer;
	}

	public static String initiateItemDataRequest(final Set<String> skus) {
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				Map<String, Item> items = new HashMap<String, Item>();
				for (String sku : skus) {
					Item item = findItem(sku);
					if (item != null) {
						items.put(sku, item);
					}
				}
				ItemDataResponse.ItemDataRequestStatus status = items.size() == skus.size()
						? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
						: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
				observer().onItemDataResponse(new ItemDataResponse(requestId, status, items));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				PurchaseResponse response;
				Item item = findItem(sku);
				synchronized (PurchasingManager.class) {
					if (!_answerPaid) {
						response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
					} else if (item == null) {
						response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
					} else if (_owned.containsKey(sku)) {
						response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
					} else {
						SubscriptionPeriod period = item.getItemType() == Item.ItemType.SUBSCRIPTION
								? new SubscriptionPeriod(new java.util.Date(), null) : null;
						Receipt receipt = new Receipt(sku, item.getItemType(), "standin-token-" + sku, period);
						_owned.put(sku, receipt);
						response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
					}
				}
				observer().onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	/**
	 * The offset argument is ignored, so every answer holds all owned receipts at once, with
	 * Offset.BEGINNING and isMore false, where the Amazon SDK pages from the given offset.
	 */
	public static String initiatePurchaseUpdatesRequest(final Offset offset) {
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				Set<Receipt> receipts;
				synchronized (PurchasingManager.class) {
					receipts = new HashSet<Receipt>(_owned.values());
				}
				observer().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
						Collections.unmodifiableSet(receipts), Offset.BEGINNING, false));
			}
		});
		return requestId;
	}

	private static String nextRequestId() {
		return "standin-request-" + _requestCounter.incrementAndGet();
	}

	private static synchronized BasePurchasingObserver observer() {
		return _observer;
	}

	private static void answer(Runnable runnable) {
		if (observer() == null) {
			throw new IllegalStateException("registerObserver must be called first");
		}
		new Thread(runnable, "PurchasingManager stand-in").start();
	}

	private static Item findItem(String sku) {
		InputStream in = null;
		try {
			in = PurchasingManager.class.getResource("/store_products.json").openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			JSONArray products = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.optJSONObject(i);
				if (product != null && sku.equals(product.optString("productId"))) {
					// Any type other than "subs" becomes ENTITLED, so this stub never reports
					// CONSUMABLE items.
					Item.ItemType type = "subs".equals(product.optString("type"))
							? Item.ItemType.SUBSCRIPTION : Item.ItemType.ENTITLED;
					return new Item(sku, type, product.optString("price", null), product.optString("description", null));
				}
			}
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
		return null;
	}
}
