/*
 * Runs loadUrl on a SearchWebView from the UI thread; executeScript uses it to run javascript:
 * URLs in the search page.
 */
package fr.cynenex.codex.gadgets.search3;

class LoadSearchUrlTask implements Runnable {
	final SearchWebView webView;
	final String url;
	LoadSearchUrlTask(SearchWebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}

	@Override
	public void run() {
		this.webView.loadUrl(this.url);
	}
}
