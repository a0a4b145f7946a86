package com.hp.jcore.clif.server;

import com.hp.jcore.clif.CLIClientIF;
import com.hp.jcore.clif.CLILogin;
import com.hp.jcore.clif.CLIOutputProperties;
import com.hp.jcore.clif.CLIReturnCode;
import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientInstance;
import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.JCoreUnicastRemoteObject;
import com.hp.jcore.framework.ServiceManager;
import com.hp.jcore.util.PropertyDB;

import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class CLIServer extends JCoreUnicastRemoteObject implements CLIServerIF
{
    public final static String HANDLER_CONFIG_PATH = "HANDLER_CONFIG_PATH";
    public final static String HANDLER_CONFIG_EXT = "HANDLER_CONFIG_EXT";

    public final static String DEFAULT_HANDLER = "defaultHandler";
    public final static String COMMAND_NAME = "commandName";
    public final static String HANDLER_CLASS = "handlerClass";
    public final static String HANDLER_JAR_FILE = "handlerJarFile";
    public final static String HANDLER_JAR_FILES = "handlerJarFiles";

    private Hashtable handlerMap;
    private ComponentMgr componentMgr;
    private ComponentInfo componentInfo;
    private SessionCustodian custodian;

    public CLIServer(ComponentInfo componentInfo, ComponentMgr componentMgr)
        throws RemoteException
    {
	// Uses the port ServiceManager suggests for this component.
	super(ServiceManager.getSuggestedRemotePort(componentInfo));
	this.componentMgr = componentMgr;
	this.componentInfo = componentInfo;
	configure();
    }

    public void configure()
    {
	String configPath = componentInfo.getString(null,HANDLER_CONFIG_PATH);
	String configExt = componentInfo.getString(null,HANDLER_CONFIG_EXT);
	
	PropertyDB commandConfig;
	commandConfig = new PropertyDB("CLICmdConfig");
	commandConfig.scanFilespec(configPath, configExt);

	// Filled aside, so that sessions use the old map until this one is whole
	Hashtable handlerMap = new Hashtable();

	Enumeration batches, commands;
	String batch, command;
	String className, jarFile, jarFiles, commandName;
	PropertyDB config;
	Class handlerClass;
	StringTokenizer st;

	// Each top-level key is a batch with two styles: plain names map a command to a class name,
	// and subkeys hold a full handler database. A later put replaces an earlier one, so a subkey
	// entry overrides a plain entry for the same command, and later batches override earlier ones.
	batches = commandConfig.getSubkeys(null).elements();
	while (batches.hasMoreElements())
	{
	    batch = (String)batches.nextElement();

	    //
	    // First, support DEFAULT style handlers so that simple handlers
	    // only need the command name and handler class, in that order.
	    //
	    commands = commandConfig.getNames(batch).elements();
	    while (commands.hasMoreElements())
	    {
		command = (String)commands.nextElement();
		className = commandConfig.getString(batch,command);
		handlerClass = loadHandlerClass(className);

		// A class that can't be loaded serves no command
		if (handlerClass != null)
		    handlerMap.put(command, new HandlerEntry(handlerClass,null));
	    }

	    //
	    // Now support handlers specified by property databases
	    //
	    commands = commandConfig.getSubkeys(batch).elements();
	    while (commands.hasMoreElements())
	    {
		command = (String)commands.nextElement();
		config = commandConfig.getSubkeyDB(batch + "."+ command);

		// commandName lets the served command differ from the subkey; without it the subkey name
		// is used.
		commandName = config.getString(null, COMMAND_NAME);
		if (commandName == null)
		    commandName = command;

		//
		// If the handler is specified in an external JAR file, 
		// load support.
		//
		className = config.getString(null,HANDLER_CLASS);
		// A single jar and a comma-separated list may both be given; all are loaded before the
		// class, which may live in them.
		jarFile = config.getString(null,HANDLER_JAR_FILE);
		if (jarFile != null)
		    componentMgr.getJarLoader().loadupJar(jarFile);

		jarFiles = config.getString(null, HANDLER_JAR_FILES);
		if (jarFiles != null)
		{
		    st = new StringTokenizer(jarFiles, ",");
		    while (st.hasMoreTokens())
		    {
			jarFile = st.nextToken();
			componentMgr.getJarLoader().loadupJar(jarFile);
		    }
		}
		
		//
		// Once the appropriate JAR files have been loaded, load
		// the handler class.
		//
		handlerClass = loadHandlerClass(className);

		if (handlerClass != null)
		    handlerMap.put(commandName, 
				   new HandlerEntry(handlerClass, config));
	    }
	}
	this.handlerMap = handlerMap;

	//
	// Register for event notifications
	//
	LocalEventServer eventServer = 
	    (LocalEventServer)componentMgr.getInterface("EVENT_SERVER");

	// configure runs again on reconfigure; the null check keeps the listener from being registered
	// twice. If no event server exists yet, a later reconfigure can still register it.
	if ((eventServer != null) && (custodian == null))
	{
	    // Register for ClientInstance destroyed events to cleanup
	    // when client JVMs go away.
	    custodian = new SessionCustodian(this);
	    eventServer.addServerListener("Framework", custodian);
	}
    }

    private Class loadHandlerClass(String className)
    {
	try
	{
	    // Returns null after logging when the class is not found; callers then add no entry.
	    return componentMgr.getJarLoader().loadClass(className, true);
	}
	catch (ClassNotFoundException e)
	{
	    System.err.println("Unable to load handler class <" + className + 
			       ">.");
	    return null;
	}
    }

    public Enumeration getCommandNames()
    {
	// Enumerates the map in place at call time; a reconfigure publishes a new map and leaves this
	// enumeration as it was.
	return handlerMap.keys();
    }

    /**
     * Each call creates a new handler, so sessions share no handler state. Unknown commands fall
     * back to the defaultHandler entry; the result is null when neither exists or instantiation
     * fails. Plain-style entries give the handler a null config.
     */
    private CLIHandler getCommandHandler(String command)
	throws RemoteException
    {
	HandlerEntry entry;
	CLIHandler handler;

	//
	// Get the handler entry for this command name. If we can't find
	// one, attempt to get the default handler.
	//
	entry = (HandlerEntry)handlerMap.get(command);
	if (entry == null)
	    entry = (HandlerEntry)handlerMap.get(DEFAULT_HANDLER);

	//
	// If we got an entry, attempt to load the handler class.
	//
	try
	{
	    if (entry == null)
		handler = null;
	    else
	    {
		// Needs an accessible no-argument constructor; a class that is not a CLIHandler raises
		// ClassCastException, which is not caught here.
		handler = (CLIHandler)entry.handlerClass.newInstance();
		handler.setConfig(entry.handlerConfig);
	    }
	    return handler;
	}
	catch (IllegalAccessException e)
	{
	    e.printStackTrace();
	}
	catch (InstantiationException e)
	{
	    e.printStackTrace();
	}

	return null;
    }

    public void reconfigure() throws RemoteException
    {
	configure();
    }

    public CLIHandlerIF createSession(String[] args, CLIClientIF client,
				      Locale clientLocale, CLILogin login,
				      CLIOutputProperties output,
				      boolean isClientLegacy)
	throws RemoteException
    {
	CLIHandler handler = null;

	// make sure to check for the existence of args and client before we
	// go looking to get the right kind of handler.

	if ( (args.length != 0) && (client != null) )
	{
	    // get an instance of an appropriate concrete handler ..

	    handler = getCommandHandler(args[0]);

	    // .. and if there really is one,  ..
	    // .. then set up its operating data ..

	    if (handler != null)
	    {
		try 
		{
		    handler.setArgs(args);
		    handler.setClient(client);
		    // Legacy clients are not sent status.
		    handler.setClientAcceptsStatus(!isClientLegacy);
		    // getClientHost throws ServerNotActiveException outside a remote call; the handler is
		    // then dropped without being initialized.
		    handler.setClientAddress(this.getClientHost());
		    handler.setClientLocale(clientLocale);
		    handler.setComponentMgr(componentMgr);
		    handler.setLogin(login);
		    handler.setOutputProperties(output);

		    // .. and take a preliminary look to see if we can
		    // handle the request.

		    handler.initialize();

		    // If anything went wrong, don't expose the handler. We 
		    // do this by returning null to the caller when the 
		    // handler's return code is not zero but we take the added step
		    // of stopping it first. Since we haven't actually exposed
		    // anything outside this JVM, it's ok to call its stop
		    // method from within this JVM.

		    if(handler.getReturnCode() != 0)
		    {
			handler.stop();
			handler = null;
		    }
		}
		catch(ServerNotActiveException snae)
		{
		    handler = null;
		}
	    }
	}
	return handler;
    }

    public CLIHandlerIF createSession(String[] args, CLIClientIF client)
	throws RemoteException
    {
	// The two-argument form treats the client as legacy, with the default locale and no login or
	// output properties; only this form reports a failed lookup to the client.
	Locale locale = Locale.getDefault();
	CLIHandlerIF handler = createSession(args, client, locale,
					     null, null, true);

	if( (handler == null) && (args.length != 0) && (client != null) )
	{
	    client.getErrorStream().println(
		CLIReturnCode.getFormattedMessage(
		    locale,
		    3,
		    new Object[] { args[0] }));
	}
	return handler;
    }

    public CLIHandlerIF createSession(String[] args,
				      CLIClientIF client, 
				      Locale clientLocale,
				      CLILogin login,
				      CLIOutputProperties output)
	throws RemoteException 
    {
	return createSession(args, client, clientLocale, login, output, false);
    }

    ////////////////////////////////////////////////////////////////////
    // The following class is used to store a handler class and its
    // associated configuration database.
    ////////////////////////////////////////////////////////////////////
    private class HandlerEntry
    {
	public Class handlerClass;
	public PropertyDB handlerConfig;

	HandlerEntry(Class handlerClass, PropertyDB handlerConfig) 
	{
	    this.handlerClass = handlerClass;
	    this.handlerConfig = handlerConfig;
	}
    }

    ////////////////////////////////////////////////////////////////////
    // This class tracks events of client instance destroys; cleanup of
    // the handlers associated to the client instance is not done yet.
    ////////////////////////////////////////////////////////////////////
    private static class SessionCustodian extends LocalEventListener
    {
	private final CLIServer server;

	private SessionCustodian(CLIServer server)
	{
	    this.server = server;
	}

	public void processEvent(SEvent event)
	{
	    ClientInstance client = (ClientInstance)event.getPayload();
	    System.err.println("Client died ... should clean sessions ...");
	}

	public boolean maskEvent(long id)
	{
	    // Only event id 16 is accepted.
	    return (id == 16L);
	}
    }
}
