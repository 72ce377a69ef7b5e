/*
 * Bridges the Amazon SDK's callback style to blocking calls. Each public request creates a future,
 * starts the SDK request and stores the future under the returned request id while holding
 * _pending. The calling thread then waits up to the timeout. The SDK's response callbacks find the
 * future by request id through deliver and complete it, which wakes the waiting thread. The map is
 * the only shared state, and every access to it takes its lock.
 */
package com.adobe.dps.contentviewer.purchasing;

import com.adobe.dps.contentviewer.MainApplication;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.common.util.concurrent.SettableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Turns the Amazon purchasing SDK's request/callback pairs into blocking calls. Each call returns
 * the SDK's response, or null when none arrived in time.
 */
public class AmazonPurchasingManager extends BasePurchasingObserver {

	/**
	 * How long each blocking call waits before giving up and returning null.
	 */
	private static final long RESPONSE_TIMEOUT_SECONDS = 60;

	/** Waiting callers by request id. Requests are started while holding this map, so an answer
	 * arriving at once still finds its caller. */
	private final Map<String, SettableFuture<Object>> _pending = new HashMap<String, SettableFuture<Object>>();

	public AmazonPurchasingManager() {
		// Registering in the constructor means the callbacks reach this instance from its first
		// request on.
		super(MainApplication.getAppContext());
		PurchasingManager.registerObserver(this);
	}

	public ItemDataResponse getItemData(final Set<String> skus) throws InterruptedException {
		final SettableFuture<Object> future = SettableFuture.create();
		synchronized (_pending) {
			// The put runs under the same lock deliver takes. So an answer that arrives before put
			// returns waits for the lock and then finds the future.
			_pending.put(PurchasingManager.initiateItemDataRequest(skus), future);
		}
		return (ItemDataResponse) await(future);
	}

	public PurchaseResponse purchase(final String sku) throws InterruptedException {
		final SettableFuture<Object> future = SettableFuture.create();
		synchronized (_pending) {
			_pending.put(PurchasingManager.initiatePurchaseRequest(sku), future);
		}
		return (PurchaseResponse) await(future);
	}

	public PurchaseUpdatesResponse getPurchaseUpdates(final Offset offset) throws InterruptedException {
		final SettableFuture<Object> future = SettableFuture.create();
		synchronized (_pending) {
			_pending.put(PurchasingManager.initiatePurchaseUpdatesRequest(offset), future);
		}
		return (PurchaseUpdatesResponse) await(future);
	}

	/**
	 * Blocks the caller. An interrupt propagates to the caller, while a failure or timeout is
	 * logged and turned into null.
	 */
	private Object await(final SettableFuture<Object> future) throws InterruptedException {
		try {
			return future.get(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Amazon purchasing request failed");
		} catch (TimeoutException e) {
			DpsLog.w(DpsLogCategory.PURCHASING, e, "Amazon purchasing request got no answer");
		}
		return null;
	}

	/**
	 * Removing the entry makes each request id answered at most once. An answer whose id has no
	 * entry is logged and dropped.
	 */
	private void deliver(final String requestId, final Object response) {
		final SettableFuture<Object> future;
		synchronized (_pending) {
			// The future is set outside the lock, so the waiting thread wakes without contending
			// for _pending.
			future = _pending.remove(requestId);
		}
		if (future != null) {
			future.set(response);
		} else {
			DpsLog.w(DpsLogCategory.PURCHASING, "Dropping an answer to unknown request %s", requestId);
		}
	}

	/**
	 * All three callbacks route through deliver.
	 */
	@Override
	public void onItemDataResponse(final ItemDataResponse response) {
		deliver(response.getRequestId(), response);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		deliver(response.getRequestId(), response);
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		deliver(response.getRequestId(), response);
	}
}
