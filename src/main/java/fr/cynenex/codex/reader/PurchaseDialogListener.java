/*
 * On click, launches the billing purchase flow for the publication when the inapp_activate
 * resource equals "true", calling owner.open() if launching throws; otherwise passes the product
 * id to selectFile.
 */
package fr.cynenex.codex.reader;

import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.RemoteException;

import fr.cynenex.codex.R;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.model.Publication;

final class PurchaseDialogListener implements DialogInterface.OnClickListener {
	final ReaderController		owner;
	final Publication		item;
	final String			productId;

	PurchaseDialogListener(ReaderController readerController,
			Publication item, String s) {
		this.owner = readerController;
		this.item = item;
		productId = s;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// cas stays 3 unless one of the two launch exceptions sets it to 2, the only value that
		// triggers the fallback.
		int cas = 3;
		boolean inAppEnabled = owner.activity.getString(R.string.inapp_activate).compareTo("true")==0;
		if(inAppEnabled){
			try {
				InAppBillingHelper.getInstance().launchPurchaseFlow(item.getGooglePlayId());
			} catch (RemoteException e) {
				e.printStackTrace();
				cas = 2;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				cas = 2;
			}
			if(cas == 2){
				owner.open();
			}
		}else{
			owner.selectFile(productId);
		}
		
		
	}
}
