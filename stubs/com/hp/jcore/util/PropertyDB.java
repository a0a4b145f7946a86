// Stand-in for the outside com.hp.jcore.util package: called members only.
package com.hp.jcore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Hierarchical settings store. A full key is dot-separated: its last part is
 * the name, the rest the key it stands under; a null key is the top.
 */
public class PropertyDB {

    private final String name;

    private final TreeMap<String, String> values = new TreeMap<>();

    public PropertyDB(String name) {
        this.name = name;
    }

    /**
     * Load every file in dir whose name ends with ext (java.util.Properties
     * syntax) under a top-level key named after the file less ext.
     */
    public void scanFilespec(String dir, String ext) {
        File[] files = (dir == null) ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (!file.isFile() || !fileName.endsWith(ext)) {
                continue;
            }
            Properties batch = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                batch.load(in);
            } catch (IOException e) {
                System.err.println(name + ": unable to read " + file + ": " + e);
                continue;
            }
            String key = fileName.substring(0, fileName.length() - ext.length());
            for (String n : batch.stringPropertyNames()) {
                values.put(key + "." + n, batch.getProperty(n));
            }
        }
    }

    private static String prefix(String key) {
        return (key == null) ? "" : key + ".";
    }

    public String getString(String key, String name) {
        return values.get(prefix(key) + name);
    }

    /**
     * The names that stand directly under key.
     */
    public Vector getNames(String key) {
        return children(key, false);
    }

    /**
     * The keys that stand directly under key.
     */
    public Vector getSubkeys(String key) {
        return children(key, true);
    }

    private Vector children(String key, boolean subkeys) {
        Vector found = new Vector();
        for (String rest : getSubkeyDB(key).values.keySet()) {
            int dot = rest.indexOf('.');
            if ((dot >= 0) == subkeys) {
                String child = subkeys ? rest.substring(0, dot) : rest;
                if (!found.contains(child)) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    /**
     * The part under key as a PropertyDB of its own.
     */
    public PropertyDB getSubkeyDB(String key) {
        String prefix = prefix(key);
        PropertyDB db = new PropertyDB(key);
        for (Map.Entry<String, String> e : values.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                break;
            }
            db.values.put(e.getKey().substring(prefix.length()), e.getValue());
        }
        return db;
    }
}
