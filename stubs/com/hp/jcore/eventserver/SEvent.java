// Stand-in for the outside com.hp.jcore.eventserver package: called members only.
package com.hp.jcore.eventserver;

/**
 * A server event with its payload.
 */
public class SEvent {

    private final Object payload;

    public SEvent(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
