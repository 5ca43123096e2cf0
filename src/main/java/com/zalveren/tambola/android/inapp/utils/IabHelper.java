/*
 * Wraps the billing service behind a setup flag: startSetup connects and, only when the service
 * answers OK for one-time products, sets setupDone, and each inventory query, purchase launch and
 * consumption first calls checkSetupDone, which throws IllegalStateException otherwise. Inventory
 * queries and consumptions each start a new thread and post their listener call through a Handler
 * made on the calling thread. A purchase is split in two: launchPurchaseFlow stores the request
 * code and listener, and handleActivityResult, fed from the activity's onActivityResult, matches
 * the code, clears the listener and reports the parsed Purchase. Service codes and the helper's
 * negative codes both travel in IabResult.
 */
package com.zalveren.tambola.android.inapp.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play in-app billing service (API version 3) for one-time products ("inapp"):
 * setup, inventory (owned purchases and store listings), purchase flow and consumption. Queries and
 * consumptions run on a background thread; their listeners are called on the thread that started
 * them (the main thread).
 * The service comes from InAppBillingServiceStandIn.connect instead of a bindService to the Play
 * Store, which no host here offers. Purchase signatures are not checked here: the backend's
 * purchase check (AbstractMasterActivity.preconsumeAsync) decides whether chips are credited.
 */
public class IabHelper {

	// The billing service's success code; its other codes (1 to 8) are named in getResponseDesc.
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * The helper's codes are negative so they never clash with the service's codes, which run from
	 * 0 upward.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SETUP_FAILED = -1011;

	/**
	 * Every service call names this item type, so subscriptions are never queried or bought here.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	// Keys of the service's Bundles and Intents
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context context;
	private IInAppBillingService service;
	/**
	 * Set only by a successful startSetup and cleared by dispose.
	 */
	private boolean setupDone = false;
	private boolean debugLog = false;

	/**
	 * These two fields hold the one pending purchase; a later successful launch overwrites both.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * base64PublicKey is the app's licence key for purchase signatures, which this helper does not
	 * check (see the class comment).
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so the helper holds no activity; the key argument is not
		// stored.
		context = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public boolean setUpDone() {
		return setupDone;
	}

	/**
	 * Connects to the billing service and checks that it sells one-time products to this app.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		IabResult result;
		try {
			// Any exception from connecting or from the support check ends in the catch below with
			// IABHELPER_SETUP_FAILED.
			service = InAppBillingServiceStandIn.connect(context);
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				setupDone = true;
				result = new IabResult(response, "Setup successful.");
			} else {
				// On a non-OK answer the service is dropped and setupDone stays false, so later
				// calls fail in checkSetupDone.
				service = null;
				result = new IabResult(response, "Error checking for billing v3 support: " + getResponseDesc(response));
			}
		} catch (Exception e) {
			service = null;
			result = new IabResult(IABHELPER_SETUP_FAILED, "Billing service unavailable: " + e);
		}
		logDebug(result.toString());
		if (listener != null) {
			listener.onIabSetupFinished(result);
		}
	}

	public void dispose() {
		setupDone = false;
		service = null;
		purchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Finds the owned purchases and, when querySkuDetails is set, the store listings of the owned
	 * SKUs and of moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// Created on the calling thread before the worker starts, so the listener runs back on
		// that thread; that thread needs a Looper for the Handler to be created.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = new Inventory();
				try {
					// Purchases are read first; any non-OK code below makes the inventory null, so
					// the listener gets the error with no partial inventory.
					int response = queryPurchases(inv);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv, moreSkus);
					}
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory: " + getResponseDesc(response));
						inv = null;
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
					inv = null;
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				logDebug(result.toString());
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws Exception {
		// No continuation token is read back, so only what this single call returns is added.
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = getResponseCodeFromBundle(owned);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		// An OK code without the list counts as a malformed reply.
		if (purchaseDataList == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		for (String purchaseData : purchaseDataList) {
			// A Purchase that fails to parse throws out of here and is reported by
			// queryInventoryAsync as IABHELPER_REMOTE_EXCEPTION.
			inv.addPurchase(new Purchase(purchaseData));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws Exception {
		ArrayList<String> skus = new ArrayList<String>();
		// Owned SKUs come first, then moreSkus without repeats: owned [a] and moreSkus [a, b] give
		// [a, b].
		for (String sku : inv.getOwnedSkus()) {
			skus.add(sku);
		}
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		// With nothing to look up, OK is returned without calling the service.
		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		if (!details.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
			int response = getResponseCodeFromBundle(details);
			// A missing details list returns the bundle's error code, or IABHELPER_BAD_RESPONSE
			// when that code claims OK.
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks the service for the buy intent of sku and starts it; the outcome arrives in the
	 * activity's onActivityResult, which must pass it to handleActivityResult. When the service
	 * refuses at once (e.g. the user cancelled), the listener is told right away.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		IabResult result;
		try {
			// extraData goes to the service with the buy request.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Stored only on the OK path, just before the intent starts, so
				// handleActivityResult can match the result later.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item: " + getResponseDesc(response));
		} catch (android.content.IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		logDebug(result.toString());
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * Handles the result of the purchase flow. Returns false when requestCode is not the one
	 * launchPurchaseFlow was given.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also false when no purchase is pending, for example after dispose or once a result was
		// handled.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the listener runs, so a second result with the same code returns false.
		purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// Cancellation is checked before the null-data case, so a cancel reports
		// IABHELPER_USER_CANCELLED even without data.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else {
			// Read from the intent extras; a missing code counts as OK.
			int response = getResponseCodeFromIntent(data);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item: " + getResponseDesc(response));
			} else if (purchaseData == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsync(purchases, new OnConsumeMultiFinishedListener() {
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				// The single purchase becomes a list of one, so element 0 of each list is its
				// outcome.
				listener.onConsumeFinished(purchases.get(0), results.get(0));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		checkSetupDone("consume");
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one after another; consume catches its own errors, so one
				// failure does not stop the rest and results keep the order of purchases.
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		IabResult result;
		try {
			// The service consumes by purchase token; the SKU is used only in messages.
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			if (response == BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
			} else {
				result = new IabResult(response, "Error consuming sku " + purchase.getSku() + ": " + getResponseDesc(response));
			}
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
		logDebug(result.toString());
		return result;
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * A missing response code means OK, as the service leaves it out on success.
	 */
	private static int getResponseCodeFromBundle(Bundle b) {
		// An Integer or Long 7 gives 7; a value of any other type, such as a String, gives
		// IABHELPER_BAD_RESPONSE.
		Object o = b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	private static int getResponseCodeFromIntent(Intent i) {
		// An intent without extras is treated like a missing code, that is OK.
		Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	private static String getResponseDesc(int code) {
		// The code indexes the array: 7 gives "Item Already Owned", while -1005 falls outside it
		// and gives "Unknown response -1005".
		String[] descs = { "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable",
				"Developer Error", "Error", "Item Already Owned", "Item not owned" };
		if (code >= 0 && code < descs.length) {
			return descs[code];
		}
		return "Unknown response " + code;
	}

	private void logDebug(String msg) {
		// Logs only after enableDebugLogging(true).
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
