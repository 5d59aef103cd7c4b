/*
 * Stand-in for the Play store's in-app billing interface (API version 3), which no registry serves
 * here. It declares only what billing.InAppBillingHelper and billing.BillingServiceConnection call,
 * with the signatures they use. The service is reached in the same process only: asInterface hands
 * back the Stub that the bound service returned (see stubs/billing, StoreBillingService).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** 0 when the store sells items of this type ("inapp", "subs") to this package. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle holds "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST" (JSON strings). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** The answer holds "RESPONSE_CODE" and, when it is 0, the "BUY_INTENT" PendingIntent. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/** The answer holds "RESPONSE_CODE" and "INAPP_PURCHASE_ITEM_LIST" (the owned product ids). */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local service behind the binder; null when there is none in this process. */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
