// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from the class path and from the jars added to it.
 */
public class JarLoader extends URLClassLoader {

    JarLoader() {
        super(new URL[0], JarLoader.class.getClassLoader());
    }

    public void loadupJar(String path) {
        try {
            addURL(new File(path).toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    public Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        return super.loadClass(name, resolve);
    }
}
