// Stand-in for the outside com.hp.jcore.util package: called members only.
package com.hp.jcore.util;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An output stream that can be written to from another JVM.
 */
public interface RemoteOutputStreamIF extends Remote {

    public void write(byte[] b, int off, int len) throws IOException;

    public void flush() throws IOException;

    public void close() throws IOException;

    /**
     * Write the line and flush.
     */
    public void println(String line) throws RemoteException;
}
