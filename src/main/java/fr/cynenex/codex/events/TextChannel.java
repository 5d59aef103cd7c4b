/*
 * Broadcasts Events to observers through five publish methods that all call setChanged and then
 * notifyObservers. Only publish restricts the payload to Event<String>, and an observer cannot
 * tell from the notification which method sent it.
 */
package fr.cynenex.codex.events;

import java.util.Observable;

public class TextChannel extends Observable {

    public void publish(Event<String> event) {
        setChanged();
        notifyObservers(event);
    }

    public void publishError(Event event) {
        setChanged();
        notifyObservers(event);
    }

    public void publishWarning(Event event) {
        setChanged();
        notifyObservers(event);
    }

    public void publishInfo(Event event) {
        setChanged();
        notifyObservers(event);
    }

    public void publishDebug(Event event) {
        setChanged();
        notifyObservers(event);
    }
}
