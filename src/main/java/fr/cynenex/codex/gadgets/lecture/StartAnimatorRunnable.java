/*
 * Starts the given ObjectAnimator when run, which lets ChapterPager post the start of its scroll
 * animations to the UI thread through runOnUiThread.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.animation.ObjectAnimator;

class StartAnimatorRunnable implements Runnable {
    final ChapterPager pager;
    final ObjectAnimator animator;

    StartAnimatorRunnable(ChapterPager chapterPager, ObjectAnimator objectAnimator) {
        this.pager = chapterPager;
        this.animator = objectAnimator;
    }

    public void run() {
        animator.start();
    }
}
