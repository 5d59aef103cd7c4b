package fr.cynenex.codex.gadgets.account.layout;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps an account layout web view in step with screen rotation. update filters incoming Event
 * objects down to those with a String value and a code of TYPE_PRIMARY or TYPE_SECONDARY. It
 * passes those to applyOrientation, which stores the mode and runs the landscape or portrait page
 * script. The stored mode is what a page client reads back through getMode() after a load.
 */
public class LayoutPage extends WebViewGadget implements Observer
{
	public LayoutPage(Activity a, ConceptWebView v)
	{
		super(a, v);
		// Pops progress with an empty tag when built. The "commun" pop comes from the page client
		// once loading ends.
		SessionState.getInstance().popProgress("");
	}
	
	/**
	 * The mode is set before the script so a page finishing later reapplies the same layout. An
	 * unknown value is a no-op.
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

	@SuppressWarnings("rawtypes")
	@Override
	public void update(Observable observable, Object data) 
	{
		if(data instanceof Event)
		{
			// Events whose value is not a String are dropped before the code is examined.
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

}
