/*
 * Drives the library screen, a transparent WebView showing bibliotheque-gadget.html. A JsBridge is
 * exposed to the page's script as JSInterfaceBibliotheque, and a BibliothequeWebViewClient handles
 * codex links. When the page finishes loading, the client calls refreshNavigation, which turns
 * recent consultations into a listNavigation script variable injected by NavigationInjector.
 * Events arrive through update: a publication id with code 16 starts a download, code 69 syncs,
 * codes 15 and 81 flush or upload, and the two orientation types switch the page layout.
 */
package fr.cynenex.codex.gadgets.bibliotheque2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;

import fr.cynenex.codex.BookJsonBuilder;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.ItemSelector;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.model.Consultation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.ui.ConceptWebView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

public class BibliothequeGadget extends WebViewGadget implements Observer
{
	@SuppressLint("AddJavascriptInterface")
	public BibliothequeGadget(Activity activity, ConceptWebView webView) {
		super(activity, webView);
		getWebView().setBackgroundColor(Color.TRANSPARENT);
        setTouchListenerEnabled( true );
		// The client and bridge are installed before the page URL is loaded, so the first page
		// already uses them.
		getWebView().setWebViewClient(new BibliothequeWebViewClient(this ));
		getWebView().addJavascriptInterface(new JsBridge(), "JSInterfaceBibliotheque");

		String sassets = activity.getString(StringRes.assets);
		String sbase = activity.getString(StringRes.base_url);
		String sressources = activity.getString(StringRes.url_ressources);
		
		if (sassets.compareTo("true") != 0)
			getWebView().loadUrlOnUiThread("file:///data/data/" + SessionState.getInstance().label +"/Codex/Ressources/Gadgets/Bibliotheque/bibliotheque-gadget.html");
		else
			getWebView().loadUrlOnUiThread(sbase + sressources+"Gadgets/Bibliotheque/bibliotheque-gadget.html");
        applyLegacyLayerFix();
	}

    @Override
    public void load() {    }

    private void injectNavigation(ArrayList<Consultation> navigation){
        final SessionState state = SessionState.getInstance();
        JSONArray array = new JSONArray();
        try {
            // Each consultation is looked up by its publication id; a JSONException ends the loop,
            // and the entries built so far are still sent.
            for (int i =0;i<navigation.size();i++)
            {
                Consultation consult = navigation.get(i);
                Publication book =DaoManager.getInstance().getPublicationDao().getByPublicationId(consult.getPublicationId());
                array.put(BookJsonBuilder.buildBook(book,state.label));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty history gives "var listNavigation = []; ".
        final String nav = "var listNavigation = " + array.toString() + "; ";

        NavigationInjector t = new NavigationInjector(this, nav);

        // The script is handed to NavigationInjector and started with start() rather than loaded
        // here.
        t.start();
    }
	
	public void refreshNavigation (){
        ArrayList<Consultation> consultations = ItemSelector.getRecentItems();
		injectNavigation(consultations);
	}
	
	private void goToHome()
	{			
		SessionState.getInstance().hostActivity.callbacks.sync();
	}

	private void openPublication (String idPublication)
	{
		SessionState.getInstance().hostActivity.callbacks.download(idPublication);
	}
	
	/**
	 * Values other than TYPE_PRIMARY and TYPE_SECONDARY are ignored, so the mode and the page
	 * layout stay as they were.
	 */
	public void changeOrientation (int orientation)
    {
    	if (orientation == TYPE_PRIMARY)
    	{
    		// The mode is set before the page script runs, so the gadget and the page agree on the
    		// layout.
    		setMode(TYPE_PRIMARY);
    		getWebView().loadUrl("javascript:Codex_landscape()");
    	}
    	else
    		if (orientation == TYPE_SECONDARY)
    		{
    			setMode(TYPE_SECONDARY);
    			getWebView().loadUrl("javascript:Codex_portrait()");
    		}
    }

	
	@Override
	public void update(Observable observable, Object data) 
	{
		if ( data instanceof Event)
        {
        	// Only events whose value is a String are handled; all others are dropped.
        	if (((Event)data).getValue() instanceof String)
        	{
        		Event ev = (Event) data;
        		// Code 16 comes from PublicationFadeListener with the publication id taken from
        		// the link fragment, and goes to openPublication.
        		if (ev.getCode() !=  EventCodes.EVENT_CODE_16)
        		{
        			if ((((Event)data).getCode()) == EventCodes.EVENT_CODE_69){
        				// In kiosk mode the kiosk controller already switches to the library.
        				if (!SessionState.getInstance().hostActivity.loaded)
        					goToHome();
        			}else if (ev.getCode().intValue() == EventCodes.EVENT_CODE_15 || ev.getCode().intValue() == EventCodes.EVENT_CODE_81)
        			{
        				// Home (15) and kiosk (81) have no other handler on the home and reading
        				// screens; the library and kiosk controllers handle them in their own mode.
        				CodexActivity host = SessionState.getInstance().hostActivity;
        				// Nothing happens unless the host is fullscreen or ready; then 15 flushes
        				// and 81 uploads the event's string value.
        				if (host.fullscreen || host.ready)
        				{
        					if (ev.getCode().intValue() == EventCodes.EVENT_CODE_15)
        						host.callbacks.flush();
        					else
        						host.callbacks.upload((String) ev.getValue());
        				}
        			}else if (((Event)data).getCode() == TYPE_PRIMARY || ((Event)data).getCode() == TYPE_SECONDARY)
        			{
        					// The event code itself is the orientation, either TYPE_PRIMARY or
        					// TYPE_SECONDARY.
        					changeOrientation (ev.getCode());
        					
        			}
        		}
        		else
        			openPublication((String)ev.getValue());
        	}	
        }
		
	}
}
