/*
 * Broadcasts each published Event to every observer registered on this channel.
 */
package fr.cynenex.codex.events;

import java.util.Observable;

public class DataChannel extends Observable {
    public void publish(Event event) {
        setChanged();
        notifyObservers(event);
    }
}
