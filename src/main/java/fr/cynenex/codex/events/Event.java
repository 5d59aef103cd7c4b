/*
 * Generic event carrying a value, an optional extra of the same type and an integer code; the
 * two-argument constructor leaves extra null.
 */
package fr.cynenex.codex.events;

public class Event<P> {

    private Integer code;

    private P value;
    private P extra;

    public Event(P value, Integer code) {
        this.value = value;
        this.code = code;
    }

    public Event(P value, P extra, Integer code) {
        this.value = value;
        this.code = code;
        this.extra = extra;
    }

    public P getValue() {
        return value;
    }

    public P getExtra() {
        return extra;
    }

    public Integer getCode() {
        return code;
    }

}
