/*
 * Animation listener that, when the fade-in ends, publishes its stored anchor on the text channel
 * with EVENT_CODE_81; CodexUrlClient sets the anchor to the book id from an ecran#kiosque link.
 */
package fr.cynenex.codex.gadgets;

import android.view.animation.Animation;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class AnchorAnimationListener implements Animation.AnimationListener {
    final CodexUrlClient owner;
    final String anchor;
    final EventHub bus;

    AnchorAnimationListener(CodexUrlClient owner, String anchor, EventHub bus) {
        this.owner = owner;
        this.anchor = anchor;
        this.bus = bus;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // A null anchor means the link had no value after '='; it is sent as an empty string so
        // the event text is never null.
        if (anchor == null) {

            bus.textChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_81));
        } else {

            bus.textChannel.publish(new Event<String>(anchor, EventCodes.EVENT_CODE_81));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
