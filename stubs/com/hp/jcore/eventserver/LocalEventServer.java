// Stand-in for the outside com.hp.jcore.eventserver package: called members only.
package com.hp.jcore.eventserver;

import java.util.Vector;

/**
 * Keeps the listeners registered for the events of a server.
 */
public class LocalEventServer {

    private final Vector listeners = new Vector();

    public void addServerListener(String server, LocalEventListener listener) {
        listeners.add(listener);
    }
}
