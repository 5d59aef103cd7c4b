/*
 * Calls repeat() on the host activity's callbacks; SplashDelayRunnable posts it to the UI thread
 * when the delay ends.
 */
package fr.cynenex.codex.splash;

import fr.cynenex.codex.SessionState;

class OpenHomeRunnable implements Runnable {
	final SplashDelayRunnable owner;

	OpenHomeRunnable(SplashDelayRunnable owner) {
		this.owner = owner;
	}

	public void run() {
		SessionState.getInstance().getHostActivity().callbacks.repeat();
	}
}
