/*
 * Runs native programs through CLINativeCommandHandler on one server whose handler config defines
 * a command for each case, plus session for listing. The tests check how fullPath, pathPrefix,
 * shell and cwd shape the program started, and that output, error output and exit value reach the
 * client. They also check that fileFlag output is read back from a file or times out, and that a
 * program that cannot start is refused.
 */
package com.hp.jcore.clif.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.jcore.clif.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.junit.BeforeClass;
import org.junit.Test;

public class NativeCommandTest {

    /**
     * Prefixed by each command name, and that command's settings follow as <name>.<setting>.
     */
    private static final String NATIVE = ".handlerClass=com.hp.jcore.clif.server.CLINativeCommandHandler";

    private static File tmp;

    private static TestServer ts;

    @BeforeClass
    public static void startServer() throws Exception {
        tmp = Files.createTempDirectory("native").toFile();
        ts = TestServer.start(TestServer.handlerDir(
                "session=com.hp.jcore.clif.server.CLIAdminHandler",
                "ls" + NATIVE, "ls.fullPath=/bin/ls",
                "echo" + NATIVE, "echo.pathPrefix=/bin/",
                "sorted" + NATIVE, "sorted.shell=/bin/sh -c", "sorted.fullPath=sort",
                "said" + NATIVE, "said.shell=/bin/sh -c", "said.fullPath=echo",
                "where" + NATIVE, "where.fullPath=/bin/pwd", "where.cwd=" + tmp,
                "fail" + NATIVE, "fail.fullPath=/bin/sh",
                "copy" + NATIVE, "copy.fullPath=/bin/cp",
                "copy.fileFlag=" + tmp + "/copy-", "copy.fileFlagTimeout=5",
                "nofile" + NATIVE, "nofile.fullPath=/bin/true",
                "nofile.fileFlag=" + tmp + "/none-", "nofile.fileFlagTimeout=1",
                "nosuch" + NATIVE, "nosuch.fullPath=/nonexistent/program",
                "badcwd" + NATIVE, "badcwd.fullPath=/bin/pwd", "badcwd.cwd=/nonexistent/folder"));
    }

    @Test
    public void settingsShapeTheCommandLine() throws Exception {
        TestServer.Run run = ts.run("ls", "-d", "conf");
        assertEquals("conf\n", run.out());
        // The exit value is added to 1000000: exit 0 gives 1000000, and exit 7 below gives
        // 1000007.
        assertEquals(1000000, run.code);

        assertEquals("a b\n", ts.run("echo", "a", "b").out());
        // The given input reaches sort's standard input, and -r reverses the order.
        assertEquals("c\nb\na\n", ts.runWithInput("b\na\nc\n", "sorted", "-r").out());
        // Through the shell, an argument containing a quote and a semicolon arrives at echo as one
        // word.
        assertEquals("it's a;b\n", ts.run("said", "it's a;b").out());
        // cwd sets the working directory, and the expected text uses tmp's canonical path.
        assertEquals(tmp.getCanonicalPath() + "\n", ts.run("where").out());
    }

    @Test
    public void outputErrorAndExitValueReachTheClient() throws Exception {
        TestServer.Run run = ts.run("fail", "-c", "echo out; echo err >&2; exit 7");
        assertEquals("out\n", run.out());
        assertEquals("err\n", run.err());
        assertEquals(1000007, run.code);
    }

    /**
     * The timeout turns a hang on unread error output into a failure.
     */
    @Test(timeout = 60000)
    public void errorOutputIsReadToItsEnd() throws Exception {
        // More than one read holds when the output ends
        assertEquals(10000, ts.run("fail", "-c", "head -c 10000 /dev/zero >&2").err.size());
        // More than the pipe holds while nothing comes on the output
        TestServer.Run run = ts.run("fail", "-c", "head -c 200000 /dev/zero >&2");
        assertEquals(200000, run.err.size());
        assertEquals(1000000, run.code);
    }

    @Test
    public void fileFlagOutputIsReadBackOrTimesOut() throws Exception {
        File source = new File(tmp, "source");
        Files.write(source.toPath(), "from the file\n".getBytes());
        // cp is given only the source, and the copied text comes back as output, read from the
        // file under the copy- prefix.
        TestServer.Run run = ts.run("copy", source.getPath());
        assertEquals("from the file\n", run.out());
        assertEquals(1000000, run.code);
        // The file is closed, not only deleted
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().contains("/copy-"));
            } catch (NoSuchFileException closed) {
            }
        }

        // Nothing writes the flag file, so after fileFlagTimeout the command fails with code 1.
        run = ts.run("nofile");
        assertEquals("Command timed out\n", run.err());
        assertEquals(1, run.code);
    }

    @Test
    public void failedStartIsNotHandedOut() throws Exception {
        // A program that cannot start gives code 3 and leaves no entry in the session list.
        TestServer.Run run = ts.run("nosuch");
        assertTrue(run.err(), run.err().contains("Unable to run native command </nonexistent/program>."));
        assertEquals(3, run.code);
        assertFalse(ts.run("session").out().contains("/nonexistent/program"));

        run = ts.run("badcwd");
        assertTrue(run.err(), run.err().contains("Working directory </nonexistent/folder> is not a directory."));
        assertEquals(3, run.code);
    }
}
