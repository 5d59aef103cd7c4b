/*
 * Runnable that runs a caller-supplied script in the signet gadget's WebView and then shows and
 * highlights one signet.
 */
package fr.cynenex.codex.gadgets.signet;

class LoadSignetScriptRunnable implements Runnable {

    final SignetsGadget signetManager;
    final String script;

    LoadSignetScriptRunnable(SignetsGadget signetManager, String script) {
        this.signetManager = signetManager;
        this.script = script;
    }

    @Override
    public void run() {
        // The script is inserted verbatim and must define param, which both Codex_ calls read; all
        // of it runs inside one immediately invoked function.
        this.signetManager.getWebView().loadUrl("javascript:(function (){ " + this.script + "Codex_afficherUnSignet(param, ';');Codex_highlightSignet(param, false);})(); ");

    }
}
