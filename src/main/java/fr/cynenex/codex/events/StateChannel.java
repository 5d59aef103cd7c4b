/*
 * Broadcasts Events; publishSilently runs the same steps as publish, so observers are notified
 * either way.
 */
package fr.cynenex.codex.events;

import java.util.Observable;

public class StateChannel extends Observable {

    public void publish(Event event) {
        setChanged();
        notifyObservers(event);
    }

    public void publishSilently(Event event) {
        setChanged();
        notifyObservers(event);
    }
}
