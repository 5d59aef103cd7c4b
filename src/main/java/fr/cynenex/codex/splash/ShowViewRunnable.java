/*
 * Shows the panel's progress bar; StartupRunnable posts it to the UI thread before its publication
 * update.
 */
package fr.cynenex.codex.splash;

import fr.cynenex.codex.gadgets.GadgetManager;

class ShowViewRunnable implements Runnable {
	final StartupRunnable owner;
	final GadgetManager view;

	ShowViewRunnable(StartupRunnable owner, GadgetManager view) {
		this.owner = owner;
		this.view = view;
	}

	public void run() {
		// 0 is View.VISIBLE.
		this.view.getProgressBar().setVisibility(0);
	}
}
