// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the running components' interfaces by name, and the loader of
 * their classes.
 */
public class ComponentMgr {

    private final ServerFramework framework;

    private final JarLoader jarLoader = new JarLoader();

    private final Hashtable interfaces = new Hashtable();

    ComponentMgr(ServerFramework framework) {
        this.framework = framework;
    }

    public JarLoader getJarLoader() {
        return jarLoader;
    }

    void addInterface(String name, Object iface) {
        interfaces.put(name, iface);
    }

    public Object getInterface(String name) {
        return interfaces.get(name);
    }

    public Vector listInterfaces() {
        return new Vector(interfaces.keySet());
    }

    public Object getFramework() {
        return framework;
    }
}
