package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * STAND-IN for the Google Play in-app billing service (API version 3), which is outside code.
 * Only the members the app calls; obtain one with {@link InAppBillingStandIn#connect}.
 */
public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** Bundle: RESPONSE_CODE, DETAILS_LIST (JSON strings). skusBundle holds ITEM_ID_LIST. */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/**
	 * Bundle: RESPONSE_CODE; when the purchase completed, INAPP_PURCHASE_DATA and
	 * INAPP_DATA_SIGNATURE (the stand-in hands back the purchase result at once instead of a buy
	 * intent).
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Bundle: RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
}
