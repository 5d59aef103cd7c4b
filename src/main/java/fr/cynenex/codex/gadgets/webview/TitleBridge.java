/*
 * Lets page JavaScript call changerChapitre. That call arrives off the UI thread, so it posts a
 * ViewRefresher to the activity's UI thread.
 */
package fr.cynenex.codex.gadgets.webview;

import android.webkit.JavascriptInterface;

public class TitleBridge
{
	ChapterPage page;
	
	public TitleBridge(ChapterPage p)
	{
		page = p;
	}
	
	@JavascriptInterface
	public void changerChapitre() 
    {
	   page.getActivity().runOnUiThread(new ViewRefresher(this));
	   return;
    }
}
