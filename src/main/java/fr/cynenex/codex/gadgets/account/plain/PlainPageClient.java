/*
 * Used by PlainPage, this client replays the stored orientation script each time a page finishes
 * loading. It then pops progress with "commun", without showing any extra views.
 */
package fr.cynenex.codex.gadgets.account.plain;

import android.app.Activity;
import android.webkit.WebView;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.account.AccountWebViewClient;

public class PlainPageClient extends AccountWebViewClient
{
	public PlainPageClient(Activity a, WebViewGadget g) 
	{
		super(a, g);
	}

	@Override
	public void onPageFinished(final WebView webview, final String url) { 
		pageLoaded = true;
	 	// A mode other than the two types runs no script.
	 	switch(gadget.getMode())
	 	{
	 	case WebViewGadget.TYPE_PRIMARY:
	 		webview.loadUrl("javascript:Codex_landscape()");
	 		break;
	 	case WebViewGadget.TYPE_SECONDARY:
	 		webview.loadUrl("javascript:Codex_portrait()");
	 		break;
	 	}
				                
	    SessionState.getInstance().popProgress("commun");
	}
}
