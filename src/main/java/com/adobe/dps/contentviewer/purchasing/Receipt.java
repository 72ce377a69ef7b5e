package com.adobe.dps.contentviewer.purchasing;

import android.os.Bundle;
import android.util.Base64;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.model.Marketplace;
import com.amazon.inapp.purchasing.Item;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common wrapper for Google Play/Amazon/Samsung In-App Purchase Receipts
 */
public class Receipt {
	
	// Common fields.
	public final Marketplace marketplace;
	public final String productId; // note that for Samsung receipts this is the Adobe Product ID
	public final String purchaseToken;
	public final String userId;
	public final Product.Type type;
	public final Date subscriptionStartDate;
	public final Date subscriptionEndDate;
	
	// Google Receipt Fields.
	public final String googleOrderId;
	public final String googleSignature;
	public final String googlePackageName;
	public final Date googlePurchaseTime;
	public final State googlePurchaseState;
	public final String googlePayload; // named "developerPayload" in a Google Receipt JSON
	public final String googleOriginalJson;

	// Samsung Receipt Fields
	public final String samsungDeviceId;
	public final String samsungPublisherId;
	public final String samsungProductId;
	public final boolean samsungIsTest;
	
	
	/**
	 * Construct a Google Play Receipt from the original JSON and signature from Google.
	 * @param originalJSON the original signed JSON from Google.
	 * @param signature the original signature from Google.
	 * @throws JSONException if the JSON cannot be parsed.
	 */
	public Receipt(final String originalJSON, final String signature) throws JSONException {
		this.marketplace = Marketplace.GOOGLE;
		
		this.googleOriginalJson = originalJSON;
		this.googleSignature = signature;
		// Malformed JSON throws JSONException here. The original JSON and signature are kept
		// unchanged because toString returns them as signedData and signature.
		final JSONObject jsonObject = new JSONObject(googleOriginalJson);
		
		// optString gives an empty string, not null, for an absent key, so missing Google fields
		// read as "".
		this.productId = jsonObject.optString("productId");
		this.purchaseToken = jsonObject.optString("purchaseToken");
		
		this.googleOrderId = jsonObject.optString("orderId");
		this.googlePackageName = jsonObject.optString("packageName");
		
		// A missing purchaseTime reads as 0, giving Date(0), the Unix epoch.
		this.googlePurchaseTime = new Date(jsonObject.optLong("purchaseTime"));
		// A missing purchaseState reads as 0, which is PURCHASED. A value other than 0, 1 or 2
		// makes fromInt throw IllegalArgumentException out of this constructor.
		this.googlePurchaseState = Receipt.State.fromInt(jsonObject.optInt("purchaseState"));
		this.googlePayload = jsonObject.optString("developerPayload");
		
		// Below fields are not part of a Google Play Receipt.
		this.userId = null;
		// A Google receipt is always typed SINGLE, and no subscription dates are read from it.
		this.type = Product.Type.SINGLE;
		this.subscriptionStartDate = null;
		this.subscriptionEndDate = null;
		this.samsungDeviceId = null;
		this.samsungPublisherId = null;
		this.samsungProductId = null;
		this.samsungIsTest = false;
	}
	
	/**
	 * Construct a Receipt instance from the supplied Purchasing Handler Receipt Data.
	 * @param receipt the Amazon Receipt instance.
	 * @param userId the Amazon userId for the respective Amazon In-App Purchase service.
	 * @throws IllegalArgumentException if supplied purchase data is invalid.
	 */
	public Receipt(final com.amazon.inapp.purchasing.Receipt receipt, final String userId)
	throws IllegalArgumentException {
		if (receipt == null) {
			throw new IllegalArgumentException("receipt should not be null");
		}
		this.marketplace = Marketplace.AMAZON;
		
		this.userId = userId;
		this.purchaseToken = receipt.getPurchaseToken();
		this.productId = receipt.getSku();
		// getSubscriptionPeriod is only dereferenced for SUBSCRIPTION items.
		if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
			this.type = Product.Type.SUBSCRIPTION;
			this.subscriptionStartDate = receipt.getSubscriptionPeriod().getStartDate();
			this.subscriptionEndDate = receipt.getSubscriptionPeriod().getEndDate();
		} else {
			this.type = Product.Type.SINGLE;
			this.subscriptionStartDate = null;
			this.subscriptionEndDate = null;
		}
		
