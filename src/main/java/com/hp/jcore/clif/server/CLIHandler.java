package com.hp.jcore.clif.server;

import com.hp.jcore.clif.CLIClientIF;
import com.hp.jcore.clif.CLILogin;
import com.hp.jcore.clif.CLIOutputProperties;
import com.hp.jcore.clif.CLIReturnStatus;
import com.hp.jcore.clif.SessionId;
import com.hp.jcore.framework.ClientInstance;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.JCoreUnicastRemoteObject;
import com.hp.jcore.framework.ServiceManager;
import com.hp.jcore.util.PropertyDB;
import com.hp.jcore.util.RemoteOutputStream;
import com.hp.jcore.util.RemoteOutputStreamIF;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The abstract class that makes the handler for an executing command
 */
public abstract class CLIHandler extends JCoreUnicastRemoteObject
  implements CLIHandlerIF, Runnable
{

    // The collection of all active sessions
    protected static Hashtable sessions = new Hashtable();

    /**
     * Picks an id that no active session uses and registers this handler under it before the
     * constructor returns.
     */
    private SessionId generateNewId()
    {
        // One lock for all handlers: the check and the put are one step
        synchronized(sessions)
        {
            SessionId sid = new SessionId();
            while(sessions.containsKey(sid))
            {
                // This retries until the id is free; the loop only ends on an unused id.
                sid.randomize();
            }
            sessions.put(sid, this);
            return sid;
        }
    }

    public static CLIHandler getHandler(SessionId sid)
    {
        // Returns null for unknown ids and for sessions that were stopped or have completed.
        return (CLIHandler)sessions.get(sid);
    }

    public static CLIHandler getHandler(ClientInstance cinst)
    {
        // Not yet implemented
        return null;
    }

    // The list of arguments that make the command
    protected String[] args;
    // The config string. Is this really needed???
    protected PropertyDB config;
    // The sessionId
    protected SessionId sid;
    // If set, the client to user specific login should be submitted
    // These could be access_control requirements
    protected CLILogin login;
    // The output properties
    protected CLIOutputProperties output;
    // If the command return status is reported on the return stream
    // or by return value from command completion signal
    protected boolean isStatusReported = true;
    // Is the session started ???
    protected boolean isStarted = false;
    // If the session has been stopped ???
    protected volatile boolean isStopped = false;

    // The returned error code
    protected int returnCode = 0;
    // Holds the command completion status information
    protected CLIReturnStatus status = new CLIReturnStatus(0);
    // If the client's command completion signal accepts CLIReturnStatus argument
    // Else, would only accept the return code
    protected boolean clientAcceptsStatus = false;
    // The client stub for client-side methods
    protected CLIClientIF client;
    // The client network host address
    protected String clientAddress;
    // The client locale
    protected Locale clientLocale = Locale.getDefault();
    
    protected RemoteOutputStream outputStream;
    protected ComponentMgr componentMgr;

    // The default Constructor
    public CLIHandler() throws RemoteException 
    {
        // The handler is exported on the suggested port before it gets its id. It is therefore
        // listed in sessions as soon as it is built, even if it is never started.
        super(ServiceManager.getSuggestedRemotePort());
        sid = generateNewId();
    }

    // Setters and getters
    public SessionId getSessionId()
    {
        return sid;
    }

    public String[] getArgs()
    {
        return args;
    }

    public void setArgs(String[] args)
    {
        this.args = args;
    }

    public PropertyDB getConfig()
    {
        return config;
    }

    public void setConfig(PropertyDB config)
    {
        this.config = config;
    }

    public CLIClientIF getClient()
    {
        return client;
    }

    public void setClient(CLIClientIF client)
    {
        this.client = client;
    }

    public String getClientAddress()
    {
        return clientAddress;
    }

    public void setClientAddress(String clientAddress)
    {
        this.clientAddress = clientAddress;
    }

    public Locale getClientLocale() {
    	return clientLocale;
    }
    
    /**
     * Null resets to the JVM default, so getClientLocale never returns null.
     */
    public void setClientLocale(Locale clientLocale) {
    	if (clientLocale != null) {
    		this.clientLocale = clientLocale;
    	} else {
    		this.clientLocale = Locale.getDefault();
    	}
    }
    
    public void setComponentMgr(ComponentMgr componentMgr) 
    {
        this.componentMgr = componentMgr;
    }

    public int getReturnCode()
    {
        return returnCode;
    }

    public CLIReturnStatus getStatus()
    {
        return status;
    }

    // Should set and validate the argument list
    public void initialize()
    {
    }

    // Perform the command execution
    public abstract void execute();
	
    // Start the execution of the session in a new thread
    public void start() throws RemoteException
    {
        // A handler runs at most once, and one that was stopped before start never runs.
        if (!isStarted && !isStopped)
        {
            isStarted = true;
            Thread runner = new Thread(this);
            runner.start();
        }
    }

    // Stop / terminate the command execution
    public void stop() throws RemoteException
    {
        // This does not interrupt the running thread; execute sees the request only through the
        // volatile flag. The entry is removed at once, so getHandler no longer finds the session.
        isStopped = true;
        sessions.remove(sid);
    }

    // Query if the command execution has been started successfully
    public boolean isStarted() throws RemoteException
    {
        return isStarted;
    }

    // Query if the command execution has been Stopped
    public boolean isStopped() throws RemoteException
    {
        return isStopped;
    }

    /**
     * Returns whether the exit code is reported on the
     * stderr stream of the client and not through the return
     * status of the command completion signal.
     */
    public boolean isStatusReported()
    { return isStatusReported; }

    /**
     * Sets whether the exit code is reported on the
     * stderr stream of the client or not.
     */
    protected void setStatusReported(boolean yesNo)
    { isStatusReported = yesNo; }

    /**
     * Returns whether the status should be returned by the
     * client's command completion signal call or not.
     */
    public boolean doesClientAcceptStatus()
    { return clientAcceptsStatus; }

    /**
     * Sets whether the status should be returned by the
     * client's command completion signal call or not.
     */
    protected void setClientAcceptsStatus(boolean yesNo)
    { clientAcceptsStatus = yesNo; }

    public CLILogin getLogin()
    { return login; }

    public void setLogin(CLILogin login)
    { this.login = login; }

    public String getPassword()
    {
        // Without a login, user and password are empty strings, never null.
        if (getLogin() != null)
        {
            return getLogin().getPassword();
        }
        else
        {
            return "";
        }
    }

    public String getUser()
    {
        if (getLogin() != null)
        {
            return getLogin().getUser();
        }
        else
        {
            return "";
        }
    }

    public void setOutputProperties(CLIOutputProperties output)
    { this.output = output; }

    protected CLIOutputProperties getOutputProperties()
    { return output; }

    public boolean isVerbose()
    {
        if (getOutputProperties() != null)
        {
            return getOutputProperties().isVerbose();
        }
        // On no commandline override: be non-verbose
        return false;
    }

    public int getOutputFormat()
    {
        // Without output properties the format is 1, so doesFormatMatch(1) is true.
        if (getOutputProperties() != null)
        {
            return getOutputProperties().getFormat();
        }
        // On no commandline override: be fmt1
        return 1;
    }

    public boolean doesFormatMatch(int compare)
    {
        return (getOutputFormat() == compare);
    }

    public RemoteOutputStreamIF getOutputStream()
      throws RemoteException
    {
        return outputStream;
    }

    /**
     * This is final so subclasses supply only execute. Whatever execute does, the client is
     * signalled, the session is deregistered and the object is unexported.
     */
    public final void run()
    {
        try
        {
            try
            {
                execute();
            }
            catch (ThreadDeath tde)
            {
                // ThreadDeath and VM errors are rethrown rather than reported as a status; the
                // finally blocks still run.
                throw tde;
            }
            catch (VirtualMachineError vme)
            {
                throw vme;
            }
            catch (Throwable throwable)
            {
                // The execution of the commands failed;
                // we output some info
                System.err.println("\nUncaught Throwable when executing command with arguments\n" +
                                   Arrays.asList(getArgs()) + " ...\n");
                throwable.printStackTrace();
                // Set the appropriate return code
                returnCode = 1;
                // Only this failure path copies returnCode into status. A subclass that clears
                // isStatusReported must fill status itself on success, because the non-reported
                // branches below send the status, not returnCode.
                getStatus().setCode(getReturnCode());
                getStatus().setText(throwable.toString());
            }
        }
        finally
        {
            // Finally, we send the result code remotely
            try
            {
                // There are three signalling forms: the plain return code, the full status object,
                // or only the status code for clients that cannot take the object.
                if (isStatusReported())
                {
                    client.signalCommandCompletion(getReturnCode());
                }
                else
                {
                    if (doesClientAcceptStatus())
                    {
                        // Just a precaution
                        getStatus().setMute(false);
                        client.signalCommandCompletion(getStatus());
                    }
                    else
                    {
                        client.signalCommandCompletion(getStatus().getCode());
                    }
                }
            }
            catch(RemoteException re)
            {
                // The failure is only logged, and cleanup continues.
                System.err.println("Exception signaling command completion ...\n\n" + re + '\n');
                // This exception means that the client is gone
            }
            finally
            {
                // This runs even if signalling failed, so a vanished client cannot leave the
                // session registered.
                isStopped = true;
                sessions.remove(sid);
                try
                {
                    // We unexport the handler - it should not be
                    // reacheable any more, as we're just about to exit      
                    JCoreUnicastRemoteObject.unexportObject(this, true);
                }
                catch (NoSuchObjectException ne)
                {
                    // This is reached when the object is no longer exported; it is only logged.
                    System.err.println("Exception while unregistering the remote command handler ...\n\n" + ne + '\n');
                }
            }
        }
    }
}
