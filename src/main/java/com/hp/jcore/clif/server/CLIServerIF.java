package com.hp.jcore.clif.server;

import com.hp.jcore.clif.CLIClientIF;
import com.hp.jcore.clif.CLILogin;
import com.hp.jcore.clif.CLIOutputProperties;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * An interface for creating handler objects (sessions).
 * 
 */
public interface CLIServerIF extends Remote {
    /**
     * Creates a session with the specified clif args and the specified client.
     * 
     * @param clifArgs
     * @param client
     * @return a reference to the created session
     * @throws RemoteException
     */
    public CLIHandlerIF createSession(String[] clifArgs, CLIClientIF client)
            throws RemoteException;

    /**
     * Takes no arguments and returns nothing. It is operation index 2 in both the stub and
     * skeleton tables and matches their reconfigure hash, so reordering or changing this signature
     * must be mirrored there.
     */
    public void reconfigure() throws RemoteException;

    /**
     * Creates a session with the specified clif args, specified client, locale,
     * login, and output properties.
     * 
     * @param clifArgs
     * @param client
     * @param locale
     * @param login
     * @param outputProperties
     * @return a reference to the created session
     * @throws RemoteException
     */
    public CLIHandlerIF createSession(String[] clifArgs, CLIClientIF client,
            Locale locale, CLILogin login, CLIOutputProperties outputProperties)
            throws RemoteException;
}
