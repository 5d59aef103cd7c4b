/*
 * Animation listener that CodexUrlClient attaches to the fade-in for an ecran#accueil link. Once
 * the animation ends, it publishes an empty-text event with EVENT_CODE_15 on the text channel;
 * start and repeat do nothing.
 */
package fr.cynenex.codex.gadgets;

import android.view.animation.Animation;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class ReadyAnimationListener implements Animation.AnimationListener {
    final CodexUrlClient owner;
    final EventHub bus;

    ReadyAnimationListener(CodexUrlClient owner, EventHub bus) {
        this.owner = owner;
        this.bus = bus;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        bus.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_15));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
