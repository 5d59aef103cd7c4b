package fr.cynenex.codex.gadgets.signet;

/**
 * Runnable that calls the javascript function Codex_restaurerSignets
 */
class RestoreSignetsScript implements Runnable {
	
	private final SignetsGadget peer;

	RestoreSignetsScript(SignetsGadget theGadget) {
		peer = theGadget;

	}

	public void run() {
		// SignetsGadget posts this before each highlighting pass.
		peer.getWebView().loadUrl("javascript: Codex_restaurerSignets();");
	}
}
