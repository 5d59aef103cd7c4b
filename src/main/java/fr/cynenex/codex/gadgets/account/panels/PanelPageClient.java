/*
 * On page completion, replays the gadget's stored orientation as Codex_landscape or Codex_portrait
 * in the web view. It then shows the two frames and the image handed to the constructor and pops
 * progress with "commun".
 */
package fr.cynenex.codex.gadgets.account.panels;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.account.AccountWebViewClient;

public class PanelPageClient extends AccountWebViewClient
{
    private FrameLayout frame1, frame2;
    private ImageView image;

	public PanelPageClient(Activity a, WebViewGadget g, FrameLayout f1, FrameLayout f2, ImageView img) 
	{
		super(a, g);
		frame1 = f1;
		frame2 = f2;
		image = img;
	}

	@Override
	public void onPageFinished(final WebView webview, final String url) { 
		pageLoaded = true;
	 	// Any mode other than the two types injects no script, but the views are still shown
	 	// below.
	 	switch(gadget.getMode())
	 	{
	 	case WebViewGadget.TYPE_PRIMARY:
	 		webview.loadUrl("javascript:Codex_landscape()");
	 		break;
	 	case WebViewGadget.TYPE_SECONDARY:
	 		webview.loadUrl("javascript:Codex_portrait()");
	 		break;
	 	}
				   
	 	
	    // Shown only after loading, so they do not appear over an unfinished page.
	    frame1.setVisibility(View.VISIBLE);
	    frame2.setVisibility(View.VISIBLE);
	    image.setVisibility(View.VISIBLE);
	                
	    SessionState.getInstance().popProgress("commun");
	}
}
