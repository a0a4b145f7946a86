package com.hp.jcore.clif.server;

import com.hp.jcore.util.RemoteOutputStreamIF;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The interface that makes the remote command handler
 */
public interface CLIHandlerIF extends Remote 
{

    // Start the execution of the session
    public void start() throws RemoteException;

    // Stop / terminate the command execution
    public void stop() throws RemoteException;

    // Query if the command execution has been started successfully
    public boolean isStarted() throws RemoteException;

    // Query if the command execution has been Stopped
    public boolean isStopped() throws RemoteException;

    /**
     * The stream to communicate data to the client.
     * @return RemoteOutputStreamIF
     */
    public RemoteOutputStreamIF getOutputStream() throws RemoteException;

}
