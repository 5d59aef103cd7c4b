package fr.cynenex.codex.catalog;

import android.animation.Animator;

import fr.cynenex.codex.SessionState;

/**
 * Opens the chosen file when the library fade-out ends. On Android, onAnimationEnd also follows a
 * cancel, so the file opens either way.
 */
class FadeOutEndListener implements Animator.AnimatorListener {
		LibraryScreen screen;
		String openKey;

		FadeOutEndListener(LibraryScreen screen,String fileNameToOpen) {
			this.screen=screen;
			this.openKey=fileNameToOpen;
		}
		

		@Override
		public void onAnimationCancel(Animator arg0) {
			
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			// The flag is set before download so heavy resume work is enabled when the file opens.
			SessionState.getInstance().hostActivity.resumed = true;
			SessionState.getInstance().hostActivity.callbacks.download(openKey);
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {}

		@Override
		public void onAnimationStart(Animator arg0) {}
	}
