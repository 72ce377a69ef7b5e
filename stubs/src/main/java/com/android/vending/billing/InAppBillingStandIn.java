/*
 * Serves billing calls synchronously from one shared instance. Product details and listing checks
 * reread the JSON resource each time. Purchases completed while paying is switched on are kept as
 * purchase-data JSON in a map, which switching it off clears.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Google Play billing service: no store is reached and nothing is charged.
 * Products (id, type, price, description) come from the class-path resource "store_products.json"
 * (stubs/src/main/resources/store_products.json), a JSON array of objects with productId, type ("inapp" or
 * "subs"), price, price_amount_micros, price_currency_code and description.
 * A purchase answers BILLING_UNAVAILABLE (3) and there are no receipts: the user stays unpaid.
 * Only a test's own call to {@link #answerPurchasesAsPaid(boolean)} makes purchases complete.
 */
public final class InAppBillingStandIn implements IInAppBillingService {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static InAppBillingStandIn _instance;

	private static boolean _answerPaid = false;

	/** purchase data JSON by product id, for purchases completed while answering paid */
	private final Map<String, String> _owned = new HashMap<String, String>();

	private InAppBillingStandIn() {
	}

	/** In place of binding the billing service: returns the shared stand-in. */
	public static synchronized IInAppBillingService connect(Context context) {
		if (_instance == null) {
			_instance = new InAppBillingStandIn();
		}
		return _instance;
	}

	/** For tests only: when true, purchases complete and are owned afterwards. */
	public static synchronized void answerPurchasesAsPaid(boolean paid) {
		_answerPaid = paid;
		if (!paid && _instance != null) {
			synchronized (_instance._owned) {
				_instance._owned.clear();
			}
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
		JSONArray products = readProducts();
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			if (product != null && type.equals(product.optString("type", "inapp"))
					&& wanted != null && wanted.contains(product.optString("productId"))) {
				details.add(product.toString());
			}
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		synchronized (InAppBillingStandIn.class) {
			if (!_answerPaid) {
				result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
				return result;
			}
		}
		if (!isListed(sku)) {
			result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return result;
		}
		synchronized (_owned) {
			if (_owned.containsKey(sku)) {
				result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return result;
			}
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("orderId", "standin." + System.currentTimeMillis());
				purchase.put("packageName", packageName);
				purchase.put("productId", sku);
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("developerPayload", developerPayload);
				purchase.put("purchaseToken", "standin-token-" + sku);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			_owned.put(sku, purchase.toString());
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putString("INAPP_PURCHASE_DATA", purchase.toString());
			// The signature is left empty, whereas Google Play signs each purchase's data.
			result.putString("INAPP_DATA_SIGNATURE", "");
		}
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (_owned) {
			for (String sku : _owned.keySet()) {
				if (type.equals(typeOf(sku))) {
					data.add(_owned.get(sku));
					signatures.add("");
				}
			}
		}
		// The continuation token is ignored and no INAPP_CONTINUATION_TOKEN is returned, so all
		// owned items of the type come in one answer.
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	private boolean isListed(String sku) {
		return typeOf(sku) != null;
	}

	private String typeOf(String sku) {
		JSONArray products = readProducts();
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			if (product != null && sku.equals(product.optString("productId"))) {
				return product.optString("type", "inapp");
			}
		}
		return null;
	}

	private JSONArray readProducts() {
		InputStream in = null;
		try {
			in = InAppBillingStandIn.class.getResource("/store_products.json").openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			return new JSONArray();
		} catch (JSONException e) {
			return new JSONArray();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
