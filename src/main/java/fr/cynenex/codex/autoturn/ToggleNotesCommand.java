/*
 * Posted to the UI thread by AutoPageTurner after a third turn with a draw of 3, it publishes
 * TOGGLE_NOTES on the integer channel with no payload.
 */
package fr.cynenex.codex.autoturn;

import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

class ToggleNotesCommand implements Runnable {

    final AutoPageTurner owner;
    final EventHub rdr;

    ToggleNotesCommand(AutoPageTurner owner, EventHub rdr) {
        super();
        this.owner = owner;
        this.rdr = rdr;
    }

    @Override
    public void run() {
        rdr.integerChannel.publish(EventCodes.TOGGLE_NOTES);
    }
}
