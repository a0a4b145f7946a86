/*
 * Exercises CLIClient against servers started by TestServer: echoing of standard input, refusal or
 * default handling of unknown commands, delivery of login and output settings, stream consumers,
 * execution timeouts and handlers loaded from jars. Several tests share one server started once
 * from conf/clif. Tests that need their own handler config start a further server from a temporary
 * .clif file. Each server gets its own free registry port, so several can run side by side in this
 * JVM.
 */
package com.hp.jcore.clif;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientTest {

    /**
     * Used by the tests that need only the shipped handlers.
     */
    private static TestServer shipped;

    @BeforeClass
    public static void startServer() throws Exception {
        shipped = TestServer.start("conf/clif");
    }

    @Test
    public void echoSendsTheInputBackUntilItEnds() throws Exception {
        // The input becomes the client's standard input, and ECHO copies it back until it ends.
        TestServer.Run run = shipped.runWithInput("one\ntwo\n", "ECHO");
        assertEquals("one\ntwo\n", run.out());
        assertEquals(0, run.code);
    }

    @Test
    public void unknownCommandsAreRefusedUnlessADefaultHandlerTakesThem() throws Exception {
        TestServer.Run run = shipped.run("NOSUCH", "x");
        assertEquals("Command <NOSUCH> is not supported by this server.\n", run.err());
        assertEquals(3, run.code);

        CLIClient client = new CLIClient(System.in, new ByteArrayOutputStream(), new ByteArrayOutputStream());
        // The streams-only exec, given a null login and null settings, refuses the command too,
        // and the return status still names the command.
        assertEquals(3, client.exec(shipped.server, new String[] { "NOSUCH" }, null, null));
        assertEquals("NOSUCH", client.getReturnStatus().getCommand());

        // A defaultHandler line sends unmatched commands to the Hello handler, so NOSUCH there
        // prints Hello there!.
        TestServer ts = TestServer.start(TestServer.handlerDir(
                "defaultHandler=com.hp.jcore.clif.server.tutorial.CLIHelloHandler"));
        run = ts.run("NOSUCH", "there");
        assertEquals("Hello there!\n", run.out());
        assertEquals(0, run.code);
    }

    @Test
    public void loginAndOutputPropertiesReachTheHandler() throws Exception {
        TestServer ts = TestServer.start(TestServer.handlerDir("SHOW=com.hp.jcore.clif.ShowLoginHandler"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CLIClient client = new CLIClient(System.in, out, new ByteArrayOutputStream());
        assertEquals(0, client.exec(ts.server, new String[] { "SHOW" }, new CLILogin("ann", "secret"),
                new CLIOutputProperties(true, 2)));
        // Locale, user, password, verbose flag and format appear space-separated, in the order
        // ShowLoginHandler prints them.
        assertEquals(Locale.getDefault() + " ann secret true 2\n", out.toString());
    }

    @Test
    public void aStreamConsumerHoldsAllOutputAfterExec() throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        PipedOutputStream err = new PipedOutputStream();
        // The client writes into each pipe and the consumer reads the other end, so after exec its
        // strings hold everything written.
        CLIClient.StringStreamConsumer consumer = new CLIClient.StringStreamConsumer(
                new PipedInputStream(out), new PipedInputStream(err));
        CLIClient client = new CLIClient(out, err);
        assertEquals(2, client.exec(shipped.server, new String[] { "session", "-" }, consumer));
        assertEquals("", consumer.getOutputString());
        assertEquals("usage: session [list|<sessionId> stop]\n", consumer.getErrorString());
    }

    @Test
    public void aCommandOverTheExecutionTimeoutReturnsFive() throws Exception {
        // Nothing is ever written to this pipe, so ECHO never sees its input end and only the
        // timeout stops it.
        CLIClient client = new CLIClient(new PipedInputStream(new PipedOutputStream()),
                new ByteArrayOutputStream(), new ByteArrayOutputStream());
        client.setExecutionTimeout(1);
        assertEquals(5, client.exec(shipped.server, new String[] { "ECHO" }));
        client.stop();
    }

    @Test
    public void handlerClassesLoadFromTheirJars() throws Exception {
        File tmp = Files.createTempDirectory("jars").toFile();
        String first = jar(tmp, "FirstHandler");
        String second = jar(tmp, "SecondHandler");
        // ONE names one jar with handlerJarFile, while TWO names a comma-separated list with
        // handlerJarFiles and finds its class in the second jar.
        TestServer ts = TestServer.start(TestServer.handlerDir(
                "ONE.handlerClass=jarred.FirstHandler", "ONE.handlerJarFile=" + first,
                "TWO.handlerClass=jarred.SecondHandler", "TWO.handlerJarFiles=" + first + "," + second));
        assertEquals("from FirstHandler\n", ts.run("ONE").out());
        assertEquals("from SecondHandler\n", ts.run("TWO").out());
    }

    /**
     * A jar of one handler class, compiled here so that it is not on the
     * class path.
     */
    private static String jar(File dir, String name) throws Exception {
        File source = new File(dir, name + ".java");
        Files.write(source.toPath(), ("package jarred;\n"
                + "public class " + name + " extends com.hp.jcore.clif.server.CLIHandler {\n"
                + "  public " + name + "() throws java.rmi.RemoteException {}\n"
                + "  public void execute() {\n"
                + "    try { client.getOutputStream().println(\"from " + name + "\"); }\n"
                + "    catch (java.rmi.RemoteException e) { throw new RuntimeException(e); }\n"
                + "  }\n}\n").getBytes());
        // The compiler returns 0 on success. The test class path lets CLIHandler resolve, and -d
        // writes jarred/<name>.class under dir.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(),
                "-cp", System.getProperty("java.class.path"), source.getPath()));
        File jar = new File(dir, name + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entry path follows the package, so the class loader finds jarred.<name> in the
            // jar.
            out.putNextEntry(new ZipEntry("jarred/" + name + ".class"));
            out.write(Files.readAllBytes(new File(dir, "jarred/" + name + ".class").toPath()));
        }
        // Deleting the loose class file leaves the jar as its only copy.
        new File(dir, "jarred/" + name + ".class").delete();
        return jar.getPath();
    }
}
