/*
 * Observable with no publish method; it only holds and lists observers.
 */
package fr.cynenex.codex.events;

import java.util.Observable;

public class SignalChannel extends Observable {
}
