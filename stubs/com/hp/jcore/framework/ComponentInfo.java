// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

import java.util.Properties;

/**
 * One component's settings: the entries of the component DB that stand
 * under the component's name.
 */
public class ComponentInfo {

    private final String component;

    private final Properties db;

    ComponentInfo(String component, Properties db) {
        this.component = component;
        this.db = db;
    }

    public String getString(String key, String name) {
        return db.getProperty(component + "." + ((key == null) ? "" : key + ".") + name);
    }
}
