package com.amazon.inapp.purchasing;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public final class PurchaseResponse {
	public static enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String _requestId;
	private final String _userId;
	private final PurchaseRequestStatus _status;
	private final Receipt _receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		_requestId = requestId;
		_userId = userId;
		_status = status;
		_receipt = receipt;
	}

	public String getRequestId() { return _requestId; }
	public String getUserId() { return _userId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return _status; }
	public Receipt getReceipt() { return _receipt; }
}