		// Clear unrelated fields.
		this.googleOrderId = null;
		this.googleSignature = null;
		this.googlePackageName = null;
		this.googlePurchaseTime = null;
		this.googlePurchaseState = null;
		this.googlePayload = null;
		this.googleOriginalJson = null;
		this.samsungDeviceId = null;
		this.samsungPublisherId = null;
		this.samsungProductId = null;
		this.samsungIsTest = false;
	}
	
	/**
	 * Construct a Samsung Receipt Instance from the Handler Message Data.
	 * @param data the Handler Message Data.
	 * @throws IllegalArgumentException if the provided Handler Message Data is null.
	 */
	public Receipt(final Bundle data) {
		if (data == null) {
			throw new IllegalArgumentException("receipt should not be null");
		}
		this.marketplace = Marketplace.SAMSUNG;
		
		// getString yields null for a missing key, and getInt and getBoolean yield 0 and false. A
		// missing orderType therefore gives SINGLE.
		this.productId = data.getString("adobeProductId");
		this.purchaseToken = data.getString("purchaseId");
		
		this.userId = data.getString("userId");
		this.samsungDeviceId = data.getString("deviceId");
		this.samsungIsTest = data.getBoolean("isTest");
		
		this.samsungPublisherId = data.getString("publisherId");
		this.samsungProductId = data.getString("samsungProductId");
		
		final int type = data.getInt("orderType");
		// Only orderType 4 maps to SUBSCRIPTION. toString writes back 4 for subscriptions and 1
		// otherwise, so an incoming 2 is re-emitted as 1.
		if (type == 4) {
			this.type = Product.Type.SUBSCRIPTION;
		} else {
			this.type = Product.Type.SINGLE;
		}
		
		// Clear unrelated fields.
		this.subscriptionStartDate = null;
		this.subscriptionEndDate = null;
		this.googleOrderId = null;
		this.googleSignature = null;
		this.googlePackageName = null;
		this.googlePurchaseTime = null;
		this.googlePurchaseState = null;
		this.googlePayload = null;
		this.googleOriginalJson = null;
	}
	
	@Override
	public String toString() {
		// Google and Amazon receipts come out as plain JSON. Samsung comes out as Base64 of UTF-8
		// JSON using the same keys the Bundle constructor reads.
		final JSONObject receiptData = new JSONObject();
		try {
			if (this.marketplace == Marketplace.GOOGLE) {
				receiptData.put("signedData", googleOriginalJson);
				receiptData.put("signature", googleSignature);
				return receiptData.toString();
			} else if (this.marketplace == Marketplace.AMAZON) {
				receiptData.put("purchaseToken", purchaseToken);
				// JSONObject.put with a null value leaves the key out, so a null userId produces
				// {"purchaseToken": ...} only.
				receiptData.put("userId", userId);
				return receiptData.toString();
			} else if (this.marketplace == Marketplace.SAMSUNG) {
				receiptData.put("adobeProductId", productId);
				receiptData.put("purchaseId", purchaseToken);
				receiptData.put("userId", userId);
				final int type = (this.type == Product.Type.SUBSCRIPTION ? 4 : 1);
				receiptData.put("orderType", type);
				receiptData.put("deviceId", samsungDeviceId);
				receiptData.put("publisherId", samsungPublisherId);
				receiptData.put("samsungProductId", samsungProductId);
				receiptData.put("isTest", samsungIsTest);
				final String stringData = receiptData.toString();
				final byte[] encoded = stringData.getBytes("UTF-8");
				// Base64.DEFAULT wraps lines at 76 characters and appends a trailing newline.
				return Base64.encodeToString(encoded, Base64.DEFAULT);
			}
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", e);
		} catch (UnsupportedEncodingException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", e);
		}
		// Returned on an encoding failure, or for a marketplace with no branch above.
		return "";
	}
	
	/**
	 * Describes a purchase state for a purchase.
	 */
	public static enum State {
		/**
		 * Purchased.
		 */
		PURCHASED(0),
		
		/**
		 * Purchase cancelled.
		 */
		CANCELLED(1),
		
		/**
		 * Purchase refunded.
		 */
		REFUNDED(2);
		
		/**
		 * The purchase state integer.
		 */
		private final int _state;
		
		/**
		 * Construct a purchase state with the given state integer.
		 * @param value the state integer
		 */
		private State(final int value) {
			_state = value;
		}
		
		/**
		 * Retrieve the integer equivalent of this state.
		 * 
		 * @return the State integer.
		 */
		public int toInt() {
			return _state;
		}
		
		/**
		 * Retrieve the State instance provided the state integer.
		 * 
		 * @param value the state integer
		 * @return the respective State for the provided state integer.
		 * @throws IllegalArgumentException if no State matches the integer.
		 */
		public static State fromInt(final int value) {
			for (State state: State.values()) {
				if (state.toInt() == value) {
					return state;
				}
			}
			// Also reached from the Google constructor when purchaseState is outside 0 to 2.
			throw new IllegalArgumentException("Unknown purchase state");
		}
	}
}
