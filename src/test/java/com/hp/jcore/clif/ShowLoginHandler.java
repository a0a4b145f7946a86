package com.hp.jcore.clif;

import com.hp.jcore.clif.server.CLIHandler;

import java.rmi.RemoteException;

/**
 * Test handler: prints what the server handed it of the client's call.
 */
public class ShowLoginHandler extends CLIHandler {

    public ShowLoginHandler() throws RemoteException {
    }

    public void execute() {
        try {
            // Space-separated: client locale, user, password, verbose flag and output format.
            // ClientTest matches this line exactly.
            client.getOutputStream().println(getClientLocale() + " " + getUser() + " "
                    + getPassword() + " " + isVerbose() + " " + getOutputFormat());
        } catch (RemoteException e) {
            // Wrapped because execute declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
