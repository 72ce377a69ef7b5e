package com.amazon.inapp.purchasing;

import android.content.Context;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public abstract class BasePurchasingObserver {
	private final Context _context;

	public BasePurchasingObserver(Context context) {
		_context = context;
	}

	Context getContext() {
		return _context;
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}
}
