package com.adobe.dps.contentviewer.purchasing;

import android.app.Activity;

import java.util.List;

/**
 * An app store's in-app purchasing. Every call blocks until the store answers, so none may be
 * made on the UI thread.
 */
public interface PurchasingService {

	/**
	 * How the store answered a purchase request.
	 */
	public static enum Response {
		OK,
		ITEM_ALREADY_OWNED,
		ITEM_UNAVAILABLE,
		BILLING_UNAVAILABLE,
		ERROR
	}

	/**
	 * The store's answer to a purchase request, with the receipt when the purchase completed.
	 */
	public static class PurchaseResponse {
		public final Response response;
		public Receipt receipt;

		public PurchaseResponse(final Response response, final Receipt receipt) {
			this.response = response;
			this.receipt = receipt;
		}

		@Override
		public String toString() {
			return "PurchaseResponse [response=" + response + ", receipt=" + receipt + "]";
		}
	}

	/**
	 * Buys the given product.
	 * @param activity the activity the store's purchase UI is shown over
	 * @param productId the store's product id
	 * @param developerPayload text the store hands back with the receipt
	 * @return the store's answer, never null
	 */
	public PurchaseResponse purchase(Activity activity, String productId, String developerPayload) throws InterruptedException;

	/**
	 * @return the receipts of everything the user owns in the store, or null if the store could
	 *         not be asked
	 */
	public List<Receipt> getReceipts() throws InterruptedException;

	/**
	 * @return the store's listing (price, description) of the products it knows among the given
	 *         ids, or null if the store could not be asked
	 */
	public List<Product> getProducts(List<String> productIds) throws InterruptedException;
}
