// Stand-in for the outside com.hp.jcore.framework package: called members only.
package com.hp.jcore.framework;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A remote object exported on the given port when it is built.
 */
public class JCoreUnicastRemoteObject extends UnicastRemoteObject {

    protected JCoreUnicastRemoteObject(int port) throws RemoteException {
        super(port);
    }
}
