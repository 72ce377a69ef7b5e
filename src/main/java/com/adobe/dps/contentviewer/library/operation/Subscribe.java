/*
 * Turns the result of a subscription purchase into library state. doWork checks the response
 * status. On OK it parses the receipt into a Subscription, then either registers the receipt with
 * the entitlement service, adds the subscription to the library model and persists it, or updates
 * the local subscription stored under the same hash key. Other known statuses are only logged and
 * end the operation without an error, while unknown statuses and missing data raise
 * PurchasingException.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.ViewerException;
import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.library.model.LibraryModel;
import com.adobe.dps.contentviewer.library.operation.exceptions.PurchasingException;
import com.adobe.dps.contentviewer.model.FolioFactory;
import com.adobe.dps.contentviewer.model.Subscription;
import com.adobe.dps.contentviewer.purchasing.PurchasingService;
import com.adobe.dps.contentviewer.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {

	@Inject
	EntitlementService _entitlementService;
	@Inject
	FolioFactory _folioFactory;
	
	private LibraryModel _libraryModel;
	private PurchasingService.PurchaseResponse _response;
	private String _productId; // For logging purposes only

	protected Subscribe(LibraryModel libraryModel, String productId,
			PurchasingService.PurchaseResponse response) {
		super(true);
		_libraryModel = libraryModel;
		_response = response;
		_productId = productId;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// Runs after construction; the library model passed to the constructor becomes the
		// operation's owner.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {

		// Check if we have a proper PurchaseResponse
		if(_response == null) {
			// A null response is a failure, not a no-op: the operation ends with
			// PurchasingException.
			throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
		}
		
		if(_response.response == PurchasingService.Response.OK) {

			DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");

			// Did we get a receipt?
			if(_response.receipt == null) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
				// An OK status without a receipt is a failure, since the subscription is built
				// from the receipt.
				throw new PurchasingException("No receipt found");
			}

			// Parse the receipt
			Subscription subscription = _folioFactory.createSubscription(_response.receipt);

			// Is there a subscription for this publication already?
			if(!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {

				// Store the subscription locally and tell the dudes about it
				registerSubscriptionReceipt(_response.receipt); 		// Register receipt with the backend, which will validate the receipt and make the content available for download
				// Reached only if registration returned normally; a registration failure throws
				// before anything is added to the model or persisted. _key is inherited state
				// passed on to the model.
				_libraryModel.addSubscriptions(_key, Arrays.asList(subscription));		// Add the subscription to the library model
				subscription.persist(); 					// Also persist the Entitlement, not just the Receipt
			} else {

				// A subscription is present already, so update it with the receipt
				Subscription localSubscription = _libraryModel.getSubscriptions().get(subscription.getHashKey());
				// The existing subscription is matched by hash key, and persisting happens only
				// when updateWith returns true.
				if(localSubscription.updateWith(_key, _response.receipt)) {
					subscription.persist(); 			// Store the Entitlement and Receipt
				}
			}

		} else if(_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
			// This status and the next two are only logged and return normally, so the operation
			// succeeds with no change to the library.
			DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
		} else if(_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
			DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
		} else if(_response.response == PurchasingService.Response.ERROR) {
			DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
		} else {
			DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
			// Any other status value is unexpected and fails the operation.
			throw new PurchasingException("Reponse: "+_response);
		}
	}

	/**
	 * Wraps receipt registration so that every failure surfaces as a PurchasingException.
	 * INVALID_PURCHASE and PUBLICATION_CONFIGURATION each carry an alert message id, and NOT_FOUND
	 * gets its own text. Any other exception, whether a ViewerException or not, gets a generic
	 * message.
	 */
	private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException {
		try {
			_entitlementService.registerSubscriptionReceipt(receipt);
		} catch(Exception e) {
			if(e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
				throw new PurchasingException(null, 2131296357);
			} else if(e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
				throw new PurchasingException(null, 2131296360);
			} else if(e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
				throw new PurchasingException("Account ID not found");
			} else {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
				throw new PurchasingException("Subscription receipt validation failed.");
			}
		}
	}
}
