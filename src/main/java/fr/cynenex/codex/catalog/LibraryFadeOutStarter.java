/*
 * Runnable that starts the library fade-out animator; the animator's end listener then opens the
 * chosen file.
 */
package fr.cynenex.codex.catalog;

import android.animation.ObjectAnimator;

class LibraryFadeOutStarter implements Runnable {
		LibraryScreen screen;
		ObjectAnimator fadeOut;

		LibraryFadeOutStarter(LibraryScreen screen,ObjectAnimator fadeOut) {
			this.screen = screen;
			this.fadeOut = fadeOut;
		}

		@Override
		public void run() {
			fadeOut.start();
		}
}
