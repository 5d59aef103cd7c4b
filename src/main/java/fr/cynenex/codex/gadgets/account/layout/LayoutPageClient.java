/*
 * Finishes loading an account layout page. It replays the gadget's stored orientation by calling
 * Codex_landscape or Codex_portrait in the page. It then makes the two frames and the image passed
 * at construction visible and pops progress with "commun". Unlike InfoPageClient, no preference
 * data is injected.
 */
package fr.cynenex.codex.gadgets.account.layout;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.account.AccountWebViewClient;

public class LayoutPageClient extends AccountWebViewClient
{
    private FrameLayout frame1, frame2;
    private ImageView image;

	public LayoutPageClient(Activity a, WebViewGadget g, FrameLayout f1, FrameLayout f2, ImageView imgView) 
	{
		super(a, g);
        frame1 = f1;
        frame2 = f2;
        image = imgView;
	}

	@Override
	public void onPageFinished(final WebView webview, final String url) { 
	 	pageLoaded = true;
	 	// The mode was stored by LayoutPage.applyOrientation. Any other value skips the script.
	 	switch(gadget.getMode())
	 	{
	 	case WebViewGadget.TYPE_PRIMARY:
	 		webview.loadUrl("javascript:Codex_landscape()");
	 		break;
	 	case WebViewGadget.TYPE_SECONDARY:
	 		webview.loadUrl("javascript:Codex_portrait()");
	 		break;
	 	}
				            		                
	    // Revealed only after the orientation script is queued, so the frames appear once the page
	    // has loaded.
	    frame1.setVisibility(View.VISIBLE);
	    frame2.setVisibility(View.VISIBLE);
	    image.setVisibility(View.VISIBLE);
	                
	    SessionState.getInstance().popProgress("commun");
	}
}
