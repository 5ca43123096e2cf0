// Stand-in for com.android.vending.billing.IInAppBillingService, the AIDL interface of the Google Play
// in-app billing service (API version 3): the calls the app's IabHelper makes. The stand-in service
// behind it is InAppBillingServiceStandIn.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
