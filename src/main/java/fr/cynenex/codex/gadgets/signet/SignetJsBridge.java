/*
 * Object exposed to page JavaScript, where only the methods marked @JavascriptInterface can be
 * called from scripts. readyPage only logs and ignores its argument, and toast shows the message
 * as a long Toast with the stored context.
 */
package fr.cynenex.codex.gadgets.signet;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class SignetJsBridge {                                           // JavaScript Bridge Object


	private Context context;

	public SignetJsBridge(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void readyPage(String pageName) {
		Log.d("readySignetPage", "readySignetPage");
	}

	@JavascriptInterface
	public void toast(String message) {

		Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
	}

}
