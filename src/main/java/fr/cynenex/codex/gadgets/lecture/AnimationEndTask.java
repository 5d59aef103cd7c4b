/*
 * Finishes a page animation on the UI thread, posted by AnimationListener.onAnimationEnd. The
 * ChapterPager first measures its pages and snaps to the closest anchor, then EVENT_CODE_46 and
 * EVENT_CODE_79 are published. In landscape the cover image hidden by ShowAnimationStartTask is
 * shown again, and the pager's busy flag is cleared last.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

/**
 * Traitement exécuté à la fin de l'animation.
 */
class AnimationEndTask implements Runnable {
    final AnimationListener owner;

    @Override
    public void run() {
        owner.owner.measurePages();
        owner.owner.scrollToClosestAnchor();
        EventHub events = EventHub.getInstance();
        events.stateChannel.publish(new Event<>("", EventCodes.EVENT_CODE_46));
        events.requestChannel.publish(new Event<>("", EventCodes.EVENT_CODE_79));
        SessionState session = SessionState.getInstance();
        if (session.selectedIndex == SessionState.landscapeIndex) {
            SessionState.getInstance().streamTracker.getPanel().getCoverImage().setVisibility(View.VISIBLE);
        }
        owner.owner.busy = false;
    }

    AnimationEndTask(AnimationListener reader) {
        this.owner = reader;
    }
}
