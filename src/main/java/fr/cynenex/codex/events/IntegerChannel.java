/*
 * Broadcasts a bare Integer, not an Event, to every observer.
 */
package fr.cynenex.codex.events;

import java.util.Observable;

public class IntegerChannel extends Observable {

    public void publish(Integer data) {
        setChanged();
        notifyObservers(data);
    }
}
