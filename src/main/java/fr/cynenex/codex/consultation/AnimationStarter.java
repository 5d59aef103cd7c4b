/*
 * Runnable that starts the consultation screen's fade-in animator, which ConsultationScreen hands
 * to runOnUiThread.
 */
package fr.cynenex.codex.consultation;

import android.animation.ObjectAnimator;

class AnimationStarter implements Runnable {
	ConsultationScreen screen;
	ObjectAnimator fadeIn;

	AnimationStarter(ConsultationScreen screen, ObjectAnimator fadeIn) {
		this.screen = screen;
		this.fadeIn = fadeIn;
	}

	@Override
	public void run() {
		fadeIn.start();
	}
}
