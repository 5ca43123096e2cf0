package com.zalveren.tambola.android.inapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, parsed from the JSON the billing service returns.
 */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final long priceAmountMicros;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		this.sku = o.getString("productId");
		this.price = o.optString("price");
		this.priceAmountMicros = o.optLong("price_amount_micros");
	}

	String getSku() {
		return sku;
	}

	/**
	 * Formatted price with its currency, e.g. "$0.99".
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * Price in millionths of the currency unit, e.g. 990000 for $0.99.
	 */
	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
