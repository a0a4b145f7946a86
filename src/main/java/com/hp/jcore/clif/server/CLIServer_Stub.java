/*
 * Client-side proxy for CLIServerIF that forwards each call to the remote server through the
 * RemoteRef inherited from RemoteStub. The static initializer checks once whether RemoteRef has
 * invoke(Remote, Method, Object[], long). If it does, each method passes its Method object and a
 * per-method hash. Otherwise each method opens a RemoteCall by operation index with the interface
 * hash, writes its arguments in the order the skeleton reads them, and reads the result back.
 * Exceptions reach callers only as RuntimeException or RemoteException.
 */
package com.hp.jcore.clif.server;

import com.hp.jcore.clif.CLIClientIF;
import com.hp.jcore.clif.CLILogin;
import com.hp.jcore.clif.CLIOutputProperties;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Locale;

public final class CLIServer_Stub extends RemoteStub implements CLIServerIF,
        Remote {
    /**
     * Indexes 0, 1 and 2 are passed to newCall and must match the skeleton's array and its
     * dispatch cases.
     */
    private static final Operation[] operations = { new Operation(
            "com.hp.jcore.clif.server.CLIHandlerIF createSession(java.lang.String[], com.hp.jcore.clif.CLIClientIF)"),
            new Operation(
                    "com.hp.jcore.clif.server.CLIHandlerIF createSession(java.lang.String[], com.hp.jcore.clif.CLIClientIF, java.util.Locale, com.hp.jcore.clif.CLILogin, com.hp.jcore.clif.CLIOutputProperties)"),
            new Operation("void reconfigure()") };

    /**
     * The index-based calls below pass this same value as a literal, and the skeleton rejects the
     * call if it differs.
     */
    private static final long interfaceHash = -3221619363241555073L;
    private static final long serialVersionUID = 2L;
    /**
     * Set once in the static initializer; it ends up false if any reflective lookup there throws
     * NoSuchMethodException.
     */
    private static boolean useNewInvoke;
    /**
     * These Method objects are used only when useNewInvoke is true; if the lookups fail they stay
     * null and are never read.
     */
    private static Method $method_createSession_0;
    private static Method $method_createSession_1;
    private static Method $method_reconfigure_2;

    /**
     * These Class values are filled lazily by the conditional expressions below, so
     * stringArrayClass and clientIFClass are loaded once even though both lookups use them.
     */
    static Class remoteRefClass, remoteClass, methodClass, objectArrayClass,
            serverIFClass, stringArrayClass, 
            clientIFClass, localeClass, loginClass,
            outputPropertiesClass;

    // Use the reflective RemoteRef.invoke when it is available, otherwise fall back to RemoteCall
    static {
        try {
        Class Class_RemoteRef = remoteRefClass != null ? remoteRefClass
                : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"));

        Class Class_Remote = remoteClass != null ? remoteClass
                : (remoteClass = loadClass("java.rmi.Remote"));

        Class Class_Method = methodClass != null ? methodClass
                : (methodClass = loadClass("java.lang.reflect.Method"));

        Class Class_ObjectArr = objectArrayClass != null ? objectArrayClass
                : (objectArrayClass = loadClass("[Ljava.lang.Object;"));

        // The hash parameter is a primitive long, so its Class comes from Long.TYPE rather than
        // being loaded by name.
        Class Class_Long = Long.TYPE;


            (Class_RemoteRef).getMethod("invoke",new Class[] {
                    Class_Remote,
                    Class_Method,
                    Class_ObjectArr,
                    Class_Long });
            // getMethod has already succeeded by this point; if a later lookup fails, the catch
            // resets the flag so the stub never mixes the two paths.
            useNewInvoke = true;

            // Parameter lists must match the interface signatures exactly, otherwise getMethod
            // throws and the stub falls back to index-based calls.
            Class serverInterface = serverIFClass != null ? serverIFClass : (serverIFClass = loadClass("com.hp.jcore.clif.server.CLIServerIF"));
            $method_createSession_0 = serverInterface.getMethod(
                    "createSession",
                    new Class[] { stringArrayClass != null ? stringArrayClass
                            : (stringArrayClass = loadClass("[Ljava.lang.String;")),
                            (clientIFClass != null ? clientIFClass
                                    : (clientIFClass = loadClass("com.hp.jcore.clif.CLIClientIF"))) });

            $method_createSession_1 = serverInterface.getMethod(
                    "createSession",
                    new Class[] {
                            stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")),
                            clientIFClass != null ? clientIFClass : (clientIFClass = loadClass("com.hp.jcore.clif.CLIClientIF")),
                            localeClass != null ? localeClass : (localeClass = loadClass("java.util.Locale")), 
                            loginClass != null ? loginClass : (loginClass = loadClass("com.hp.jcore.clif.CLILogin")),
                            outputPropertiesClass != null ? outputPropertiesClass : (outputPropertiesClass = loadClass("com.hp.jcore.clif.CLIOutputProperties")) });

            // An empty parameter array selects the no-argument reconfigure.
            $method_reconfigure_2 = serverInterface.getMethod("reconfigure",
                    new Class[] {});
        } catch (NoSuchMethodException e) {
            useNewInvoke = false;
        }

    }
    
    /**
     * Common method for loading static classes
     * 
     * @param loadclass
     *            String class name to be loaded
     */
    static Class loadClass(String loadclass) {
        // Turns the checked ClassNotFoundException into an Error so the static initializer's
        // expressions need no handler; only the message is carried over.
        try {
            return (Class.forName(loadclass));
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError(e.getMessage());
            throw ncdfe;
        }
    }

    public CLIServer_Stub() {
    }

    
    /**
     * Every call made by this stub goes through the RemoteRef stored here.
     */
    public CLIServer_Stub(RemoteRef remoteRef) {
            super(remoteRef);
    }

    public CLIHandlerIF createSession(String[] clifArgs,
            CLIClientIF client) throws RemoteException {
        // RuntimeException and RemoteException, including the Marshal and Unmarshal exceptions
        // thrown below, pass through unchanged; any other checked exception is wrapped in
        // UnexpectedException because the interface declares none.
        try {
            if (useNewInvoke) {
                // The hash lets the skeleton map this call to its case 0 without an index.
                Object result = ref.invoke(this, $method_createSession_0,
                        new Object[] { clifArgs, client },
                        8410424898754403681L);
                return ((CLIHandlerIF) result);
            }
            // Index-based path: operation 0 plus the interface hash, which the skeleton checks.
            RemoteCall call = ref.newCall(this, operations, 0,
                    -3221619363241555073L);
            try {
                ObjectOutput output = call
                        .getOutputStream();
                // Write order must match the skeleton's read order.
                output.writeObject(clifArgs);
                output.writeObject(client);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments",
                        e);
            }
            // Sends the call and waits; an exception raised on the server surfaces here.
            ref.invoke(call);

            CLIHandlerIF handler;
            try {
                ObjectInput input = call
                        .getInputStream();
                Object result = input.readObject();
                handler = (CLIHandlerIF) result;
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return",
                        e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return",
                        e);
            } finally {
                // done runs in the finally block, so the call is released even when reading the
                // result fails.
                ref.done(call);
            }

            return handler;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }

    /**
     * Same two paths as the two-argument createSession, using index 1 and its own method hash.
     */
    public CLIHandlerIF createSession(String[] clifArgs,
            CLIClientIF client, Locale locale,
            CLILogin login, CLIOutputProperties outputProperties)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref
                        .invoke(this, $method_createSession_1, new Object[] {
                                clifArgs, client,
                                locale, login, outputProperties },
                                5035280716487960068L);
                return ((CLIHandlerIF) result);
            }
            RemoteCall call = ref.newCall(this, operations, 1,
                    -3221619363241555073L);
            try {
                ObjectOutput output = call
                        .getOutputStream();
                // Five arguments go out in the exact order the skeleton's case 1 reads them.
                output.writeObject(clifArgs);
                output.writeObject(client);
                output.writeObject(locale);
                output.writeObject(login);
                output.writeObject(outputProperties);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments",
                        e);
            }
            ref.invoke(call);
            CLIHandlerIF handler;
            try {
                ObjectInput input = call
                        .getInputStream();
                Object result = input.readObject();
                handler = ((CLIHandlerIF) result);
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return",
                        e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return",
                        e);
            } finally {
                ref.done(call);
            }
            return handler;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }

    public void reconfigure() throws RemoteException {
        try {
            if (useNewInvoke) {
                // A null argument array stands for the method's empty parameter list.
                ref.invoke(this, $method_reconfigure_2, null,
                        3519840734238447235L);
                return;
            }
            RemoteCall call = ref.newCall(this, operations, 2,
                    -3221619363241555073L);
            // No arguments are written and, for a void method, nothing is read before done.
            ref.invoke(call);
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }
}
