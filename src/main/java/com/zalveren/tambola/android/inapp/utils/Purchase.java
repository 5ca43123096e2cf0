/*
 * Parses one purchase record from the billing service's JSON into its SKU, token and developer
 * payload. All parsing happens in the constructor, and the getters only return the stored fields.
 */
package com.zalveren.tambola.android.inapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, parsed from the purchase data JSON the billing service returns.
 */
public class Purchase {
	private final String sku;
	private final String token;
	private final String developerPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// getString throws JSONException when productId is absent, so a record without a SKU never
		// becomes a Purchase.
		this.sku = o.getString("productId");
		// Reads "token" and falls back to "purchaseToken". If neither key exists, optString yields
		// the empty string, not null.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
