/*
 * Hides the panel's progress bar; StartupRunnable posts it to the UI thread after its publication
 * update.
 */
package fr.cynenex.codex.splash;

import fr.cynenex.codex.gadgets.GadgetManager;

class HideViewRunnable implements Runnable {
	final StartupRunnable owner;
	final GadgetManager view;

	HideViewRunnable(StartupRunnable owner, GadgetManager view) {
		this.owner = owner;
		this.view = view;
	}

	public void run() {
		// 4 is View.INVISIBLE: the bar is hidden but keeps its layout space.
		this.view.getProgressBar().setVisibility(4);
	}
}
