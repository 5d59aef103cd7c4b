/*
 * Runnable that calls refreshDrawableState on the bridge's chapter web view; TitleBridge posts it
 * to the UI thread.
 */
package fr.cynenex.codex.gadgets.webview;

class ViewRefresher implements Runnable
{
	final TitleBridge bridge;
	
	ViewRefresher(TitleBridge b)
	{
		bridge = b;
	}
	
	@Override
	public void run() 
	{
		bridge.page.getWebView().refreshDrawableState();		
	}
}
