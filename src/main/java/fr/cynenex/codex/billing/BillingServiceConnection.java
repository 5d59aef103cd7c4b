/*
 * Receives the billing service binder once binding completes and stores its interface on the
 * shared helper. It then checks billing API version 3 for in-app support and for subscription
 * support. Only a successful in-app check marks setup done. A disconnect clears the stored
 * service, after which the helper's query and purchase methods see null and return empty results
 * or false.
 */
package fr.cynenex.codex.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import fr.cynenex.codex.SessionState;

class BillingServiceConnection
  implements ServiceConnection
{
  BillingServiceConnection(InAppBillingHelper helper)
  {
      this.helper = helper;
  }
  
  final InAppBillingHelper helper;

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {

    helper.billingService = IInAppBillingService.Stub.asInterface(service);

    String packageName = SessionState.getInstance().hostActivity.getPackageName();
    try
    {
      // A response of 0 means supported, and any other code returns before setupDone is set.
      int response = helper.billingService.isBillingSupported(3, packageName, "inapp");

      // In-app billing unavailable: setup is not completed
      if (response != 0) {
    	  helper.subscriptionsSupported = false;
    	  return;
      }
      // Subscription support is optional: a non-zero answer here still reaches setupDone and
      // leaves subscriptionsSupported at its previous value.
      response = helper.billingService.isBillingSupported(3, packageName, "subs");
      if (response == 0) {
    	 helper.subscriptionsSupported = true;
      }


      helper.setupDone = true;
    } catch (RemoteException e) {
      // A RemoteException from either check leaves setupDone false, so setUp may be called again.
      e.printStackTrace();    
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    helper.billingService = null;
  }
}
