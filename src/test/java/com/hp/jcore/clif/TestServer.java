package com.hp.jcore.clif;

import com.hp.jcore.clif.server.CLIServerIF;
import com.hp.jcore.framework.ServerFramework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Properties;

/**
 * Test helper: a server started through the stand-in ServerFramework from a
 * copy of the shipped component DB on a free loopback registry port, and
 * commands run through CLIClient with the test's own streams.
 */
public class TestServer {

    /**
     * Temporary component DB, deleted when the JVM exits.
     */
    public final File db;

    /**
     * In-memory copy of the DB. setHandlerDir writes db from it.
     */
    public final Properties dbProperties = new Properties();

    public CLIServerIF server;

    /**
     * Write the component DB, serving the handler config of handlerDir.
     */
    public TestServer(String handlerDir) throws IOException {
        // Starts from the shipped conf/components.properties, relative to the working directory.
        try (InputStream in = new FileInputStream("conf/components.properties")) {
            dbProperties.load(in);
        }
        // Port 0 lets the system pick a free port. The socket is closed at once so that the
        // registry can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            dbProperties.setProperty("REGISTRY_PORT",
                    String.valueOf(socket.getLocalPort()));
        }
        db = File.createTempFile("components", ".properties");
        db.deleteOnExit();
        // Writes db, so this must come after db is set.
        setHandlerDir(handlerDir);
    }

    /**
     * A running server sees this change only after it re-reads the DB file.
     */
    public void setHandlerDir(String handlerDir) throws IOException {
        dbProperties.setProperty("CLIServerComponent.HANDLER_CONFIG_PATH",
                handlerDir);
        try (OutputStream out = new FileOutputStream(db)) {
            dbProperties.store(out, null);
        }
    }

    /**
     * A new folder holding a handler config file test.clif of these lines.
     */
    public static String handlerDir(String... lines) throws IOException {
        File dir = Files.createTempDirectory("clif").toFile();
        // One handler entry per line, in properties syntax such as NAME=class.
        Files.write(new File(dir, "test.clif").toPath(), Arrays.asList(lines));
        return dir.getPath();
    }

    /**
     * Start the server in this JVM and look it up.
     */
    public TestServer start() throws Exception {
        // The framework binds its components in its own registry, so the instance need not be
        // kept.
        new ServerFramework(db.getPath());
        return lookup();
    }

    public TestServer lookup() throws Exception {
        // Looks up the binding CLIServerComponent in the loopback registry on REGISTRY_PORT.
        server = (CLIServerIF) LocateRegistry.getRegistry("127.0.0.1",
                Integer.parseInt(dbProperties.getProperty("REGISTRY_PORT")))
                .lookup("CLIServerComponent");
        return this;
    }

    public static TestServer start(String handlerDir) throws Exception {
        return new TestServer(handlerDir).start();
    }

    /**
     * A command's return code and what it wrote.
     */
    public static class Run {
        public int code;
        public final ByteArrayOutputStream out = new ByteArrayOutputStream();
        public final ByteArrayOutputStream err = new ByteArrayOutputStream();
        public CLIClient client;

        public String out() {
            return out.toString();
        }

        public String err() {
            return err.toString();
        }
    }

    /**
     * Run a command with the legacy exec, the input given as its standard
     * input.
     */
    public Run runWithInput(String input, String... command) throws Exception {
        Run run = new Run();
        run.client = new CLIClient(new ByteArrayInputStream(input.getBytes()),
                run.out, run.err);
        // Legacy exec: the client's streams carry the command's input and output, and the result
        // is the command's code.
        run.code = run.client.exec(server, command);
        return run;
    }

    public Run run(String... command) throws Exception {
        // Empty standard input, so a command that reads it sees the end of the stream at once.
        return runWithInput("", command);
    }
}
