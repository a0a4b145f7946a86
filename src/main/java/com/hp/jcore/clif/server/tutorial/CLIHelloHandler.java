package com.hp.jcore.clif.server.tutorial;

import com.hp.jcore.clif.server.CLIHandler;

import java.rmi.RemoteException;

/**
 * Example and tutorial CLI handler.<br>
 * This command sends back a <i>Hello [comment] !</i> message.<br> 
 * When invoked with no argument, the basic <i>Hello World!</i> message is returned.<br>
 * When invoked with some arguments list, these arguments are added to the <i>Hello</i> prefix.<br>
 * So:<ul>
 * <li>"HELLO Welcome to ABC" will get "Hello Welcome to ABC!" as its return value.
 * </ul>
 */
public class CLIHelloHandler extends CLIHandler
{
 /** 
  * Default constructor.<br>
  */
 public CLIHelloHandler() throws RemoteException
 {}

 /**
  * Sends back a welcome message to the client.
  */
 @Override public void execute()
 {
  try
  {
   String greeting="";
   // args[0] is the command name itself
   for(int i=1;i<args.length;i++)
   {
    // Each argument gets a leading space, so "HELLO a b" builds " a b" and prints "Hello a b!".
    greeting+=" "+args[i];
   }
   // An empty greeting means only the command name was given, so the default message is sent.
   if(greeting.length()>0)
   {
    client.getOutputStream().println("Hello"+greeting+"!");
   }
   else
   {
    client.getOutputStream().println("Hello World!");
   }
  }catch(Exception e) {e.printStackTrace();}
 }
}
