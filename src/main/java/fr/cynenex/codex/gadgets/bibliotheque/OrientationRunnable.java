/*
 * Applies an orientation to a BibliothequePortraitController's WebView by running a layout script,
 * and on the first run also loads the portrait page.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import fr.cynenex.codex.SessionState;

class OrientationRunnable implements Runnable {
    final int orientation;
    final BibliothequePortraitController owner;

    OrientationRunnable(final BibliothequePortraitController owner, final int orientation) {
        this.owner = owner;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        // landscapeIndex selects landscape and portraitIndex selects portrait. Any other value skips the
        // script.
        if (this.orientation == SessionState.landscapeIndex) {
            this.owner.webView.loadUrl("javascript: Codex_landscape();");
        } else if (this.orientation == SessionState.portraitIndex) {
            this.owner.webView.loadUrl("javascript: Codex_portrait();");
        }
        // ready is set before loadPortraitPage is called, so only a run that finds ready false
        // loads the page; later runs only rerun the script.
        if (!this.owner.ready) {
            this.owner.ready = true;
            this.owner.loadPortraitPage(this.orientation);
        }
    }
}
