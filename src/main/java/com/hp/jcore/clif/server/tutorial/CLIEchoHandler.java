package com.hp.jcore.clif.server.tutorial;

import com.hp.jcore.clif.server.CLIHandler;
import com.hp.jcore.util.RemoteOutputStream;
import com.hp.jcore.util.RemoteOutputStreamIF;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;

/**
 * Example and tutorial CLI handler.<br>
 * Everything written to this handler's CLI output stream is piped back
 * to the client's output stream until the pipe is closed or the handler is stopped.
 */
public class CLIEchoHandler extends CLIHandler
{
 private static final int LENGTH=4096;
 private PipedInputStream myInput ;

 /**
  * Default constructor.<br>
  */
 public CLIEchoHandler() throws RemoteException
 {}

 /**
  * Initialises the complex CLI output stream. 
  */
 @Override public void initialize()
 {
  // The pipe must exist before the output stream is built around it, since execute reads from this
  // end.
  myInput=new PipedInputStream();
  try { 
   outputStream=new RemoteOutputStream(new PipedOutputStream(myInput));
  }catch(Exception e) {e.printStackTrace();}
 }

 /**
  * Reads the complex output stream internal pipe buffer and sends this content to the client.
  */
 @Override public void execute()
 {
  try
  {
  RemoteOutputStreamIF clientOutputStream=client.getOutputStream();

  int length=0;

  // The buffer has one spare byte, but each read fills at most LENGTH (4096) bytes.
  byte[] buffer=new byte[LENGTH+1];
  while(!isStopped)
  {
   // Blocks until the pipe has data. A return of 0 cannot stop the loop; only -1, meaning the
   // writing side was closed, ends it.
   length=myInput.read(buffer,0,LENGTH);
   if(length>0)
   {
    clientOutputStream.write(buffer,0,length);
   }
   else
   {
    isStopped=(length<0);
   }
  }
  }catch(Exception e) {e.printStackTrace();}
 }
}
