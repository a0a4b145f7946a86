/*
 * Checks the admin commands served by CLIAdminHandler: component and clif list and reload the
 * component DB and the handler config, session lists and stops running sessions, and server stop
 * ends the server process. Each test starts its own server from a temporary handler config that
 * maps the admin command names to that one class. The server stop test runs the server in a child
 * JVM and waits for that process to exit.
 */
package com.hp.jcore.clif.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.jcore.clif.CLIClient;
import com.hp.jcore.clif.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AdminTest {

    /**
     * Appended to each admin command name to map that name to CLIAdminHandler.
     */
    private static final String ADMIN = "=com.hp.jcore.clif.server.CLIAdminHandler";

    private static final String HELLO = "HELLO=com.hp.jcore.clif.server.tutorial.CLIHelloHandler";

    @Test
    public void componentListsAndReloadsTheComponentDB() throws Exception {
        TestServer ts = TestServer.start(TestServer.handlerDir("component" + ADMIN, "clif" + ADMIN));
        // component with no arguments lists the same interface names as component list, one per
        // line.
        for (TestServer.Run run : new TestServer.Run[] { ts.run("component"), ts.run("component", "list") }) {
            assertTrue(run.out().contains("EVENT_SERVER\n"));
            assertTrue(run.out().contains("CLIServerComponent\n"));
            assertEquals(0, run.code);
        }

        assertEquals(3, ts.run("HELLO").code);
        // Points HELLO_CONFIG_PATH in the DB at a new folder that adds HELLO. component
        // reconfigure reloads the DB, and clif reconfigure then reads handlers from the new path.
        ts.setHandlerDir(TestServer.handlerDir("component" + ADMIN, "clif" + ADMIN, HELLO));
        assertEquals(0, ts.run("component", "reconfigure").code);
        assertEquals(0, ts.run("clif", "reconfigure").code);
        assertEquals("Hello World!\n", ts.run("HELLO").out());

        TestServer.Run run = ts.run("component", "list", "all");
        assertEquals("usage: component [list|reconfigure]\n", run.err());
        assertEquals(2, run.code);
    }

    @Test
    public void sessionListsAndStopsSessions() throws Exception {
        TestServer ts = TestServer.start(TestServer.handlerDir("session" + ADMIN,
                "ECHO=com.hp.jcore.clif.server.tutorial.CLIEchoHandler"));
        // An ECHO session whose input never comes
        PipedInputStream input = new PipedInputStream(new PipedOutputStream());
        // Runs in its own thread because exec blocks until the session is stopped.
        CLIClient echoClient = new CLIClient(input, new ByteArrayOutputStream(),
                new ByteArrayOutputStream());
        Thread echo = new Thread(() -> {
            try {
                echoClient.exec(ts.server, new String[] { "ECHO", "waiting" });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        echo.start();

        String echoLine = null;
        // Polls up to 50 times, 100 ms apart. Rows are tab-separated: id, client address, then
        // each command word followed by a space.
        for (int i = 0; i < 50 && echoLine == null; i++) {
            for (String line : ts.run("session", "list").out().split("\n")) {
                if (line.endsWith("\tECHO waiting ")) {
                    echoLine = line;
                }
            }
            Thread.sleep(100);
        }
        String[] fields = echoLine.split("\t");
        assertEquals("127.0.0.1", fields[1]);
        assertTrue(ts.run("session").out().contains("\t127.0.0.1\tsession \n"));

        // Stopping the ECHO session by its id ends the blocked exec, so the thread finishes and
        // the row disappears.
        assertEquals(0, ts.run("session", fields[0], "stop").code);
        echo.join(TimeUnit.SECONDS.toMillis(5));
        assertFalse(echo.isAlive());
        assertFalse(ts.run("session").out().contains("ECHO waiting"));

        // Stopping that id again, or stopping id x, gives 1. An id without stop gives the usage
        // and 2.
        TestServer.Run run = ts.run("session", fields[0], "stop");
        assertEquals("Session <" + fields[0] + "> does not exist.\n", run.err());
        assertEquals(1, run.code);
        assertEquals(1, ts.run("session", "x", "stop").code);
        run = ts.run("session", fields[0]);
        assertEquals("usage: session [list|<sessionId> stop]\n", run.err());
        assertEquals(2, run.code);
    }

    @Test
    public void clifListsAndReloadsTheHandlerConfig() throws Exception {
        // BAD names a class that does not exist, yet the server still starts, lists only clif and
        // answers BAD with 3.
        String dir = TestServer.handlerDir("clif" + ADMIN, "BAD=no.such.Handler");
        TestServer ts = TestServer.start(dir);
        assertEquals("clif\n", ts.run("clif").out());
        assertEquals(3, ts.run("HELLO").code);
        assertEquals(3, ts.run("BAD").code);

        // A second .clif file in the same folder is read on clif reconfigure and joins the first
        // file's handlers.
        Files.write(new File(dir, "more.clif").toPath(), HELLO.getBytes());
        assertEquals(0, ts.run("clif", "reconfigure").code);
        assertEquals("Hello World!\n", ts.run("HELLO").out());
        TestServer.Run run = ts.run("clif", "list");
        assertTrue(run.out().contains("HELLO\n"));
        assertTrue(run.out().contains("clif\n"));

        Files.write(new File(dir, "remote.clif").toPath(), HELLO.replace("HELLO", "HI").getBytes());
        // The remote reconfigure call on the server interface reloads the folder the same way.
        ts.server.reconfigure();
        assertEquals("Hello World!\n", ts.run("HI").out());

        run = ts.run("clif", "stop");
        assertEquals("usage: clif [list|reconfigure]\n", run.err());
        assertEquals(2, run.code);
    }

    @Test
    public void serverStopEndsTheServerProcess() throws Exception {
        TestServer ts = new TestServer("conf/clif");
        // Starts ServerFramework in a child JVM bound to loopback, with its output sent to
        // target/server-stop.log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.rmi.server.hostname=127.0.0.1",
                "-cp", System.getProperty("java.class.path"),
                "com.hp.jcore.framework.ServerFramework", ts.db.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/server-stop.log")).start();
        try {
            // Retries until the child has created its registry and bound the component, giving up
            // after about 100 tries.
            for (int i = 0; ts.server == null; i++) {
                try {
                    ts.lookup();
                } catch (java.rmi.ConnectException | java.rmi.NotBoundException e) {
                    if (i > 100) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            TestServer.Run run = ts.run("server");
            assertEquals("usage: server stop\n", run.err());
            assertEquals(2, run.code);
            assertTrue(server.isAlive());

            run = ts.run("server", "stop");
            assertEquals("Remote server stop has been issued.\n", run.out());
            assertEquals(0, run.code);
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        } finally {
            server.destroy();
        }
    }
}
