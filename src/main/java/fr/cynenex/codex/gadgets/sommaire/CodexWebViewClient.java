/*
 * Routes every link the webview tries to open. Both shouldOverrideUrlLoading overloads go through
 * handleUrl, which asks dispatchCodexUri first. Links with the codex scheme are turned into events
 * on the EventHub text or progress channel, or into an ACTION_VIEW intent, and are never loaded.
 * Any other link is loaded back into the same webview by hand. handleUrl returns true in every
 * case, and onPageFinished runs the page's landscape or portrait script to match the gadget mode.
 */
package fr.cynenex.codex.gadgets.sommaire;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.WebViewGadget;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class CodexWebViewClient extends WebViewClient {
	
	private WebViewGadget gadget;
	private Activity activity;
	/**
	 * Cleared by handleUrl just before it loads a URL and set again by onPageFinished.
	 */
	private boolean pageLoaded = false;
	private boolean userNavigated = false;
	
	public CodexWebViewClient(Activity activity, WebViewGadget gadget){
		this.activity = activity;
		this.gadget = gadget;
	}
	private boolean handleUrl(WebView webview,String url){
		Log.d("URL",url);
		if(!pageLoaded){
			userNavigated=true;
		}
			// A URL that java.net.URI cannot parse is logged and then loaded in the webview like
			// any non-codex link.
			try {
				if(dispatchCodexUri(new URI(url),webview ) == false)
					return true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// The link is not handled by the application: load it in the webview
			this.pageLoaded = false;
			webview.loadUrl(url);
			return true;

	}
	
	/*
	 * Handles the codex:// links. Returns false when the link has been
	 * consumed, true when the webview should load it.
	 */
	private boolean dispatchCodexUri(URI u, WebView webview){
		SessionState state = SessionState.getInstance();
		EventHub event_hub = EventHub.getInstance();
		Event<String> tmp;
		// Non-codex schemes return true so that handleUrl loads them in the webview.
		if (u.getScheme().compareTo("codex")!=0)
			return true;
		 // Only the accueil fragment has an effect, publishing SHOW_HOME; other or missing
		 // fragments are still consumed.
		 if(u.getHost().compareTo("ecran")==0){
			if(u.getFragment() == null){
			}else if(u.getFragment().compareTo("bibliotheque")==0){
			}else if(u.getFragment().compareTo("accueil")==0){
					tmp = new Event<String>("",EventCodes.SHOW_HOME);
					event_hub.textChannel.publish(tmp);
			}else if(u.getFragment().compareTo("kiosque")==0){
			}
			return false;
		 }else if (u.getHost().compareTo("publication") == 0){
			  // A non-empty fragment is published as the edition to open; the link is consumed
			  // either way.
			  if(u.getFragment() != null){
				    if(u.getFragment().compareTo("")!=0){
				    	String edition = u.getFragment();
				    	tmp = new Event<String>(edition,EventCodes.OPEN_PUBLICATION);
						event_hub.textChannel.publish(tmp);
				    }
			  }
			  return false;
		 }else if (u.getHost().compareTo("detailPublication") == 0){
			  if(u.getFragment() != null){
				    if(u.getFragment().compareTo("")!=0){
				    }
			  }
		 }else if (u.getHost().compareTo("achatPublication") == 0){
			  if(u.getFragment() != null){
				    if(u.getFragment().compareTo("")!=0){
				    }
			  }
		 }
		 else if(u.getHost().compareTo("action") == 0){
					if (u.getFragment() != null && u.getFragment().compareTo("lancerRechercheSommaire") == 0)
					{
						String url = null;
						try {
							url = URLDecoder.decode(u.toString(),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String[] post_qm = url.split("=");
						if (post_qm.length==2)
						{
							String[] post_carret = post_qm[1].split("#");
							if (post_carret.length==2)
							{
								String src  = post_carret[0];
								tmp = new Event<String>(src, EventCodes.SEARCH_TOC);
								event_hub.progressChannel.publish(tmp);
							}
						}
					}
					return false ;
			 }
		 else if(u.getHost().compareTo("page") == 0){
					String edition = u.getFragment();
					String file = u.getPath();
					String path = state.getListener().getPath();
					String fragment = path + "OEBPS" + file;
					tmp = new Event<String>("",EventCodes.PAGE_REQUESTED);
					event_hub.textChannel.publish(tmp);
					tmp = new Event<String>(fragment,edition,EventCodes.OPEN_PAGE);
					event_hub.progressChannel.publish(tmp);
					return false;
			 }
		 else if(u.getHost().compareTo("elementAnnotation") == 0){
				} else if (u.getHost().compareTo("chargement") == 0) {
				}
		 // Any other codex link is handed to the system
		 String[] url = u.toString().split("file://");
		 if((url.length > 1) && (url[1].split(state.getListener().getPath()).length) > 1){
			   	String fragment = u.getFragment();
			   	String file = u.getPath();
			   	tmp = new Event<String>(file,fragment , EventCodes.OPEN_PAGE);
				event_hub.progressChannel.publish(tmp);
		 }
		 String url2 = u.toString();
		 Uri u2 = Uri.parse(url2);
		 // Remaining codex links also go to the system. When no activity handles them, the
		 // exception is logged and the link still counts as consumed.
		 Intent i = new Intent(Intent.ACTION_VIEW,u2);
		 try {
		 	activity.startActivity(i);
		 } catch (android.content.ActivityNotFoundException e) {
		 	e.printStackTrace();
		 }
		 return false;
	}
	
	@Override
	public void onPageFinished(WebView webview, String url){
		this.pageLoaded = true;
		if(gadget.getMode() == WebViewGadget.TYPE_PRIMARY){
			webview.loadUrl("javascript:Codex_landscape()");
		}else if(gadget.getMode() == WebViewGadget.TYPE_SECONDARY){
			webview.loadUrl("javascript:Codex_portrait()");
		}
	}
	/**
	 * This overload is called on API 21 and later; both overloads share handleUrl.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview,WebResourceRequest request)
	{
		return handleUrl(webview,request.getUrl().toString());
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview,String url)
	{
		return handleUrl(webview,url);
	}
}
