/*
 * Drives a chapter web view. The constructor makes its background transparent, installs a
 * CodexWebViewClient and exposes a TitleBridge to page scripts as JSInterfaceTitre. It then loads
 * the chapter either from base_url plus the resource path, when the assets string is "true", or
 * from a file path under the app's data directory. As an Observer it routes String-valued events:
 * animation-end codes go to the host activity's callbacks, rotation codes to applyOrientation, and
 * chapter codes to setChapter or showChapter, both of which call Codex_changerChapitre.
 * scheduleTitle queues three delayed title updates.
 */
package fr.cynenex.codex.gadgets.webview;

import android.annotation.SuppressLint;
import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.SpecialCharEscaper;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

public class ChapterPage extends WebViewGadget implements Observer
{
	private CodexWebViewClient pageClient;
	
	@SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
	public ChapterPage(Activity a, ConceptWebView v, String url)
	{
		super(a, v);
		// 0x00000000 is fully transparent ARGB, so whatever lies behind the web view shows
		// through.
		getWebView().setBackgroundColor(0x00000000);
		pageClient = new CodexWebViewClient(a, this);
		getWebView().setWebViewClient(pageClient);
		// Page scripts call JSInterfaceTitre.changerChapitre(), which TitleBridge turns into a
		// view refresh on the UI thread.
		getWebView().addJavascriptInterface(new TitleBridge(this), "JSInterfaceTitre");
		String assets = a.getString(StringRes.assets);
		String baseUrl = a.getString(StringRes.base_url);
		String resUrl = a.getString(StringRes.url_ressources);
		
		if(assets.compareTo("true") == 0)
		{
			evaluateScript(baseUrl + resUrl + url);	
		}
		else
		{
			evaluateScript("file:///data/data/" + SessionState.getInstance().label + resUrl + "/" + url);
		}
	}
	
	/**
	 * The sentinel "non" sends an empty chapter name. Any other name is placed as-is inside single
	 * quotes, which is why update escapes the value before calling this.
	 */
	public void setChapter(String nomChapitre) 
    {
    	if(nomChapitre.compareTo("non") != 0) 
    		  getWebView().loadUrlOnUiThread("javascript:Codex_changerChapitre('"+ nomChapitre +"');");
    	else
    	    getWebView().loadUrlOnUiThread("javascript:Codex_changerChapitre('');");             
    }
	
	/**
	 * Posts three identical TitleUpdater runs on the host handler at 100, 150 and 200 ms. Each run
	 * sends the same title, so the page is asked to set it three times.
	 */
	public void scheduleTitle(String titlePart)
    {
        SessionState.getInstance().hostActivity.handler.postDelayed(new TitleUpdater(this, titlePart), 100);
        SessionState.getInstance().hostActivity.handler.postDelayed(new TitleUpdater(this, titlePart), 150);
        SessionState.getInstance().hostActivity.handler.postDelayed(new TitleUpdater(this, titlePart), 200);
    }
	
	
	/**
	 * Calls Codex_landscapeOrientation or Codex_portraitOrientation, not the
	 * Codex_landscape/Codex_portrait used by the account pages. Codes other than TYPE_PRIMARY and
	 * TYPE_SECONDARY change nothing.
	 */
	public void applyOrientation(int orientationType)
    {
    	switch(orientationType)
    	{
    	case TYPE_PRIMARY:
    		setMode(TYPE_PRIMARY);
    		getWebView().loadUrl("javascript: Codex_landscapeOrientation();");
    		break;
    	case TYPE_SECONDARY:
    		setMode(TYPE_SECONDARY);
    		getWebView().loadUrl("javascript: Codex_portraitOrientation();");
    		break;
    	}
    }
	
	/**
	 * Unlike setChapter, this escapes the name itself and treats an empty string like "non".
	 * Example: "non" or "" both send Codex_changerChapitre('').
	 */
	public void showChapter(String test) 
    {
    	if(test.compareTo("non") != 0 && test.compareTo("") != 0) //Si le nom du chapitre passÈ ‡ la page est diffÈrent de non, remplacer son nom
    	getWebView().loadUrlOnUiThread("javascript:Codex_changerChapitre('" + SpecialCharEscaper.escapeSpecialChars(test) +"');");
    	else 
        getWebView().loadUrlOnUiThread("javascript:Codex_changerChapitre('');");
    }
	
	

	@Override
	public void load() 
	{
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void update(Observable observable, Object data) 
	{
		// Nothing is handled on the home screen (fullscreen). Only String-valued events are
		// considered.
		if(!SessionState.getInstance().hostActivity.fullscreen)
		{
			if(data instanceof Event)
			{
				if(((Event)data).getValue() instanceof String)
				{
					Event event = (Event) data;
					// The tests run in a fixed order: NEXT_ANIMATION_END, then
					// PREVIOUS_ANIMATION_END, then GOTO_ANIMATION_END, then rotation, SHOW_CHAPTER
					// and SET_CHAPTER. A code matching an earlier test never reaches a later one.
					if(event.getCode().intValue() != EventCodes.NEXT_ANIMATION_END.intValue())
					{
						if(event.getCode().intValue() != EventCodes.PREVIOUS_ANIMATION_END.intValue())
						{
							if(event.getCode().intValue() != EventCodes.GOTO_ANIMATION_END.intValue())
							{
								// applyOrientation then acts only if that code is also
								// TYPE_PRIMARY or TYPE_SECONDARY.
								if(event.getCode().intValue() == SessionState.landscapeIndex || event.getCode().intValue() == SessionState.portraitIndex) // Eventcode pour rotation
								{
									applyOrientation(event.getCode().intValue());
								}
								else if(event.getCode().intValue() != EventCodes.SHOW_CHAPTER.intValue())
								{
									// The value is escaped here before setChapter. A code matching
									// none of the tests is ignored.
									if(event.getCode().intValue() == EventCodes.SET_CHAPTER.intValue())
										setChapter(SpecialCharEscaper.escapeSpecialChars((String)event.getValue()));
								}
								else
								{
									// The raw value is passed because showChapter does its own
									// escaping.
									showChapter((String)event.getValue());
								}
							}
							else
							{
								// The event value is the kiosk title for upload. GoToAnimationListener
								// posts an empty string.
								SessionState.getInstance().hostActivity.callbacks.upload((String)event.getValue());
							}
						}
						else
						{
							// Reached when a PREVIOUS_ANIMATION_END event arrives.
							SessionState.getInstance().hostActivity.callbacks.flush();
						}
					}
					else
					{
						// Reached when a NEXT_ANIMATION_END event arrives.
						SessionState.getInstance().hostActivity.callbacks.sync();
					}
				}
			}
		}
	}

	
}
