/*
 * Receives remote calls for a CLIClient and routes each one to one of four operations:
 * getErrorStream, getOutputStream, or one of the two signalCommandCompletion methods. dispatch
 * works out the operation index, reads any argument from the call, invokes the matching CLIClient
 * method, and writes the result back to the caller.
 */
package com.hp.jcore.clif;

public final class CLIClient_Skel implements java.rmi.server.Skeleton
{
    /**
     * Array order must match the opnum cases in dispatch (0 to 3); reordering entries would send
     * calls to the wrong method.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.hp.jcore.util.RemoteOutputStreamIF getErrorStream()"),
	new java.rmi.server.Operation("com.hp.jcore.util.RemoteOutputStreamIF getOutputStream()"),
	new java.rmi.server.Operation("void signalCommandCompletion(int)"),
	new java.rmi.server.Operation("void signalCommandCompletion(com.hp.jcore.clif.CLIReturnStatus)")
    };
    
    private static final long interfaceHash = 8407158159966371169L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a clone so callers cannot replace entries in the shared static array.
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller identified the method by its hash instead of by index;
	// each known hash is mapped to an index, and an unknown hash is rejected.
	if (opnum < 0) {
	    if (hash == 6869348772577674258L) {
		opnum = 0;
	    } else if (hash == 4098394382054239168L) {
		opnum = 1;
	    } else if (hash == -5058335820247134936L) {
		opnum = 2;
	    } else if (hash == 1927482169021396043L) {
		opnum = 3;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // When the index is given directly, the call is accepted only if the caller's interface
	    // hash equals this one, so a mismatched caller is refused rather than dispatched.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast assumes the exported object is a CLIClient; any other type throws
	// ClassCastException.
	com.hp.jcore.clif.CLIClient server = (com.hp.jcore.clif.CLIClient) obj;
	switch (opnum) {
	case 0: // getErrorStream()
	{
	    // These calls take no arguments, so the input stream is released before the method runs.
	    call.releaseInputStream();
	    com.hp.jcore.util.RemoteOutputStreamIF $result = server.getErrorStream();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1: // getOutputStream()
	{
	    call.releaseInputStream();
	    com.hp.jcore.util.RemoteOutputStreamIF $result = server.getOutputStream();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2: // signalCommandCompletion(int)
	{
	    int $param_int_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Releasing the input stream in finally ensures it happens even when unmarshalling fails.
		call.releaseInputStream();
	    }
	    server.signalCommandCompletion($param_int_1);
	    try {
		// A void method still opens the result stream with true to report a normal return, but
		// writes nothing to it.
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 3: // signalCommandCompletion(com.hp.jcore.clif.CLIReturnStatus)
	{
	    com.hp.jcore.clif.CLIReturnStatus $param_CLIReturnStatus_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_CLIReturnStatus_1 = (com.hp.jcore.clif.CLIReturnStatus) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.signalCommandCompletion($param_CLIReturnStatus_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
