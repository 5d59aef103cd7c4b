/*
 * Displays the header page of the table of contents in a ConceptWebView whose links go through
 * CodexWebViewClient. Once the host activity is ready, a primary or secondary screen event
 * arriving through update switches the page between its landscape and portrait scripts.
 */
package fr.cynenex.codex.gadgets.sommaire;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/** This gadget is used for managing the header of the table of contents (TOC)
 */
public class SommaireHeaderGadget extends WebViewGadget implements Serializable, Observer{

	public SommaireHeaderGadget(Activity activity, ConceptWebView view) {
		super(activity, view);
		this.setTouchListenerEnabled(true);
		this.getWebView().setWebViewClient(new CodexWebViewClient(activity,this));
		String assets =activity.getString(StringRes.assets);
		String base_url = activity.getString(StringRes.base_url);
		String url_res = activity.getString(StringRes.url_ressources) ;
		// The page comes from the app's data directory under the session label, unless the assets
		// string is "true", in which case base_url and url_ressources prefix it.
		if (!assets.equals("true"))
			evaluateScript("file:///data/data/"+SessionState.getInstance().getLabel()+"/Codex/Ressources/Gadgets/Sommaire/" +  "sommaire-gadget-entete.html");
		else
			evaluateScript(base_url + url_res+"Gadgets/Sommaire/"+"sommaire-gadget-entete.html");
	}

	public void clearSearch(){
		this.getWebView().loadUrlOnUiThread("javascript: Codex_effacerRecherche();");
	}

	/**
	 * setMode is recorded so that onPageFinished in CodexWebViewClient applies the same script
	 * after a reload.
	 */
	public void onStateChanged(int newState) {
		if (newState == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
			this.getWebView().loadUrlOnUiThread("javascript: Codex_landscape();");
		} else if (newState == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
			this.getWebView().loadUrlOnUiThread("javascript: Codex_portrait();");
		}
	}

	@Override
	public void load() {
		
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Events that arrive before the host activity is ready are dropped, not queued.
		if(!SessionState.getInstance().hostActivity.ready)
		{					
			return;
		}
		else 
		{
			if (arg1 instanceof Event)
			{
				// Event between primary / secondary screen
				Event<Object> event =(Event<Object>)arg1;
				if (event.getCode().intValue() == TYPE_PRIMARY || event.getCode().intValue() == TYPE_SECONDARY)
				{
					onStateChanged(event.getCode());
				}
			}
		}
	}
}
