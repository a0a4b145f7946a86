// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.LocalEventServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * Server host. Reads a component DB (java.util.Properties syntax), creates the
 * RMI registry on its REGISTRY_PORT, then loads each component named in
 * COMPONENTS (comma-separated) from its &lt;name&gt;.className, initializes it
 * with the entries under &lt;name&gt; and binds its server interface under
 * its name.
 */
public class ServerFramework implements AdminIF {

    private final String dbPath;

    private final Properties db = new Properties();

    public ServerFramework(String dbPath) throws Exception {
        this.dbPath = dbPath;
        reloadComponentDB();
        Registry registry = LocateRegistry.createRegistry(
                Integer.parseInt(db.getProperty("REGISTRY_PORT", "1099")));
        ComponentMgr mgr = new ComponentMgr(this);
        mgr.addInterface("EVENT_SERVER", new LocalEventServer());
        for (String name : db.getProperty("COMPONENTS", "").split(",")) {
            name = name.trim();
            ServerComponent component = (ServerComponent) mgr.getJarLoader()
                    .loadClass(db.getProperty(name + ".className"), true)
                    .getDeclaredConstructor().newInstance();
            component.initialize(new ComponentInfo(name, db), mgr);
            mgr.addInterface(component.getName(), component.getInterface());
            registry.rebind(component.getName(), component.getServerInterface());
        }
    }

    public AdminIF getAdminInterface() {
        return this;
    }

    public void reloadComponentDB() {
        Properties fresh = new Properties();
        try (InputStream in = new FileInputStream(dbPath)) {
            fresh.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        db.clear();
        db.putAll(fresh);
    }

    /**
     * End the server process.
     */
    public void terminate() {
        System.exit(0);
    }

    /**
     * Start the server from the component DB given as the first argument.
     */
    public static void main(String[] args) throws Exception {
        String dbPath = (args.length > 0) ? args[0] : "conf/components.properties";
        new ServerFramework(dbPath);
        System.out.println("Server started from " + dbPath);
    }
}
