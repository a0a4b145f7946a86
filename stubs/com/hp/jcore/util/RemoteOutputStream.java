// Stand-in for the outside com.hp.jcore.util package: called members only.
package com.hp.jcore.util;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exported remote object writing through to a local OutputStream.
 */
public class RemoteOutputStream extends UnicastRemoteObject implements
        RemoteOutputStreamIF {

    private final OutputStream out;

    private boolean ignoreCloseRequests = false;

    public RemoteOutputStream(OutputStream out) throws RemoteException {
        this.out = out;
    }

    /**
     * When set, close() only flushes and the wrapped stream stays open.
     */
    public void setIgnoreCloseRequests(boolean yesno) {
        ignoreCloseRequests = yesno;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        if (ignoreCloseRequests) {
            out.flush();
        } else {
            out.close();
        }
    }

    public void println(String line) throws RemoteException {
        try {
            out.write((line + System.lineSeparator()).getBytes());
            out.flush();
        } catch (IOException e) {
            throw new RemoteException("println failed", e);
        }
    }
}
