/*
 * Does the same as AddPageSignetScript: the given script, which must declare param, runs before
 * Codex_afficherUnSignet(param, ';') inside one anonymous function in the gadget's WebView.
 */
package fr.cynenex.codex.gadgets.signet;

/**
 * Runnable that calls the javascript function Codex_afficherUnSignet
 */
class AddSignetScript implements Runnable {
	private final SignetsGadget peer;
	private final String signetScript;

	AddSignetScript(SignetsGadget theGadget, String param) {
		peer = theGadget;
		signetScript = param;
	}

	public void run() {
		peer.getWebView().loadUrl(
				"javascript:(function (){ " + signetScript
						+ "Codex_afficherUnSignet(param, ';');})(); ");
	}
}
