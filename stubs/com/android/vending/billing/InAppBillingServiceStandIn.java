// Stand-in for the Google Play in-app billing service (API version 3) behind IInAppBillingService.
// The app's IabHelper gets it from connect(Context) instead of binding the Play Store's service
// (intent com.android.vending.billing.InAppBillingService.BIND), which no host here offers.
// It answers unpaid: nothing is owned, and a purchase request is answered USER_CANCELED, so the user
// pays nothing. Only a test's own call setAnswerPaid(true) makes it sell: the purchase is then owned
// (until consumed) and the buy intent's Intent holds what the Play purchase screen returns on success
// (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), for the test to hand to
// IabHelper.handleActivityResult with RESULT_OK. The stand-in cannot sign, so the signature is empty.
// Store listings: this store has no catalogue of its own, so every requested SKU is listed, titled
// with its SKU, at one flat price, PRICE (PRICE_MICROS, USD).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn implements IInAppBillingService {

	public static final String PRICE = "$0.99";
	public static final long PRICE_MICROS = 990000;

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private static InAppBillingServiceStandIn instance = null;
	private static volatile boolean answerPaid = false;

	private final Context context;
	/** Owned purchases (purchase data JSON) by SKU. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private int orders = 0;

	private InAppBillingServiceStandIn(Context context) {
		this.context = context;
	}

	public static synchronized IInAppBillingService connect(Context context) {
		if (instance == null) {
			instance = new InAppBillingServiceStandIn(context.getApplicationContext());
		}
		return instance;
	}

	/** For a test only: true makes purchase requests succeed as if the user paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus) {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE)
						.put("price_amount_micros", PRICE_MICROS).put("price_currency_code", "USD")
						.put("title", sku).put("description", "").toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (!answerPaid) {
			answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			return answer;
		}
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return answer;
		}
		orders++;
		JSONObject purchase;
		try {
			purchase = new JSONObject().put("orderId", "STANDIN." + orders).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", "standin-token-" + orders);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		owned.put(sku, purchase);
		Intent result = new Intent();
		result.putExtra("RESPONSE_CODE", RESULT_OK);
		result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		result.putExtra("INAPP_DATA_SIGNATURE", "");
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, result,
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue().toString());
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(e.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
