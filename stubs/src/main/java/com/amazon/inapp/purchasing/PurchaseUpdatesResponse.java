package com.amazon.inapp.purchasing;

import java.util.Set;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public final class PurchaseUpdatesResponse {
	public static enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String _requestId;
	private final String _userId;
	private final PurchaseUpdatesRequestStatus _status;
	private final Set<Receipt> _receipts;
	private final Offset _offset;
	private final boolean _isMore;

	PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset, boolean isMore) {
		_requestId = requestId;
		_userId = userId;
		_status = status;
		_receipts = receipts;
		_offset = offset;
		_isMore = isMore;
	}

	public String getRequestId() { return _requestId; }
	public String getUserId() { return _userId; }
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return _status; }
	public Set<Receipt> getReceipts() { return _receipts; }
	public Offset getOffset() { return _offset; }
	public boolean isMore() { return _isMore; }
}
