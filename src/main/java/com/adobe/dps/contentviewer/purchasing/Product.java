package com.adobe.dps.contentviewer.purchasing;

/**
 * A product as the store lists it.
 */
public class Product {

	public static enum Type {
		SINGLE,
		SUBSCRIPTION
	}

	public final String id;
	public final Type type;
	/** The formatted price with its currency, e.g. "$1.99". */
	public final String price;
	/** The price in millionths of the currency unit, as text, or null if the store gives none. */
	public final String priceAmountMicros;
	/** ISO 4217 currency code, or null if the store gives none. */
	public final String priceCurrencyCode;
	public final String description;

	public Product(final String id, final Type type, final String price, final String priceAmountMicros,
			final String priceCurrencyCode, final String description) {
		this.id = id;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		this.description = description;
	}

	@Override
	public String toString() {
		return "Product [id=" + id + ", type=" + type + ", price=" + price + "]";
	}
}
