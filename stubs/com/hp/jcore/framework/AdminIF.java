// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

/**
 * Administration of the running framework.
 */
public interface AdminIF {

    /**
     * Re-read the component DB into the running components' settings.
     */
    public void reloadComponentDB();
}
