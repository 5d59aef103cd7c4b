package fr.cynenex.codex.gadgets.signet;

/**
 * Runnable that calls the javascript function Codex_viderListeSignets
 */
class EmptySignetsListScript implements Runnable {
	private final SignetsGadget peer;

	EmptySignetsListScript(SignetsGadget theGadget) {
		peer = theGadget;
	}

	public void run() {
		// Runs on the UI thread, where clearSignetList posts it.
		peer.getWebView().loadUrl("javascript: Codex_viderListeSignets();");
	}

}
