/*
 * Loads the formatted TOC page into the gadget's webview on the UI thread, with relative links
 * resolved against baseUrl, then drops the HTML strings.
 */
package fr.cynenex.codex.gadgets.sommaire;

class TocPageLoader implements Runnable {
	final TableOfContentsGadget owner;
	final String baseUrl;
	
	TocPageLoader(TableOfContentsGadget owner, String baseUrl) {
		this.owner = owner;
		this.baseUrl = baseUrl;
	}
	
	@Override
	public void run(){
		owner.getWebView().loadDataWithBaseURL(baseUrl, owner.pageHtml, "text/html", "UTF-8", "about:blank");
		// Release the buffers
		owner.tocHtml = null;
		owner.htmlBuffer = null;
	}

}
