package com.hp.jcore.clif;

import com.hp.jcore.util.RemoteOutputStreamIF;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of a CLI client. The command handler uses it to reach the
 * client's output streams and to report command completion.
 */
public interface CLIClientIF extends Remote {
    /**
     * Get stdout for socket.
     * @return RemoteOutputStreamIF handle which the server can use to write in
     *         a data stream.
     */
    public RemoteOutputStreamIF getOutputStream() throws RemoteException;

    /**
     * Get stderr for socket.
     * @return RemoteOutputStreamIF handle which the server can use to write in
     *         a data stream.
     */
    public RemoteOutputStreamIF getErrorStream() throws RemoteException;

    /**
     * Called by the CLIHandler to tell the client that it has completed. This
     * version just does a conversion on the int and calls the other version
     * with an explicitly constructed CLIReturnStatus object.
     */
    public void signalCommandCompletion(int code) throws RemoteException;

    /**
     * Called by the CLIHandler to tell the client that it has completed. We
     * have to do something with the indicated CLIReturnStatus object. We'll say
     * that it's good enough to save as our return status.
     */
    public void signalCommandCompletion(CLIReturnStatus s)
            throws RemoteException;
}
