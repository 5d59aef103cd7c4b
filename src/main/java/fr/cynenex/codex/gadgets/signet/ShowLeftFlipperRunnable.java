/*
 * On the UI thread, flips the left flipper to its first child with the hide animation coming in,
 * watched by the left controller, then clears the session's locked flag.
 */
package fr.cynenex.codex.gadgets.signet;

import fr.cynenex.codex.SessionState;

/**
 * Updates the animations of left flipper to reveal it
 */
class ShowLeftFlipperRunnable implements Runnable {
	private final ImageSignetsFlipperGadget peer;

	ShowLeftFlipperRunnable(ImageSignetsFlipperGadget flipperObserver) {
		peer = flipperObserver;
	}

	public void run() {
		peer.leftFlipper.setInAnimation(peer.leftHideAnimation);
		peer.leftHideAnimation.setAnimationListener(peer.leftController);
		peer.leftFlipper.setOutAnimation(peer.leftShowAnimation);
		peer.leftFlipper.setDisplayedChild(0);
		SessionState.getInstance().setLocked(false);
	}
}
