/*
 * Runs one administration command for a remote CLI client: `args[0]` picks the component, session,
 * clif or server area, and a helper for that area checks the rest of `args`. Each helper writes
 * its results to the client's output stream and any usage text to the client's error stream. Each
 * error path sets `returnCode`: 2 for bad usage, 3 for an unknown area, 1 for other failures.
 * `CLIHandler.run` calls `execute` on the session thread and then sends `returnCode` back to the
 * client, so every path must leave it set before returning.
 */
package com.hp.jcore.clif.server;

import com.hp.jcore.clif.SessionId;
import com.hp.jcore.framework.AdminIF;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.util.RemoteOutputStreamIF;

import java.rmi.RemoteException;
import java.util.Enumeration;

/**
 * Administration command handler
 */
public class CLIAdminHandler extends CLIHandler 
{

    /**
     * The superclass constructor exports this object on the suggested port and registers a fresh
     * session id in the shared `sessions` table.
     */
    public CLIAdminHandler() throws RemoteException 
    {
        super();
    }

    public void execute()
    {
        // Starts at 0 so a command that succeeds reports success; the helpers only overwrite it on
        // error.
        returnCode = 0;
        try
        {
            // Both client streams are fetched once here and passed to whichever helper runs.
            RemoteOutputStreamIF cout = client.getOutputStream();
            RemoteOutputStreamIF cerr = client.getErrorStream();

            if(args[0].equals("component"))
            {
                componentAdmin(cout, cerr);
            }
            else if(args[0].equals("session"))
            {
                sessionAdmin(cout, cerr);
            }
            else if(args[0].equals("clif"))
            {
                clifAdmin(cout, cerr);
            }
            else if(args[0].equals("server"))
            {
                serverAdmin(cout, cerr);
            }
            else
            {
                cerr.println("Command <" + args[0] + "> is not valid!");
                returnCode = 3;
            }
        }
        catch(Exception e)
        {
            // Ends here on a `RemoteException`, on an empty argument array, or on a non-numeric
            // session id in `sessionAdmin`, and the command reports 1.
            e.printStackTrace();
            returnCode = 1;
        }
    }
	
    private void componentAdmin(RemoteOutputStreamIF cout, RemoteOutputStreamIF cerr)
      throws RemoteException
    {
        // A bare "component" works the same as "component list".
        if((args.length == 2 && args[1].equals("list")) || args.length == 1)
        {
            Enumeration en = componentMgr.listInterfaces().elements();
            while(en.hasMoreElements())
            {
                cout.println((String)en.nextElement());
            }
        }
        else if(args.length == 2 && args[1].equals("reconfigure"))
        {
            // Reconfiguring reaches the `AdminIF` through the framework, so the framework must be
            // a `ServerFramework` or the cast throws.
            AdminIF aif = ((ServerFramework)(componentMgr.getFramework())).getAdminInterface();
            aif.reloadComponentDB();
        }
        else
        {
            cerr.println("usage: component [list|reconfigure]");
            returnCode = 2;
        }
    }

    private void sessionAdmin(RemoteOutputStreamIF cout, RemoteOutputStreamIF cerr)
      throws RemoteException
    {
        // Each line holds the session id, the client address and the command words; the list
        // includes this admin session, because its constructor already registered it.
        if((args.length == 2 && args[1].equals("list")) || args.length == 1)
        {
            Enumeration en = sessions.elements();
            while(en.hasMoreElements())
            {
                CLIHandler handler = (CLIHandler)en.nextElement();
                String commandLine = "";
                String[] commandArgs = handler.getArgs();
                for(int i=0; i<commandArgs.length; i++)
                {
                    // For example, args {"session", "list"} give "session list " with a trailing
                    // space.
                    commandLine = commandLine + commandArgs[i] + " ";
                }
                cout.println(handler.getSessionId() + "\t" + handler.getClientAddress() + "\t" + commandLine);
            }
        }
        else if(args.length == 3 && args[2].equals("stop"))
        {
            // For example, "session 42 stop" looks up `SessionId(42)`; an id that is not a number
            // throws before the lookup.
            SessionId sid = new SessionId(Integer.parseInt(args[1]));
            CLIHandler handler = CLIHandler.getHandler(sid);
            if(handler != null)
            {
                // `stop` only sets the stopped flag and removes the session from the table.
                handler.stop();
            }
            else
            {
                cerr.println("Session <" + sid + "> does not exist.");
                returnCode = 1;
            }
        }
        else
        {
            cerr.println("usage: session [list|<sessionId> stop]");
            returnCode = 2;
        }
    }

    private void clifAdmin(RemoteOutputStreamIF cout, RemoteOutputStreamIF cerr)
      throws RemoteException
    {
        // Returns null when no component is registered under that name, which the next check
        // reports as code 1.
        CLIServer server = (CLIServer) componentMgr.getInterface(CLIServerComponent.NAME);
        
        if (server == null) {
            cerr.println("Unable to locate CLIServerComponent.");            
            returnCode = 1;
            return;
        }

        if((args.length == 2 && args[1].equals("list")) || args.length == 1)
        {
            Enumeration en = server.getCommandNames();
            while(en.hasMoreElements())
            {
                cout.println((String)en.nextElement());                
            }
        }
        else if(args.length == 2 && args[1].equals("reconfigure"))
        {
            // Has the CLI server re-read its command configuration.
            server.configure();
        }
        else
        {
            cerr.println("usage: clif [list|reconfigure]");
            returnCode = 2;
        }
    }

    private void serverAdmin(RemoteOutputStreamIF cout, RemoteOutputStreamIF cerr)
      throws RemoteException
    {
        // Only the exact form "server stop" is accepted.
        if(args.length == 2 && args[1].equals("stop"))
        {
            String message = "Remote server stop has been issued.";
            // The message goes to the server console as well as to the client.
            System.out.println(message);
            cout.println(message);
            // Termination runs on its own thread so that `execute` can return first.
            ServerTerminator st = new ServerTerminator(this);
            st.start();
        }
        else
        {
            cerr.println("usage: server stop");
            returnCode = 2;
        }
    }

    private static class ServerTerminator extends Thread
    {
        private final CLIAdminHandler admin;

        private ServerTerminator(CLIAdminHandler admin)
        {
            this.admin = admin;
        }

        public void run()
        {
            try
            {
                // The one-second pause gives `run` time to signal completion to the client before
                // the framework terminates; an interrupt cancels the shutdown and only prints a
                // console message.
                Thread.sleep(1000);
                ((ServerFramework)(admin.componentMgr.getFramework())).terminate();
            }
            catch(InterruptedException ignored)
            {
                System.out.println("Shutdown has been interrupted.");
            }
        }
    }

}
