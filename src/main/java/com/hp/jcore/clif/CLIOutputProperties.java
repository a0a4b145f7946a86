/*
 * Carries a verbose flag and an integer format code as a fixed, serializable pair. ClientTest
 * passes one to CLIClient.exec, and ShowLoginHandler prints both as the handler receives them.
 */
package com.hp.jcore.clif;

import java.io.Serializable;

/**
 * Output settings of a command line: verbosity and output format.
 */
public class CLIOutputProperties implements Serializable {

    static final long serialVersionUID = 1L;

    private final boolean verbose;

    private final int format;

    public CLIOutputProperties(boolean verbose, int format) {
        this.verbose = verbose;
        this.format = format;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public int getFormat() {
        return format;
    }
}
