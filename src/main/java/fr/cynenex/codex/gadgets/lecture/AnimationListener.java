/*
 * Relays animator callbacks for a ChapterPager. Start and end each post a task to the host
 * activity's UI thread: ShowAnimationStartTask and AnimationEndTask, which reaches the pager
 * through this listener's owner field. Cancellation is only logged and repeats are ignored.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.animation.Animator;
import android.util.Log;

import fr.cynenex.codex.SessionState;

/**
 * Listener suivant le cycle d'animation.
 */
class AnimationListener implements Animator.AnimatorListener {
    final ChapterPager owner;

    @Override
    public void onAnimationCancel(Animator animator) {
        Log.d("onAnimationCancel","onAnimationCancel");
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        SessionState session = SessionState.getInstance();
        session.hostActivity.runOnUiThread(new AnimationEndTask(this));
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        SessionState session = SessionState.getInstance();
        session.hostActivity.runOnUiThread(new ShowAnimationStartTask(this));
    }

    AnimationListener(ChapterPager reader) {
        this.owner = reader;
    }
}
