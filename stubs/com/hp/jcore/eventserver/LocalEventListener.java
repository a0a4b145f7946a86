// Stand-in for the outside com.hp.jcore.eventserver package: called members only.
package com.hp.jcore.eventserver;

/**
 * Receives the events whose id it does not mask out.
 */
public abstract class LocalEventListener {

    public abstract void processEvent(SEvent event);

    /**
     * Whether the listener takes events of this id.
     */
    public abstract boolean maskEvent(long id);
}
