package com.amazon.inapp.purchasing;

import java.util.Date;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public final class SubscriptionPeriod {
	private final Date _start;
	private final Date _end;

	SubscriptionPeriod(Date start, Date end) {
		_start = start;
		_end = end;
	}

	public Date getStartDate() { return _start; }
	public Date getEndDate() { return _end; }
}
