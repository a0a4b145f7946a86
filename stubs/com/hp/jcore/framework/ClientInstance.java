// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

/**
 * A client JVM known to the framework; the payload of its events.
 */
public class ClientInstance {
}
