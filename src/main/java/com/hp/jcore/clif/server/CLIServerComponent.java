/*
 * Framework component that hosts the CLI server: initialize builds a CLIServer from the component
 * info and manager, and both interface getters return that object.
 */
package com.hp.jcore.clif.server;

import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerComponent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public class CLIServerComponent extends ServerComponent
{
  public static final String NAME = "CLIServerComponent";

  private CLIServer remote;

  public String getName() { return NAME; }

  public Remote getServerInterface() { return remote; }

  public Object getInterface() { return remote; }

  public void initialize(ComponentInfo info, ComponentMgr mgr)
  {
    super.initialize(info, mgr);
    try
    {
      // If construction throws, remote stays null and both getters return null.
      this.remote = new CLIServer(info, mgr);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }
}
