// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

/**
 * Suggests the port that remote objects are exported on.
 */
public class ServiceManager {

    /**
     * 0: any free port.
     */
    public static int getSuggestedRemotePort() {
        return 0;
    }

    public static int getSuggestedRemotePort(ComponentInfo info) {
        return getSuggestedRemotePort();
    }
}
