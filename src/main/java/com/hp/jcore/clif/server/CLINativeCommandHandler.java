/*
 * Runs a configured native program as a CLI command and relays its output to the client.
 * initialize builds the command line from the client's args and the handler config: a full path or
 * prefix, an optional shell wrapper and an optional output-file argument. It then checks the
 * working directory and starts the process only if no error code was set. execute relays data to
 * the client streams until both have ended, then records the exit value plus an offset. Its source
 * is either the process's stdout and stderr or, when a file flag is set, the file the program
 * writes. stop records code 5, calls the parent stop, then destroys the process. execute depends
 * on initialize having started the process.
 */
package com.hp.jcore.clif.server;

import com.hp.jcore.util.RemoteOutputStream;
import com.hp.jcore.util.RemoteOutputStreamIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CLINativeCommandHandler extends CLIHandler
{
  /**
   * Keys looked up in the handler's config database by initialize.
   */
  public static final String FULL_PATH = "fullPath";
  public static final String PATH_PREFIX = "pathPrefix";
  public static final String CWD = "cwd";
  public static final String SHELL = "shell";
  public static final String FILE_FLAG = "fileFlag";
  public static final String FILE_FLAG_TIMEOUT = "fileFlagTimeout";

  // This is the offset which is added to the return value
  // of a native command.
  public static final int NATIVE_RETURN_CODE_OFFSET = 1000000;

  /**
   * Stays null unless initialize reaches exec with a zero return code; stop checks for null before
   * using it.
   */
  protected Process process;

  protected ResourceBundle res;

  //
  // Buffer for results of native command.
  //
  private static final int LENGTH = 4096;

    /**
     * Set only when FILE_FLAG is configured; execute then waits for this file and reads the
     * command's output from it instead of from stdout.
     */
    private File outputFile = null;
   
    /**
     * execute waits for the output file in one-second steps, and sleepDuration counts those steps,
     * so the default of 30 allows about 30 seconds.
     */
    private final static int SLEEP_INTERVAL = 1000; //Msec
    private final static int POLL_INTERVAL = 10; //Msec
    private final static int SLEEP_DURATION = 30;
    /**
     * Replaced by a numeric FILE_FLAG_TIMEOUT value if one is configured.
     */
    private int sleepDuration = SLEEP_DURATION;

  private static final String resourceBundleName =
    "com.hp.jcore.clif.server.resource.CLINativeCommandHandler";

  public CLINativeCommandHandler () throws RemoteException
  {
    super ();
  }

  public void initialize()
  {
    try
    {
      res = ResourceBundle.getBundle (resourceBundleName,
                                      this.getClientLocale ());

      // Get config parameters
      String fullPath = config.getString (null, FULL_PATH);
      if (fullPath != null)
      {
        // fullPath replaces the command name entirely; otherwise a prefix is prepended, so prefix
        // "/opt/bin/" with args[0] "ls" gives "/opt/bin/ls".
        args[0] = fullPath;
      }
      else
      {
        String prefix = config.getString (null, PATH_PREFIX);
        if (prefix != null)
        {
          args[0] = prefix + args[0];
        }
      }

      String shell = config.getString (null, SHELL);
      if (shell != null)
      {
                // Shell "/bin/sh -c" with args {"ls","-l"} gives offset 2 and newArgs
                // {"/bin/sh","-c","ls \"$@\"","ls","-l"}: the wrapped command fills slot 2, then
                // the loop copies args into slots 3 and 4.
                StringTokenizer st = new StringTokenizer(shell);
                int offset = st.countTokens();
                String[] newArgs = new String[offset + 1 + args.length];
                int i = 0;
          while (st.hasMoreTokens())
          {
                    newArgs[i] = st.nextToken();
                    i++;
                }
                // The arguments reach the command as the shell's "$0" and
                // "$@", so that the shell does not read them as code
                newArgs[offset] = args[0] + " \"$@\"";
        for (int argIndex = 0; argIndex < args.length; argIndex++)
          newArgs[offset + 1 + argIndex] = args[argIndex];
                args = newArgs;
            }

            String cwd = config.getString(null, CWD);
            File cwdFile = null;

            if (cwd != null)
            {
                cwdFile = new File(cwd);
                // An invalid directory is reported and sets return code 1, which keeps exec from
                // running below, though the remaining config is still read.
                if (!cwdFile.isDirectory())
                {
                    client.getErrorStream().println
            (MessageFormat.format(res.getString("invalid_cwd"), cwd));
                    returnCode = 1;
                }
            }

            String fileFlag = config.getString(null, FILE_FLAG);

            if (fileFlag != null)
            {
                String[] newArgs = new String[args.length + 1];
                Date date = new Date();
                // The file name is the flag value followed by the current millisecond clock; any
                // existing file with that name is deleted so that execute's wait is not satisfied
                // before the command writes it.
                String outputFileName = fileFlag + date.getTime();

                outputFile = new File(outputFileName);
                if ((outputFile != null) && (outputFile.exists())) {
                   outputFile.delete();
                }

                int i = 0;
                for (i = 0; i < args.length; i++)
                {
                    newArgs[i] = args[i];
                }

                // After the copy loop i equals args.length, so the file name becomes the last
                // argument.
                newArgs[i] = outputFileName;
                args = newArgs;
            }

            String fileFlagTimeout = config.getString(null, FILE_FLAG_TIMEOUT);
            if (fileFlagTimeout != null)
            {
                try
                {
                    // The value counts wait steps of one second; a non-numeric value is ignored
                    // and the default remains.
                    sleepDuration = Integer.parseInt(fileFlagTimeout);
                }
                catch (Exception fft_x)
                { }
            }

            // When an earlier step set a nonzero code, no process is started;
            // CLIServer.createSession then stops the handler and returns none.
            if (returnCode == 0)
            {
                if (cwdFile != null)
                {
                    process = Runtime.getRuntime().exec(args, null, cwdFile);
                }
                else
                {
                    process = Runtime.getRuntime().exec(args);
                }

            // Wraps the process's stdin so data can be sent to the command remotely.
            outputStream = new RemoteOutputStream (process.getOutputStream());
        }
    }
    catch (IOException e)
    {
      // A failed exec marks the handler stopped with code 3 and tells the client; args[0] here is
      // the shell program when a shell wrapper was configured.
      isStopped = true;
      returnCode = 3;
      try
      {
      client.getErrorStream().println
          (MessageFormat.format(res.getString ("bad_native_command"), args[0]));
      }
    catch(RemoteException re)
      {
      e.printStackTrace();
    }
    }
    catch (Exception e)
    {
      // Any other failure only prints the stack trace and sets code 3.
      e.printStackTrace ();
      returnCode = 3;
    }
  }

  public void execute()
  {
    RemoteOutputStreamIF clientOutputStream = null;
    RemoteOutputStreamIF clientErrorStream = null;
    InputStream processOutput = null;
    boolean fileFlagTimedOut = false;
    // The end of the output; isStopped is only set once completion is signaled
    boolean outputDone = false;

    try
    {
            int durationSeconds = 0;
            if (outputFile != null) 
            {
               // With sleepDuration 30 the loop sleeps at most 30 times and then flags a timeout;
               // a value of zero or below never equals the counter, so the wait lasts until the
               // file exists.
               while (!outputFile.exists())
               {
                  try {
                     Thread.sleep(SLEEP_INTERVAL);
                  } catch (InterruptedException iex) {
                     iex.printStackTrace();
                  }

                  durationSeconds++;
                  if (durationSeconds == sleepDuration) {
                     fileFlagTimedOut = true;
                     break;
                  }
               }
            }

            // Only when the output file appeared is stderr skipped and the file read in place of
            // stdout; after a timeout the file is absent, so this stays false.
            boolean ignoreErrStream =
               ((outputFile != null) && (outputFile.exists()));

      int outCount = 0;
            int errCount = 0;
            InputStream processError = null;
      byte[] outBuf = new byte[LENGTH+1];
      byte[] errBuf = new byte[LENGTH+1];

            if (ignoreErrStream) {
               processOutput = new FileInputStream(outputFile);
            } else {
               processOutput = process.getInputStream();
            }

            clientOutputStream = client.getOutputStream();

            processError = process.getErrorStream();
            clientErrorStream = client.getErrorStream();

            if (fileFlagTimedOut) 
            {
               String msg = "Command timed out\n";
               byte[] msgBytes = msg.getBytes();
               clientErrorStream.write(msgBytes, 0, msgBytes.length);
               returnCode = 1;
               process.destroy();
            } 
            else 
            {
        while (!isStopped && !outputDone)
        {
                    // A stream is read when it holds data or the process has
                    // ended, so that neither read waits while the other fills
                    boolean exited = !process.isAlive();
                    // The available() checks keep read from blocking on an idle stream; once the
                    // process has exited, read returns any remaining data or -1 at end of stream.
                    if ((processOutput.available() > 0) || exited)
                    {
            outCount = processOutput.read (outBuf, 0, LENGTH);
          }
                    if (!ignoreErrStream && ((processError.available() > 0) || exited))
                    {
            errCount = processError.read (errBuf, 0, LENGTH);
                    }

            // The output is done once both streams have ended
            outputDone = (outCount < 0 && (ignoreErrStream || errCount < 0));

          // Only positive counts are reset after writing, so a -1 stays in place once a stream
          // ends and outputDone can see both ends across passes; the poll sleep happens only when
          // both counts are exactly zero.
          if ((outCount == 0) && (errCount == 0))
          {
            Thread.sleep (POLL_INTERVAL);
          }

          if (outCount > 0)
          {
            clientOutputStream.write (outBuf, 0, outCount);
            outCount = 0;
          }

          if (errCount > 0)
          {
            clientErrorStream.write (errBuf, 0, errCount);
            errCount = 0;
          }
        }

        // An exit value of 2, for example, is recorded as 1000002.
        process.waitFor();
            // A stop keeps the return code that it set
            if (!isStopped)
                returnCode = NATIVE_RETURN_CODE_OFFSET + process.exitValue();
      }
    }
    catch (Exception e)
    {
      // If client can't be notified, the handler should just quit.
        e.printStackTrace();
        // On failure no return code is set here, but the finally block still runs.
        return;
    }
    finally
    {
            // The input source is closed and the flag file deleted before the client streams are
            // closed; errors from each close are ignored so that the remaining steps still run.
            if (processOutput != null)  {
            try { processOutput.close(); } catch (Exception ex) {}
        }
            if ((outputFile != null) && (outputFile.exists())) {
               outputFile.delete();
            }
            if (clientOutputStream != null)  {
            try { clientOutputStream.close(); } catch (Exception ex) {}
        }

            if (clientErrorStream != null)  {
            try { clientErrorStream.close(); } catch (Exception ex) {} 
        }
    }
  }

  public void stop() throws RemoteException
  {
    //
    // stop this event loop thread
    //
    if (process != null)
    {
      // Code 5 is set only when a process was started, and before the process is destroyed, so
      // execute keeps it when isStopped is set.
      returnCode = 5;
    }

    super.stop();

    //
    // kill the platform-specific process spawned by this handler
    //
    if (process != null)
    {
      // Destroying the process makes execute's reads reach end of stream, which lets its relay
      // loop finish.
      process.destroy();
    }
  }
}
