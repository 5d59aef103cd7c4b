/*
 * Broadcasts each published Event to every observer registered on this channel.
 */
package fr.cynenex.codex.events;

import java.util.Observable;

public class CommandChannel extends Observable {
    public void publish(Event event) {
        // Observable delivers nothing unless setChanged runs before notifyObservers.
        setChanged();
        notifyObservers(event);
    }
}
