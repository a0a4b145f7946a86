/*
 * Server-side RMI dispatcher for the session-server interface. dispatch works out which of three
 * operations an incoming call targets, reads that operation's arguments from the call's input
 * stream in the order the stub writes them, and runs the matching method on a CLIServer. It then
 * writes the return value to the result stream. Operation numbers index the operations array,
 * which lists the same three signatures in the same order as the stub's array.
 */
package com.hp.jcore.clif.server;

import com.hp.jcore.clif.CLIClientIF;
import com.hp.jcore.clif.CLILogin;
import com.hp.jcore.clif.CLIOutputProperties;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Locale;

public final class CLIServer_Skel implements Skeleton {
    /**
     * Index order is part of the protocol: entries 0, 1 and 2 must line up with the opnum cases in
     * dispatch and with the stub's operations array.
     */
    private static final Operation[] operations = { new Operation(
            "com.hp.jcore.clif.server.CLIHandlerIF createSession(java.lang.String[], com.hp.jcore.clif.CLIClientIF)"),
            new Operation(
                    "com.hp.jcore.clif.server.CLIHandlerIF createSession(java.lang.String[], com.hp.jcore.clif.CLIClientIF, java.util.Locale, com.hp.jcore.clif.CLILogin, com.hp.jcore.clif.CLIOutputProperties)"),
            new Operation("void reconfigure()") };

    /**
     * The stub passes this same value to newCall on its index-based path, and an index-identified
     * call is accepted only when the two match.
     */
    private static final long interfaceHash = -3221619363241555073L;

    public void dispatch(Remote remote, RemoteCall call,
            int opnum, long hash) throws Exception {
        // A negative operation number means the method is identified by its hash
        if (opnum < 0) {
            // Each hash here is the one the stub passes for the same method on its reflective
            // path, so this one becomes opnum 0, the two-argument createSession.
            if (hash == 8410424898754403681L) {
                opnum = 0;
            } else if (hash == 5035280716487960068L) {
                opnum = 1;
            } else if (hash == 3519840734238447235L) {
                opnum = 2;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // A nonnegative opnum identifies the method by array index, so the whole interface
            // hash is checked instead of a method hash.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        // Throws ClassCastException if the exported object is not a CLIServer.
        CLIServer server = (CLIServer) remote;
        switch (opnum) {
        case 0: {
            String[] clifArgs;
            CLIClientIF client;
            ObjectInput input;
            try {
                input = call.getInputStream();
                // Reads must follow the stub's write order, arguments first and then client;
                // swapping them would fail the casts.
                clifArgs = (String[]) input.readObject();
                client = (CLIClientIF) input.readObject();
            } catch (IOException e) {
                throw new UnmarshalException(
                        "error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException(
                        "error unmarshalling arguments",
                        e);
            } finally {
                // The input stream is released whether or not reading succeeded, and the server
                // method runs only after every argument has been read.
                call.releaseInputStream();
            }
            CLIHandlerIF handler = server.createSession(
                    clifArgs, client);
            try {
                // Passing true marks a normal return rather than an exception result.
                ObjectOutput output = call
                        .getResultStream(true);
                output.writeObject(handler);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return",
                        e);
            }
            break;
        }

        // Same pattern as case 0 with five arguments, read in the order clifArgs, client, locale,
        // login, outputProperties.
        case 1: {
            String[] clifArgs;
            CLIClientIF client;
            Locale locale;
            CLILogin login;
            CLIOutputProperties outputProperties;
            ObjectInput input;
            try {
                input = call.getInputStream();
                clifArgs = (String[]) input.readObject();
                client = (CLIClientIF) input.readObject();
                locale = (Locale) input.readObject();
                login = (CLILogin) input.readObject();
                outputProperties = (CLIOutputProperties) input
                        .readObject();
            } catch (IOException e) {
                throw new UnmarshalException(
                        "error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException(
                        "error unmarshalling arguments",
                        e);
            } finally {
                call.releaseInputStream();
            }
            CLIHandlerIF handler = server.createSession(
                    clifArgs, client, locale,
                    login, outputProperties);
            try {
                ObjectOutput output = call
                        .getResultStream(true);
                output.writeObject(handler);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return",
                        e);
            }
            break;
        }
        // reconfigure takes no arguments, so the input stream is released at once without reading.
        case 2:
            call.releaseInputStream();
            server.reconfigure();
            try {
                // The result stream is still opened to signal a normal return, although a void
                // method writes nothing to it.
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return",
                        e);
            }
            break;
        default:
            // Reached when a nonnegative opnum above 2 arrives with a matching interface hash.
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * A clone is returned so callers cannot reorder or replace entries in the shared static array.
     */
    public Operation[] getOperations() {
        return ((Operation[]) operations.clone());
    }
}
