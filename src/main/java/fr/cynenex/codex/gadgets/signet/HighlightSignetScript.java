/*
 * Runnable that highlights one bookmark in the gadget's WebView by declaring param as the
 * bookmark's JSON and calling Codex_highlightSignet(param, false).
 */
package fr.cynenex.codex.gadgets.signet;

import fr.cynenex.codex.model.Bookmark;

/**
 * Runnable that calls the javascript function Codex_highlightSignet
 */
class HighlightSignetScript implements Runnable {
	private final SignetsGadget peer;
	private final Bookmark signet;

	HighlightSignetScript(SignetsGadget theGadget, Bookmark p) {
		peer = theGadget;
		signet = p;
	}

	public void run() {
		// The JSON is built when run executes, so it reflects the bookmark's fields at that
		// moment, not when the runnable was queued.
		String signetScript = "var param = " + peer.signetToJson(signet).toString() + "; ";
		peer.getWebView().loadUrl(
				"javascript:(function (){ " + signetScript
						+ "Codex_highlightSignet(param, false);})(); ");
	}
}
