/*
 * Runs on the UI thread when a page animation starts. In landscape it hides the cover image, which
 * AnimationEndTask shows again, and it publishes EVENT_CODE_22 on the text channel.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

/**
 * Traitement exécuté au début de l'animation.
 */
class ShowAnimationStartTask implements Runnable {
    final AnimationListener owner;

    @Override
    public void run() {
        SessionState session = SessionState.getInstance();
        if (session.selectedIndex == SessionState.landscapeIndex) {
            SessionState.getInstance().streamTracker.getPanel().getCoverImage().setVisibility(View.INVISIBLE);
        }
        EventHub events = EventHub.getInstance();
        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
    }

    ShowAnimationStartTask(AnimationListener reader) {
        this.owner = reader;
    }
}
