package fr.cynenex.codex.gadgets.account.plain;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

/**
 * Backs a plain account web view that reacts to rotation. Unlike the other account pages, its
 * constructor enables touch handling and installs its own PlainPageClient. That client replays the
 * stored mode whenever a page finishes. update forwards only String-valued events coded
 * TYPE_PRIMARY or TYPE_SECONDARY to applyOrientation, which stores the mode and calls
 * Codex_landscape or Codex_portrait.
 */
public class PlainPage extends WebViewGadget implements Observer
{
	public PlainPage(Activity a, ConceptWebView v)
	{
		super(a, v);
		setTouchListenerEnabled(true);
		// The client is created with this page, so its onPageFinished reads this page's mode
		// through getMode().
		getWebView().setWebViewClient(new PlainPageClient(a, this));
		// Pops progress with an empty tag; PlainPageClient pops "commun" after each load.
		SessionState.getInstance().popProgress("");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void update(Observable observable, Object data) 
	{
		if(data instanceof Event)
		{
			// A non-String event value is ignored even if its code matches.
			if(((Event)data).getValue() instanceof String)
			{
				Event event = (Event) data;
				if(event.getCode() == TYPE_PRIMARY || event.getCode() == TYPE_SECONDARY) // Eventcode pour rotation
				{
					applyOrientation(event.getCode());
				}
			}
		}
		
	}
	
	/**
	 * Sets the mode before the script so the next page load repeats it. Other values do nothing.
	 */
	public void applyOrientation(int orientationType)
    {
    	switch(orientationType)
    	{
    	case TYPE_PRIMARY:
    		setMode(TYPE_PRIMARY);
    		getWebView().loadUrl("javascript:Codex_landscape()");
    		break;
    	case TYPE_SECONDARY:
    		setMode(TYPE_SECONDARY);
    		getWebView().loadUrl("javascript:Codex_portrait()");
    		break;
    	}
    }

	@Override
	public void load() 
	{
	}

}
