/*
 * Loads a URL into the gadget's search WebView; loadSearchPage posts it to the UI thread, where
 * Android requires WebView calls to run.
 */
package fr.cynenex.codex.gadgets.search3;

class LoadSearchPageTask implements Runnable {
	final SearchGadget gadget;
	final String url;
	LoadSearchPageTask(SearchGadget gadget, String url) {
		this.gadget = gadget;
		this.url = url;
	}

	@Override
	public void run() {
		this.gadget.webView.loadUrl(this.url);
	}
}
