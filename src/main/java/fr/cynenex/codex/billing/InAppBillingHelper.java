/*
 * Wraps the Play billing service, at API version 3, for in-app products. setUp starts an
 * asynchronous bind, BillingServiceConnection later fills in billingService and the setup flags,
 * and the query and purchase methods then talk to that binder. The public query and purchase
 * methods check billingService first and return an empty map or false while it is null, so calls
 * made before the connection arrives or after unbind do nothing. One shared instance is handed out
 * by getInstance, and the package name sent with each request is read from the session's host
 * activity.
 */
package fr.cynenex.codex.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.download.BookEntry;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper {
	/**
	 * Created lazily by getInstance. dispose only clears this reference and does not call unbind.
	 */
	private static InAppBillingHelper instance = null;
	
	ServiceConnection serviceConnection;
	IInAppBillingService billingService;
	/**
	 * Written by BillingServiceConnection once in-app billing is confirmed. setUp throws while it
	 * is true, and unbind resets it.
	 */
	boolean setupDone = false;
	boolean subscriptionsSupported = false;
	/**
	 * Raised at the start of setUp even when setUp then throws, and never cleared in this class.
	 */
	private boolean setupStarted = false;

	
	public boolean isSetupStarted() {
		return setupStarted;
	}

	/**
	 * Queries details for one product id and puts each returned entry into items, keyed by its
	 * productId, so a repeated id overwrites the earlier entry. A non-zero response code or a null
	 * list adds nothing. A RemoteException is printed and swallowed, while malformed JSON is
	 * thrown to the caller. This method does not check billingService itself, so it relies on
	 * getSkuDetails having done so.
	 */
	private void addSkuDetails(String id, HashMap<String, ProductItem> items)
			throws JSONException {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(id);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Bundle skuDetails = billingService.getSkuDetails(3, SessionState
					.getInstance().hostActivity.getPackageName(),
					"inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");
				if (responseList != null) {
					for (String thisResponse : responseList) {
						JSONObject object = new JSONObject(thisResponse);
						String productId = object.getString("productId");
						String description = object.getString("description");
						String price = object.getString("price");
						ProductItem item = new ProductItem(productId, description, price);
						items.put(productId, item);						
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Not synchronized: the instance is created on the first call and reused until dispose clears
	 * it.
	 */
	public static InAppBillingHelper getInstance() {
		if (instance == null) {
			instance = new InAppBillingHelper();
		}
		return instance;
	}

	public void dispose() {
		instance = null;
	}

	/**
	 * Maps each owned in-app product id to itself, so callers can test ownership with containsKey.
	 * The continuation token argument is null, so this reads the first page of results. Failed
	 * responses and remote errors yield an empty map.
	 */
	public HashMap<String, String> getOwnedSkus() {
		HashMap<String, String> result = new HashMap<String, String>();

		if (billingService == null)
			return result;
		
		try {
			Bundle ownedItems = billingService.getPurchases(3,
					SessionState.getInstance().hostActivity.getPackageName(), "inapp",
					null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (ownedSkus != null) {
					for (String id : ownedSkus) {
						result.put(id, id);
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setUp() {
		// Set before the check below, so a call that throws still leaves setupStarted true.
		setupStarted = true;
		
		if (setupDone) {
			throw new IllegalStateException(
					"IAB helper is already set up.");
		}
		this.serviceConnection = new BillingServiceConnection(this);
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Flag 1 is Context.BIND_AUTO_CREATE. The bind completes later, so billingService is still
		// null right after this returns.
		SessionState.getInstance().hostActivity.bindService(serviceIntent,
				this.serviceConnection, 1);
	}



	/**
	 * Sends one getSkuDetails request per book, keyed by bookId, and merges all answers into one
	 * map. It returns an empty map when no service is bound.
	 */
	public HashMap<String, ProductItem> getSkuDetails(ArrayList<BookEntry> bookEntries) throws JSONException {
		HashMap<String, ProductItem> result = new HashMap<String, ProductItem>();
		if (billingService != null) {
			for (BookEntry e : bookEntries) {
				addSkuDetails(e.bookId, result);
			}
		}
		return result;
	}



	/**
	 * Clears setupDone every time, so setUp can run again. The unbind call itself happens only
	 * while a binder is held and the host activity is non-null, but the connection and binder
	 * fields are cleared in either case.
	 */
	public void unbind() {
		setupDone = false;
		if (billingService != null) {
			
			if(SessionState.getInstance().hostActivity != null)
				SessionState.getInstance().hostActivity.unbindService(serviceConnection);
			serviceConnection = null;
			billingService = null;
		}
	}



	/**
	 * Returns true once the buy flow has started. The outcome comes back through onActivityResult
	 * with request code 10001. On response 7 (already owned), callbacks offers the free download; on
	 * any other non-zero response, callbacks shows the error dialog. Both return false. When not
	 * bound, false is returned with no callback.
	 */
	public boolean launchPurchaseFlow(String sku) throws IntentSender.SendIntentException, RemoteException {
		if (billingService != null) {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, SessionState
					.getInstance().hostActivity.getPackageName(), sku, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				PendingIntent pendingIntent = (PendingIntent) buyIntentBundle
						.getParcelable("BUY_INTENT");
				SessionState
						.getInstance().hostActivity
						.startIntentSenderForResult(
								pendingIntent.getIntentSender(), 10001,
								new Intent(), Integer.valueOf(0).intValue(),
								Integer.valueOf(0).intValue(),
								Integer.valueOf(0).intValue());				
			} else if (response == 7) {
				// 7 : produit déjà acheté, traité comme le résultat 7 de onActivityResult
				Publication owned = DaoManager.getInstance().getPublicationDao().getByGooglePlayId(sku);
				// An already owned product only gets a track added when a publication matches its
				// Play id. Otherwise this branch returns false without any callback.
				if (owned != null) {
					SessionState.getInstance().hostActivity.callbacks.addTrack(owned.getPublicationId());
				}
				return false;
			} else {
				SessionState.getInstance().hostActivity.callbacks
						.open();
				return false;
			}
			return true;
		}
		return false;
	}
}
