/*
 * Posted to the UI thread after a round of page turns, it publishes REPEAT_SEARCH on the hub's
 * text channel with the owner's bookId as read at run time.
 */
package fr.cynenex.codex.autoturn;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class RepeatSearchNotice implements Runnable {

    final AutoPageTurner owner;
    final EventHub rdr;

    RepeatSearchNotice(AutoPageTurner owner, EventHub rdr) {
        super();
        this.owner = owner;
        this.rdr = rdr;
    }

    @Override
    public void run() {
        rdr.textChannel.publish(new Event<>(owner.bookId, EventCodes.REPEAT_SEARCH));
    }
}
