/*
 * Runnable that loads a javascript: URL into the gadget's WebView, running the given script and
 * then Codex_afficherUnSignet(param, ';'); the script must declare param.
 */
package fr.cynenex.codex.gadgets.signet;

/**
 * Runnable that calls the javascript function Codex_afficherUnSignet
 */
class AddPageSignetScript implements Runnable {
	private final SignetsGadget peer;
	private final String signetScript;

	AddPageSignetScript(SignetsGadget theGadget, String param) {
		peer = theGadget;
		signetScript = param;
	}

	public void run() {
		peer.getWebView().loadUrl(
				"javascript:(function (){ " + signetScript
						+ "Codex_afficherUnSignet(param, ';');})(); ");
	}
}
