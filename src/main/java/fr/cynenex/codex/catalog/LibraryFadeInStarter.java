/*
 * Runnable that starts the library screen's fade-in animator, letting LibraryScreen schedule the
 * start through runOnUiThread.
 */
package fr.cynenex.codex.catalog;

import android.animation.ObjectAnimator;

class LibraryFadeInStarter implements Runnable {
	LibraryScreen screen;
	ObjectAnimator fadeIn;

	LibraryFadeInStarter(LibraryScreen screen,ObjectAnimator fadeIn) {
		this.screen=screen;
		this.fadeIn=fadeIn;
	}

	@Override
	public void run() {
		fadeIn.start();
	}
}
