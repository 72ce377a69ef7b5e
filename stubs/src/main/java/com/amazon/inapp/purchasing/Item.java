package com.amazon.inapp.purchasing;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public final class Item {

	public static enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String _sku;
	private final ItemType _itemType;
	private final String _price;
	private final String _description;

	Item(String sku, ItemType itemType, String price, String description) {
		_sku = sku;
		_itemType = itemType;
		_price = price;
		_description = description;
	}

	public String getSku() { return _sku; }
	public ItemType getItemType() { return _itemType; }
	public String getPrice() { return _price; }
	public String getDescription() { return _description; }
}
