package fr.cynenex.codex.gadgets.signet;

/**
 * Runnable that calls the javascript function Codex_afficherSupprimerSignets
 */
class ClearSignetsScript implements Runnable {
	private final SignetsGadget peer;

	ClearSignetsScript(SignetsGadget theGadget) {
		peer = theGadget;

	}

	public void run() {
		// Loading a javascript: URL runs the call in the current page without navigating.
		peer.getWebView().loadUrl("javascript: Codex_afficherSupprimerSignets();");
	}
}
