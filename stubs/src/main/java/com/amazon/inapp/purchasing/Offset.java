package com.amazon.inapp.purchasing;

/*
 * STAND-IN for the Amazon in-app purchasing SDK (outside code): only the members the app calls.
 * See PurchasingManager for how the stand-in answers.
 */
public final class Offset {
	public static final Offset BEGINNING = new Offset();

	private Offset() {
	}
}
