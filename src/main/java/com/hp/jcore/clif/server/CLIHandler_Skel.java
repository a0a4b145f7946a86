/*
 * Receives remote calls for a `CLIHandler` and turns each one into a call on one of its five
 * remote methods. `dispatch` finds the method either from the operation number, after checking the
 * interface hash, or, when the number is negative, from a hash for each method. It then releases
 * the argument stream, since none of these methods takes arguments, calls the handler and writes
 * any result to the call's result stream. The index of each entry in `operations` matches its case
 * number in `dispatch`.
 */
package com.hp.jcore.clif.server;

public final class CLIHandler_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Order matters: the array index is the operation number the caller sends, and the callers
     * must use the same order.
     */
    private static final java.rmi.server.Operation[] operations = {
                new java.rmi.server.Operation("com.hp.jcore.util.RemoteOutputStreamIF getOutputStream()"),
                new java.rmi.server.Operation("boolean isStarted()"),
                new java.rmi.server.Operation("boolean isStopped()"),
                new java.rmi.server.Operation("void start()"),
                new java.rmi.server.Operation("void stop()")
            };
    /**
     * Compared with the caller's hash only when the caller identifies the method by operation
     * number.
     */
    private static final long interfaceHash = -938188063852509599L;

    // Dispatches a remote call to the handler
    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int opnum, long hash)
    	throws Exception
    {
        // A negative operation number means the caller sent a hash for the method instead; each
        // known hash maps to the matching index in `operations`, and an unknown hash raises
        // `UnmarshalException`.
        if (opnum < 0)
        {
            if (hash == 4098394382054239168L) opnum = 0;
            else if (hash == 5627842141695884950L) opnum = 1;
            else if (hash == -4077188181278571856L) opnum = 2;
            else if (hash == -8025343665958530775L) opnum = 3;
            else if (hash == -2856118408655404442L) opnum = 4;
            else throw new java.rmi.UnmarshalException("invalid method hash");
        }
        else
        {
            // A caller built against a different interface is rejected here before any method
            // runs.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

        // The target must be a `CLIHandler`; any other remote object causes a
        // `ClassCastException`.
        CLIHandler server = (CLIHandler) remote;
        switch (opnum)
        {
            case 0: // getOutputStream()
            {
                // The argument stream is released before the call because these methods take no
                // parameters.
                call.releaseInputStream();
                com.hp.jcore.util.RemoteOutputStreamIF result = server.getOutputStream();
                try
                {
                    // Passing true marks a normal return; the output stream reference is written
                    // as an object and may be null if the handler never set one.
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch(java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            case 1: // isStarted()
            {
                call.releaseInputStream();
                boolean result = server.isStarted();
                try
                {
                    // The boolean result is written as a primitive, not as an object.
                    call.getResultStream(true).writeBoolean(result);
                }
                catch(java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            case 2: // isStopped()
            {
                call.releaseInputStream();
                boolean result = server.isStopped();
                try
                {
                    call.getResultStream(true).writeBoolean(result);
                }
                catch(java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            case 3: // start()
            {
                call.releaseInputStream();
                server.start();
                try
                {
                    // Void methods still open the result stream, so that the caller sees a normal
                    // return.
                    call.getResultStream(true);
                }
                catch(java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            case 4: // stop()
            {
                call.releaseInputStream();
                server.stop();
                try
                {
                    call.getResultStream(true);
                }
                catch(java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            default:
                // Reached with an operation number of 5 or more that came with a valid interface
                // hash.
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    // Method returns an array of method operations the Skeleton implements
    public java.rmi.server.Operation[] getOperations()
    {
        // A clone is returned so that callers cannot change the shared static table.
        return((java.rmi.server.Operation[]) operations.clone());
    }

}
