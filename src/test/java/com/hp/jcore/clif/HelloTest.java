/*
 * Starts a server from the shipped conf/clif config and checks that HELLO greets World when given
 * no arguments, and otherwise joins its arguments with spaces, ending with !.
 */
package com.hp.jcore.clif;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelloTest {

    @Test
    public void helloRunsThroughTheShippedConfig() throws Exception {
        TestServer ts = TestServer.start("conf/clif");

        TestServer.Run run = ts.run("HELLO");
        assertEquals("Hello World!\n", run.out());
        assertEquals(0, run.code);

        run = ts.run("HELLO", "Welcome", "to", "ABC");
        assertEquals("Hello Welcome to ABC!\n", run.out());
        assertEquals(0, run.code);
    }
}
