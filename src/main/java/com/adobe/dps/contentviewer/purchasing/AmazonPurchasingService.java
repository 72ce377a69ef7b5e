/*
 * Adapts the Amazon SDK to the app's PurchasingService by calling the blocking
 * AmazonPurchasingManager and mapping its responses. A null from the manager (no answer in time,
 * or a failed request) becomes ERROR or a null list. SDK statuses are translated into the app's
 * Response values.
 */
package com.adobe.dps.contentviewer.purchasing;

import android.app.Activity;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * PurchasingService on the Amazon in-app purchasing SDK.
 */
public class AmazonPurchasingService implements PurchasingService {

	private final AmazonPurchasingManager _manager;

	public AmazonPurchasingService(final AmazonPurchasingManager manager) {
		_manager = manager;
	}

	@Override
	public PurchaseResponse purchase(final Activity activity, final String productId, final String developerPayload) throws InterruptedException {
		// Blocks for up to the manager's timeout.
		final com.amazon.inapp.purchasing.PurchaseResponse response = _manager.purchase(productId);
		if (response == null) {
			return new PurchaseResponse(Response.ERROR, null);
		}
		DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of [%s] answered %s", productId, response.getPurchaseRequestStatus());
		// Only SUCCESSFUL carries a receipt, which pairs the SDK receipt with the user id. Every
		// status not listed here maps to ERROR.
		switch (response.getPurchaseRequestStatus()) {
			case SUCCESSFUL:
				return new PurchaseResponse(Response.OK, new Receipt(response.getReceipt(), response.getUserId()));
			case ALREADY_ENTITLED:
				return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
			case INVALID_SKU:
				return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
			default:
				return new PurchaseResponse(Response.ERROR, null);
		}
	}

	@Override
	public List<Receipt> getReceipts() throws InterruptedException {
		final List<Receipt> receipts = new ArrayList<Receipt>();
		// Reads the purchase history page by page, starting at BEGINNING and continuing from the
		// offset each response returns until isMore is false.
		Offset offset = Offset.BEGINNING;
		PurchaseUpdatesResponse response;
		do {
			response = _manager.getPurchaseUpdates(offset);
			// One failed page discards the receipts already gathered. The caller gets null, never
			// a partial list.
			if (response == null || response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
				DpsLog.w(DpsLogCategory.PURCHASING, "Amazon purchase updates could not be read");
				return null;
			}
			for (final com.amazon.inapp.purchasing.Receipt receipt : response.getReceipts()) {
				receipts.add(new Receipt(receipt, response.getUserId()));
			}
			offset = response.getOffset();
		} while (response.isMore());
		return receipts;
	}

	@Override
	public List<Product> getProducts(final List<String> productIds) throws InterruptedException {
		// A null id list gives null, while an empty list gives an empty result without contacting
		// the SDK.
		if (productIds == null) {
			return null;
		}
		final List<Product> products = new ArrayList<Product>();
		if (productIds.isEmpty()) {
			return products;
		}
		// The HashSet drops duplicate ids, so each SKU is asked for once.
		final ItemDataResponse response = _manager.getItemData(new HashSet<String>(productIds));
		// Only FAILED counts as an error. Any other status still reads whatever item data came
		// back.
		if (response == null || response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
			DpsLog.w(DpsLogCategory.PURCHASING, "Amazon item data could not be read");
			return null;
		}
		for (final Item item : response.getItemData().values()) {
			// Amazon gives one price string, so the amount and currency code slots are left null.
			products.add(new Product(item.getSku(),
					item.getItemType() == Item.ItemType.SUBSCRIPTION ? Product.Type.SUBSCRIPTION : Product.Type.SINGLE,
					item.getPrice(), null, null, item.getDescription()));
		}
		return products;
	}
}
