package com.amazon.inapp.purchasing;

import java.util.Map;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public final class ItemDataResponse {
	public static enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final String _requestId;
	private final ItemDataRequestStatus _status;
	private final Map<String, Item> _itemData;

	ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData) {
		_requestId = requestId;
		_status = status;
		_itemData = itemData;
	}

	public String getRequestId() { return _requestId; }
	public ItemDataRequestStatus getItemDataRequestStatus() { return _status; }
	public Map<String, Item> getItemData() { return _itemData; }
}
