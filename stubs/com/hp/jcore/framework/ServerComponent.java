// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

import java.rmi.Remote;

/**
 * A component that the ServerFramework loads, initializes and publishes.
 */
public abstract class ServerComponent {

    public void initialize(ComponentInfo info, ComponentMgr mgr) {
    }

    /** The name that the component is registered and bound under. */
    public abstract String getName();

    /** The remote object bound in the RMI registry. */
    public abstract Remote getServerInterface();

    /** The object that ComponentMgr.getInterface hands to other components. */
    public abstract Object getInterface();
}
