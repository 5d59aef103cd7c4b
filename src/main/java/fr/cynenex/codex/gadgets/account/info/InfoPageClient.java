/*
 * When the account information page finishes loading, the client first replays the gadget's stored
 * orientation as a script call. It then reads every entry of the "MyPrefsFile" shared preferences
 * and converts them to JSON through AccountJsonMapper.toUserJson. That JSON is handed to the
 * page's afficherInformation function. Finally it shows the two frames and the image given to the
 * constructor and pops progress with "commun".
 */
package fr.cynenex.codex.gadgets.account.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.account.AccountJsonMapper;
import fr.cynenex.codex.gadgets.account.AccountWebViewClient;

import java.util.Map;

public class InfoPageClient extends AccountWebViewClient
{
    private FrameLayout frame1, frame2;
    private ImageView image;

	public InfoPageClient(Activity a, WebViewGadget g, FrameLayout f1, FrameLayout f2, ImageView img) 
	{
		super(a, g);
        frame1 = f1;
        frame2 = f2;
        image = img;
	}

	@Override
	public void onPageFinished(final WebView webview, final String url) { 
	 	pageLoaded = true;
	 	// A mode other than the two types runs no orientation script, but the data injection below
	 	// still happens.
	 	switch(gadget.getMode())
	 	{
	 	case WebViewGadget.TYPE_PRIMARY:
	 		webview.loadUrl("javascript:Codex_landscape()");
	 		break;
	 	case WebViewGadget.TYPE_SECONDARY:
	 		webview.loadUrl("javascript:Codex_portrait()");
	 		break;
	 	}
				   
	 	// Mode 0 is Context.MODE_PRIVATE.
	 	final SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", 0);
	         			
	 	Map<String, ?> keys = prefs.getAll();
	 	JSONObject json = AccountJsonMapper.toUserJson(keys);
	 	
	 	// The JSON is embedded as a script literal, not parsed from a string. Example: if the
	 	// mapper yields {"a":1}, the page runs (function (){ var information = {"a":1};
	 	// afficherInformation(information);})();
	 	String informationVar = "var information = "+json.toString()+"; ";
	 	webview.loadUrl("javascript:(function (){ " + informationVar + "afficherInformation(information);})(); ");
	                		                
	    // The views are made visible only after both script calls have been queued on the web
	    // view.
	    frame1.setVisibility(View.VISIBLE);
	    frame2.setVisibility(View.VISIBLE);
	    image.setVisibility(View.VISIBLE);
	                
	    SessionState.getInstance().popProgress("commun");
	}
}
