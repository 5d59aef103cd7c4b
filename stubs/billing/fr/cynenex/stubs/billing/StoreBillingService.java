/*
 * Stand-in for the Play store's billing service, for tests and the start: the app's
 * InAppBillingHelper binds it where Android would bind the store's service. It takes no payment:
 * billing is supported, the products of its own list (the paid publications of the sample
 * catalogue in stubs/backoffice) have details, nothing is owned, and a buy never succeeds
 * (getBuyIntent answers ITEM_UNAVAILABLE and gives no buy intent). Only a test's own call,
 * markOwned(sku), makes a product owned: getPurchases then lists it and getBuyIntent answers
 * ITEM_ALREADY_OWNED (7).
 */
package fr.cynenex.stubs.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends Service {

	static final int RESULT_OK = 0;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ITEM_UNAVAILABLE = 4;
	static final int ITEM_ALREADY_OWNED = 7;

	/** id (= googlePlayId = idStore of the back office), title, price as the store prints it. */
	static final String[][] PRODUCTS = {
			{ "demo_fixe", "Carnet de croquis", "2,99 €" },
			{ "demo_protege", "Le Jardin protégé", "4,99 €" },
	};

	private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

	/** Test-only: the product counts as bought from now on. */
	public static void markOwned(String sku) {
		owned.add(sku);
	}

	/** Test-only: back to nothing owned. */
	public static void reset() {
		owned.clear();
	}

	private static String[] find(String sku) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(sku)) {
				return product;
			}
		}
		return null;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return "inapp".equals(type) ? RESULT_OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (ids != null) {
				for (String id : ids) {
					String[] product = find(id);
					if (product == null) {
						continue;
					}
					try {
						JSONObject json = new JSONObject();
						json.put("productId", product[0]);
						json.put("type", "inapp");
						json.put("title", product[1]);
						json.put("description", product[1]);
						json.put("price", product[2]);
						details.add(json.toString());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", owned.contains(sku) ? ITEM_ALREADY_OWNED : ITEM_UNAVAILABLE);
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			if ("inapp".equals(type)) {
				synchronized (owned) {
					items.addAll(owned);
				}
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			return answer;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
