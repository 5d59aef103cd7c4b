/*
 * Wraps an ObjectAnimator in a Runnable so that CodexWebViewClient can start the library fade on
 * the UI thread through runOnUiThread.
 */
package fr.cynenex.codex.gadgets.webview;

import android.animation.ObjectAnimator;

/**
 * Starts the fade animation of the current screen
 */
class BibliothequeFadeStarter implements Runnable {
    final CodexWebViewClient owner;
    final ObjectAnimator animator;

    BibliothequeFadeStarter(CodexWebViewClient owner, ObjectAnimator animator) {
        this.owner = owner;
        this.animator = animator;
    }

    @Override
    public void run() {
        this.animator.start();
    }
}
