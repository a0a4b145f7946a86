/*
 * Client-side proxy for a remote CLIHandlerIF. Each of its five methods forwards the call through
 * the inherited RemoteRef and converts the reply back to the declared return type. The static
 * block checks once whether RemoteRef offers the reflective invoke(Remote, Method, Object[],
 * long). If it does, calls pass the Method plus a per-method hash. If not, calls fall back to
 * newCall with an index into the operations array and the shared interfaceHash. Runtime and remote
 * exceptions reach the caller unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.hp.jcore.clif.server;

import com.hp.jcore.util.RemoteOutputStreamIF;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class CLIHandler_Stub
    extends RemoteStub
    implements CLIHandlerIF, Remote
{
    /**
     * The fallback path passes a position in this array to newCall to name the method: 0
     * getOutputStream, 1 isStarted, 2 isStopped, 3 start, 4 stop, so the order must stay in step
     * with the indices used below.
     */
    private static final Operation[] operations = {
        new Operation("com.hp.jcore.util.RemoteOutputStreamIF getOutputStream()"),
        new Operation("boolean isStarted()"),
        new Operation("boolean isStopped()"),
        new Operation("void start()"),
        new Operation("void stop()")
    };
    
    /**
     * Sent with every fallback call to identify the interface as a whole; the reflective path
     * sends a separate hash for each method instead.
     */
    private static final long interfaceHash = -938188063852509599L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set once by the static block and read by every method to choose between the two call paths.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_getOutputStream_0;
    private static java.lang.reflect.Method $method_isStarted_1;
    private static java.lang.reflect.Method $method_isStopped_2;
    private static java.lang.reflect.Method $method_start_3;
    private static java.lang.reflect.Method $method_stop_4;
    
    static {
	// A NoSuchMethodException from the probe or from any of the five lookups sets useNewInvoke to
	// false, so the Method fields are only used when all of them were found.
	try {
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {
		java.rmi.Remote.class, java.lang.reflect.Method.class,
		java.lang.Object[].class, long.class
	    });
	    useNewInvoke = true;
	    $method_getOutputStream_0 = com.hp.jcore.clif.server.CLIHandlerIF.class.getMethod("getOutputStream", new java.lang.Class[] {});
	    $method_isStarted_1 = com.hp.jcore.clif.server.CLIHandlerIF.class.getMethod("isStarted", new java.lang.Class[] {});
	    $method_isStopped_2 = com.hp.jcore.clif.server.CLIHandlerIF.class.getMethod("isStopped", new java.lang.Class[] {});
	    $method_start_3 = com.hp.jcore.clif.server.CLIHandlerIF.class.getMethod("start", new java.lang.Class[] {});
	    $method_stop_4 = com.hp.jcore.clif.server.CLIHandlerIF.class.getMethod("stop", new java.lang.Class[] {});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    public CLIHandler_Stub() {
	super();
    }
    
    public CLIHandler_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * The reflective path returns the reply object directly; the fallback reads one object from
     * the call's stream and turns I/O or class-loading failures into UnmarshalException, while the
     * finally block releases the call in every case.
     */
    public RemoteOutputStreamIF getOutputStream()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The arguments are null because the method takes none; the long value tells the server
		// side which method is meant.
		Object $result = ref.invoke(this, $method_getOutputStream_0, null, 4098394382054239168L);
		return ((RemoteOutputStreamIF) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((RemoteOutputStreamIF) $result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean isStarted()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_isStarted_1, null, 5627842141695884950L);
		// On the reflective path a boolean reply arrives boxed as a Boolean, while the fallback
		// reads it as a primitive with readBoolean.
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    boolean $result = in.readBoolean();
		    return $result;
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean isStopped()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_isStopped_2, null, -4077188181278571856L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		// Index 2 selects isStopped in the operations array.
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    boolean $result = in.readBoolean();
		    return $result;
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void start()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A void method has no reply to convert, so the call's result is ignored.
		ref.invoke(this, $method_start_3, null, -8025343665958530775L);
	    } else {
		// With nothing to unmarshal, done(call) follows invoke directly, with no inner try block.
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void stop()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_stop_4, null, -2856118408655404442L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
