package fr.cynenex.codex.reader;

import android.animation.ObjectAnimator;

/**
 * Runnable that starts the held ObjectAnimator when run, so the start can be posted to another
 * thread or deferred.
 */
final class AnimatorStarter implements Runnable {
	final CodexReaderMainActivity activity;
	final ObjectAnimator animator;

	AnimatorStarter(CodexReaderMainActivity activity, ObjectAnimator animator) {
		this.activity = activity;
		this.animator = animator;
	}

	public void run() {
		animator.start();
	}
}
