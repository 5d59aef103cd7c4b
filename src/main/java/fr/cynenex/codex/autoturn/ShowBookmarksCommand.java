/*
 * When AutoPageTurner posts it to the UI thread, it publishes the bare SHOW_BOOKMARKS code, with
 * no book id, on the hub's integer channel.
 */
package fr.cynenex.codex.autoturn;

import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class ShowBookmarksCommand implements Runnable {

    final AutoPageTurner owner;
    final EventHub rdr;

    ShowBookmarksCommand(AutoPageTurner owner, EventHub rdr) {
        super();
        this.owner = owner;
        this.rdr = rdr;
    }

    @Override
    public void run() {
        rdr.integerChannel.publish(EventCodes.SHOW_BOOKMARKS);
    }
}
