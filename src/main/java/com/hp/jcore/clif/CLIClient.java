package com.hp.jcore.clif;

import com.hp.jcore.clif.server.CLIHandlerIF;
import com.hp.jcore.clif.server.CLIServerIF;
import com.hp.jcore.framework.JCoreUnicastRemoteObject;
import com.hp.jcore.framework.ServiceManager;
import com.hp.jcore.util.MtxEvent;
import com.hp.jcore.util.RemoteOutputStream;
import com.hp.jcore.util.RemoteOutputStreamIF;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * JCore CLI (Command Line Inteface) calling client.
 */
public class CLIClient extends JCoreUnicastRemoteObject implements
        CLIClientIF, Runnable {

    static final long serialVersionUID = -3098493285669261957L;

    /** Thread which forwards console input to the handler. */
    private Thread runner;

    /**
     * Used to block execution waiting for a command to complete.
     */
    private MtxEvent blocker;

    /**
     * Default command execution timeout.
     */
    private static final long DEFAULT_COMMAND_EXECUTION_TIMEOUT = 1800L; // seconds

    /**
     * Upper bound on bytes per console read; a longer input line reaches the handler in several
     * writes of at most this many bytes.
     */
    private static final int LENGTH = 512;

    /**
     * Reference to the remote handler which issued the command execution
     * request.
     */
    protected CLIHandlerIF handler;

    /**
     * Current command being processed
     */
    protected String command;

    /**
     * Timeout (in seconds).
     */
    protected long commandTimeout = DEFAULT_COMMAND_EXECUTION_TIMEOUT;

    /**
     * Return status mechanism
     */
    protected CLIReturnStatus status;

    /**
     * Remote user-available input channel.
     */
    protected InputStream consoleInput;

    /**
     * Remote agent-available output channel.
     */
    protected RemoteOutputStream consoleOutput;

    /**
     * Remote agent-available error channel.
     */
    protected RemoteOutputStream consoleError;

    /**
     * Default constructor. Sets up communication channels to avoid the loss of
     * potentially important information.
     */
    public CLIClient() throws RemoteException {
        // Passes preserveStreams as false, so a close request arriving through the remote output
        // or error channel closes System.out or System.err themselves.
        this(System.in, System.out, System.err);
    }

    /**
     * General constructor.
     * @param input Console (echo) input stream
     * @param output Console output stream
     * @param error Console error stream
     * @param preserveStreams (if true) causes the output streams to be preserved
     *            (not closed) when a close is requested through the remote
     *            channels. If this boolean value is set to false (or if
     *            nothing is passed in, as is the case with the default
     *            constructor) then a close request from the server closes the
     *            streams for good.
     */
    public CLIClient(InputStream input, OutputStream output,
            OutputStream error, boolean preserveStreams) throws RemoteException {
        super(ServiceManager.getSuggestedRemotePort());
        consoleInput = input;
        consoleOutput = new RemoteOutputStream(output);
        consoleOutput.setIgnoreCloseRequests(preserveStreams);
        consoleError = new RemoteOutputStream(error);
        consoleError.setIgnoreCloseRequests(preserveStreams);
        status = new CLIReturnStatus();
        // run() signals this event when it finishes, and signalCommandCompletion signals it when
        // the handler reports completion; waitForStop treats a signal as the end of the command.
        blocker = new MtxEvent(true, false);
        setCommand(null);
        // The default is positive, so this call always takes effect.
        setExecutionTimeout(DEFAULT_COMMAND_EXECUTION_TIMEOUT);
    }

    /**
     * Convenience alternate constructor.
     */
    public CLIClient(InputStream input, OutputStream output, OutputStream error)
            throws RemoteException {
        this(input, output, error, false);
    }

    /**
     * Convenience alternate constructor.
     */
    public CLIClient(InputStream input, PipedOutputStream output,
            PipedOutputStream error, boolean preserveStreams)
            throws RemoteException {
        // The casts select the OutputStream constructor; without them this call would resolve to
        // this same constructor.
        this(input, (OutputStream) output, (OutputStream) error,
                preserveStreams);
    }

    /**
     * Convenience alternate constructor.
     */
    public CLIClient(InputStream input, PipedOutputStream output,
            PipedOutputStream error) throws RemoteException {
        // Cast for the same reason, to reach the three-argument OutputStream constructor rather
        // than this one.
        this(input, (OutputStream) output, (OutputStream) error);
    }

    /**
     * Convenience alternate constructor.
     */
    public CLIClient(PipedOutputStream output, PipedOutputStream error)
            throws RemoteException {
        this(System.in, output, error);
    }

    /**
     * Determine the maximum execution time allowed for a command.
     */
    public long getExecutionTimeout() {
        return commandTimeout;
    }

    /**
     * Set the command execution timeout in seconds. Values that are not
     * positive leave the current timeout unchanged.
     */
    public void setExecutionTimeout(long s) {
        // Zero or negative input is ignored, so the timeout stays at least one second and
        // waitForStop always waits at least one slice.
        commandTimeout = (s > 0) ? s : commandTimeout;
    }

    /**
     * Specify whether or not to consume console input.
     */
    public void setConsoleInputAvailable(boolean yesno) {
        // Passing true replaces any stream given to the constructor with System.in; passing false
        // makes run() skip forwarding and only close the handler's input channel.
        consoleInput = (yesno) ? System.in : null;
    }

    /**
     * Connection to the client handler.
     */
    public CLIHandlerIF getHandler() {
        return handler;
    }

    public void setHandler(CLIHandlerIF h) {
        handler = h;
    }

    /**
     * Command we're executing.
     */
    public String getCommand() {
        return command;
    }

    public void setCommand(String c) {
        command = c;
    }

    /**
     * Current return status. This is mechanism used to return the status of the
     * command.
     */
    public CLIReturnStatus getReturnStatus() {
        return status;
    }

    public int getReturnCode() {
        return getReturnStatus().getCode();
    }

    public void setReturnStatus(CLIReturnStatus s) {
        status = s;
    }

    public void setReturnCode(int rc) {
        getReturnStatus().setCode(rc);
    }

    /**
     * Begin thread execution.
     */
    public void run() {
        /*
         * First we need to establish a channel to the handler and determine if
         * the user wishes to continue.
         */
        byte[] buffer;
        int numRead;
        try {
            /*
             * Determine input/output state
             */
            RemoteOutputStreamIF stdin = handler.getOutputStream();
            /*
             * Having established a remote interface to stdin we now go waltzing
             * in.
             */
            if ((consoleInput != null) && (stdin != null)) {
                // The loop ends on the first read that returns zero or less, including -1 at end
                // of stream, so forwarding stops for good at that point.
                do {
                    /*
                     * A fresh fixed-size buffer for each read.
                     */
                    buffer = new byte[LENGTH];
                    /*
                     * Now the buffer has been constructed and we can read from
                     * the console.
                     */
                    numRead = consoleInput.read(buffer);
                    /*
                     * We now have to forward this information through on down
                     * our remote channel. If we read zero bytes of data then
                     * nothing has been buffered. If we read a negative number
                     * of bytes then the stdin has crapped out too!
                     */
                    if (numRead > 0) {
                        // Only the numRead bytes actually read are sent; the rest of the buffer is
                        // unused.
                        stdin.write(buffer, 0, numRead);
                        /*
                         * Keep flushing, since some servers use that to know
                         * when to poll for the user responce.
                         */
                        try {
                            stdin.flush();
                        } catch (IOException flush_ioe) {
                            /*
                             * Not a big deal.
                             */
                        }
                    }
                    /*
                     * We break out if the stream looks like its being closed.
                     */
                } while (numRead > 0);
            }
            /*
             * Done with writing so close the output stream.
             */
            if (stdin != null) {
                // Closing tells the handler no more input will come; this also happens when
                // console input was disabled.
                stdin.close();
            }
        } catch (NoSuchObjectException nsoe) {
            /*
             * This is considered normal because the handler has decided that
             * it's time to go away. Don't print something because it may cause
             * problems if the method call which encountered this utilizes
             * standard streams.
             */
        } catch (IOException ioe) {
            /*
             * Record the failure in the return status.
             */
            setExceptionStatus(ioe, 1);
        } finally {
            try {
                // Blocks the input thread until the handler stops or the timeout runs out, so this
                // object stays exported for completion calls until then.
                waitForStop();
            } catch (ThreadDeath tde) {
                // Fatal errors are rethrown rather than swallowed by the Throwable catch below;
                // these catches must stay ahead of it.
                throw tde;
            } catch (VirtualMachineError vme) {
                throw vme;
            } catch (IllegalStateException ise) {
                /*
                 * The command timed out.
                 */
            } catch (Throwable t) {
                /*
                 * Nothing more can be done here; clean up below.
                 */
            } finally {
                try {
                    // Forced unexport cuts off any remote call still in progress; after this the
                    // handler can no longer reach the streams or report completion.
                    JCoreUnicastRemoteObject.unexportObject(this, true);
                    // Wakes the thread waiting in execCommon. This is skipped when unexport
                    // throws, leaving that thread to wait for the handler check or its own
                    // timeout.
                    blocker.signalEvent();
                } catch (NoSuchObjectException nsoe) {
                    // Records code 1 but does not rethrow.
                    setExceptionStatus(nsoe, 1);
                }
            }
        }
        /*
         * All done.
         */
    }

    /**
     * Set the return status from a client exception. This method uses the
     * command string of the current return status, falling back to the
     * current command if there is none, and calls the static version of this
     * method.
     */
    public void setExceptionStatus(Exception e, int code) {
        CLIReturnStatus rs = getReturnStatus();
        String command = null;
        if (rs != null) {
            command = rs.getCommand();
        }
        // The command name comes from the current status first, and from this client only when the
        // status carries none.
        if (command == null) {
            command = getCommand();
        }
        setExceptionStatus(e, this, code, command);
    }

    /**
     * Set the return status for a client. This may be useful for retrofitting
     * places which are executing against a particular client and want to change
     * the return status. The call is only put in here to try and consolidate
     * the process of executing and the lack of specific method indication is
     * just to be conveinent.
     */
    public static void setExceptionStatus(Exception e, CLIClient c, int code,
            String command) {
        // A null exception gives a status with no message; execCommon uses this for a timeout with
        // code 5.
        String mesg = null;
        if (e != null) {
            mesg = e.toString();
        }
        // Replaces the status object rather than changing it, so a status fetched earlier keeps
        // its old values.
        c.setReturnStatus(new CLIReturnStatus(code, command, mesg, false));
    }

    /**
     * Used to synchronize on a stop from the command's handler.
     */
    public void waitForStop() {
        /*
         * Wait for the execution timeout in one second slices, checking the
         * handler between slices.
         */
        int TIMEOUT_CHECK_MS = 1000; // 1s
        boolean done;
        long timeToGo;
        /*
         * Of course, if the task is already done don't bother waiting for
         * anything.
         */
        done = isStopped();
        // The handler must already be set; isStopped dereferences it.
        if (!done) {
            // Seconds to milliseconds: the default 1800 s gives 1,800,000 ms, checked in up to
            // 1800 one-second slices.
            timeToGo = getExecutionTimeout() * 1000; // milliseconds
            while (timeToGo > 0) {
                /*
                 * If we have less than one interval left then just wait for the
                 * remaining minor time slice.
                 */
                long nextDelay = (timeToGo <= TIMEOUT_CHECK_MS) ? timeToGo
                        : TIMEOUT_CHECK_MS;
                /*
                 * We now know how much time we're going to wait. We can
                 * decrement by that amount before we enter in case some slop
                 * gets in.
                 */
                timeToGo -= nextDelay;
                /*
                 * Record the time we enter so that we can account for the time
                 * spent waiting if we are woken by a notification.
                 */
                long lastTime = System.currentTimeMillis();
                /*
                 * We are now prepared to wait.
                 */
                int code = blocker.waitForSignal(nextDelay);
                /*
                 * Determine if the signal actually handles a complete state.
                 */
                if (code == 0) { // signaled
                    /*
                     * We're done. The handler has said so.
                     */
                    return;
                } else if (code == 1) { // timed out
                    /*
                     * Is this the final timeout?
                     */
                    if (timeToGo <= 0) {
                        // timeToGo was reduced before the wait, so reaching zero here means the
                        // whole budget is spent; the handler is not checked once more before
                        // giving up.
                        throw new IllegalStateException();
                    }
                    /*
                     * Since this wasn't the last timeout, check the current
                     * state of the handler before sleeping again. If the
                     * handler has stopped then just say we're done.
                     */
                    if (isStopped()) {
                        // A handler that stopped without signalling still ends the wait within
                        // about one slice.
                        return;
                    }
                } else if (code == 3) { // notified
                    /*
                     * A notification to this monitor does not indicate an end
                     * of the command execution, so we have to continue
                     * sleeping.
                     * 
                     * Compute a new alloted execution time by giving back the
                     * part of the slice we did not spend asleep. There is
                     * no upper bound to the number of these which we can
                     * receive so we shouldn't verify that we have enough time
                     * to wait.
                     */
                    long thisTime = System.currentTimeMillis();
                    // Gives back the unslept part of the slice: woken 300 ms into a 1000 ms slice
                    // returns 700 ms. Any other result code simply uses up the slice.
                    timeToGo += (nextDelay - (thisTime - lastTime));
                }
            }
        }
    }

    /**
     * Start command execution. This method will start the execution thread.
     * This is artificial but is done to syncronize the handler we'll be
     * communicating with the CLIClient thread we're creating.
     */
    public void start() {
        /*
         * CLIClient implements Runnable, so it is run by its own thread.
         */
        runner = new Thread(this);
        runner.start();
    }

    /**
     * Check to see of the handler is still running.
     */
    public boolean isStopped() {
        try {
            // Throws NullPointerException if no handler has been set yet.
            return handler.isStopped();
        } catch (NoSuchObjectException nsoe) {
            return true; // It can't be running
        } catch (RemoteException e) {
            // Treating an unknown remote failure as stopped ends waitForStop instead of waiting
            // out the timeout; the failure is kept as code 1.
            setExceptionStatus(e, 1);
            // Not sure if we should stop or not
            return true;
        }
    }

    /**
     * Requests that the handler stop. It's up to the handler to decide if it
     * should listen to this request.
     */
    public void stop() {
        try {
            handler.stop();
        } catch (NoSuchObjectException nsoe) {
            /*
             * This error actually means that the handler has already stopped.
             */
        } catch (RemoteException e) {
            // The failure is only recorded; stop() does not throw.
            setExceptionStatus(e, 1);
        }
    }

    /**
     * Get stdout for the remote server.
     */
    public RemoteOutputStreamIF getOutputStream() throws RemoteException {
        return consoleOutput;
    }

    /**
     * Get stderr for the remote server.
     */
    public RemoteOutputStreamIF getErrorStream() throws RemoteException {
        return consoleError;
    }

    /**
     * Called by the CLIHandler to tell the client that it has completed. This
     * version wraps the code in a CLIReturnStatus object and calls the other
     * version.
     */
    public void signalCommandCompletion(int code) throws RemoteException {
        signalCommandCompletion(new CLIReturnStatus(code));
    }

    /**
     * Called by the CLIHandler to tell the client that it has completed. We
     * have to do something with the indicated CLIReturnStatus object. We'll say
     * that it's good enough to save as our return status.
     */
    public void signalCommandCompletion(CLIReturnStatus s)
            throws RemoteException {
        /*
         * Set the return status.
         */
        setReturnStatus(s);
        /*
         * Signal the blocked event and return.
         */
        blocker.signalEvent();
    }

    private void execCommon(CLIHandlerIF h, AbstractStreamConsumer consumer,
            String command) throws RemoteException {
        /*
         * If we're being given a consumer then we'll start it's internal
         * thread. It's the one that takes the data we're reading from the stream
         * and store it for later processing..
         */
        if (consumer != null) {
            // Started first so it drains the pipes while the command writes; a full pipe blocks
            // whoever writes into it.
            consumer.start();
        }
        /*
         * Prepare to timeout. Set the internal state as not signaled
         * (executing) at this time.
         */
        blocker.resetEvent();
        /*
         * Record the command and handler, then start both sides.
         */
        setCommand(command);
        // The handler is set before start() because run() uses it at once; the event was reset
        // above so a signal left from an earlier command cannot end this wait early.
        setHandler(h);
        // From here two threads wait on the handler: the input thread in run() and the calling
        // thread below.
        start();
        h.start();
        /*
         * Invoke our internal 'timer' task.
         */
        try {
            // A timeout sets code 5 with no message; the handler is not asked to stop.
            waitForStop();
        } catch (IllegalStateException ise) {
            /*
             * This timed out. Set the return status accordingly.
             */
            setExceptionStatus(null, 5);
        }
        /*
         * Let the consumer drain the streams and finish.
         */
        if (consumer != null) {
            // Returns only after the consumer's final drain, so its data is complete when exec
            // returns.
            consumer.finish(this);
        }
    }

    /**
     * execute the passed-in command on the server. Returns an exit code.
     * 
     * @param server CLIServer running on the machine.
     * @param command array of command and arguments
     * @param consumer Reference to a stream consumer. This is artificially
     *            named because the reader is to be an instance extending the
     *            defined abstract stream consumer having some type of
     *            specialized data-type consumer to consume the data being piped
     *            down.
     */
    public int exec(CLIServerIF server, String[] command, CLILogin login,
            CLIOutputProperties properties, AbstractStreamConsumer consumer)
            throws RemoteException {
        CLIHandlerIF h;
        boolean executeFlag = false;
        /*
         * Create a client-side remote session.
         */
        h = null;
        /*
         * A NPE here means the session could not be created (e.g. a null
         * server).
         */
        try {
            // A NullPointerException from this call, including one from a null server, becomes
            // code 5 for the first command word.
            h = server.createSession(command, this, Locale.getDefault(), login,
                    properties);
            executeFlag = true;
        } catch (NullPointerException npe) {
            // command must hold at least one element; its first element names the command in every
            // status set here.
            setReturnStatus(new CLIReturnStatus(5,
                    command[0], null, false));
        }
        /*
         * Check for trouble with startup.
         */
        if (executeFlag) {
            // A call that returned without a handler means the server refused the command: code 3.
            if (h == null) {
                /*
                 * The server didn't allow us to execute the indicated command.
                 */
                setReturnStatus(new CLIReturnStatus(3,
                        command[0], null, false));
            } else {
                execCommon(h, consumer, command[0]);
            }
        }
        // The code comes from whichever status is current: the handler's completion status, a
        // failure code set here, or, if the handler stopped without reporting, the status that was
        // there before.
        return getReturnStatus().getCode();
    }

    /**
     * Convenience method which calls the longer exec which actually executes
     * the command on the server. This convenience method exists so that the
     * caller can say exec(server, command, login, properties) and not supply
     * an output consumer for routing.
     */
    public int exec(CLIServerIF server, String[] command, CLILogin login,
            CLIOutputProperties properties) throws RemoteException {
        return exec(server, command, login, properties, null);
    }

    /**
     * Legacy exec rose from rudimentary CLI calling. Here we format up a call
     * and connect all of the pipes. This also wraps up the consumer and it's
     * thread so that on return, all data has been completely consumed.
     */
    public int exec(CLIServerIF server, String[] command,
            AbstractStreamConsumer consumer) throws RemoteException {
        CLIHandlerIF h;
        boolean executeFlag = false;
        /*
         * Create a client-side remote session.
         */
        h = null;
        /*
         * A NPE here means the session could not be created (e.g. a null
         * server).
         */
        try {
            h = server.createSession(command, this);
            executeFlag = true;
        } catch (NullPointerException npe) {
            // Unlike the other exec, these statuses carry only a code and no command name.
            setReturnStatus(new CLIReturnStatus(5));
        }
        /*
         * Check for trouble with startup.
         */
        if (executeFlag) {
            if (h == null) {
                /*
                 * The server didn't allow us to execute the indicated command.
                 */
                setReturnStatus(new CLIReturnStatus(3));
            } else {
                execCommon(h, consumer, command[0]);
            }
        }
        /*
         * All done.
         */
        return getReturnStatus().getCode();
    }

    /**
     * Convenience method which calls the longer exec. This convenience method
     * exists so that the caller can say exec(server, command) and not supply an
     * output consumer for routing.
     */
    public int exec(CLIServerIF server, String[] command) throws RemoteException {
        return exec(server, command, null);
    }

    /**
     * Run one command on the server found at the RMI URL of the clif.server
     * system property and exit with its return code.
     */
    public static void main(String[] args) throws Exception {
        CLIServerIF server = (CLIServerIF) Naming.lookup(System.getProperty(
                "clif.server", "//localhost/CLIServerComponent"));
        // All program arguments form the command, the first being its name; the exit status is the
        // command's return code.
        System.exit(new CLIClient().exec(server, args));
    }

    /**
     * This class provides the low-level thread structure that all classes which
     * intend to be able to take data from an output and error stream must
     * extend. In addition this class defines the set of controlling methods
     * which are necessary to control the state of the consumer. Specifically,
     * it has a stop attribute. Stopping the consumer tells it to drain the
     * streams and finish.
     */
    public static abstract class AbstractStreamConsumer extends Thread {
        /**
         * Stream to consume from
         */
        protected PipedInputStream output;

        /**
         * Stream to consume from
         */
        protected PipedInputStream error;

        /**
         * Toggle to stop cleanly.
         */
        protected volatile boolean stopped = false;

        protected AbstractStreamConsumer() {
        }

        protected AbstractStreamConsumer(PipedInputStream output,
                PipedInputStream error) {
            this.output = output;
            this.error = error;
        }

        public void setOutput(PipedInputStream output) {
            this.output = output;
        }

        public PipedInputStream getOutput() {
            return output;
        }

        public void setError(PipedInputStream error) {
            this.error = error;
        }

        public PipedInputStream getError() {
            return error;
        }

        /**
         * Clear out any stored data.
         */
        public void clear() {
        }

        protected byte[] consume(byte[] data, PipedInputStream stream) {
            /*
             * We check to see if anything is available and tally for final
             * storage.
             */
            try {
                // Only bytes reported by available() are read, so this never blocks waiting for
                // the writer.
                int available = stream.available();
                while (available > 0) {
                    byte[] buffer = new byte[available];
                    int numberRead = stream.read(buffer, 0, available);
                    if (numberRead > 0) {
                        /*
                         * We now have to merge a possible existing result
                         * buffer with the one we have just read.
                         */
                        int dsize = (data != null) ? data.length : 0;
                        // Each pass copies the old result and the new bytes into a fresh array: 10
                        // bytes held plus 5 read gives a 15-byte result.
                        int nsize = dsize + numberRead;
                        byte[] merged = new byte[nsize];
                        for (int i = 0; i < dsize; i++) {
                            merged[i] = data[i];
                        }
                        for (int i = 0; i < numberRead; i++) {
                            merged[(dsize + i)] = buffer[i];
                        }
                        /*
                         * Now we prepare to loop around and read again.
                         */
                        data = merged;
                        available = stream.available();
                    }
                }
            } catch (IOException ioe) {
                // On an I/O failure the bytes gathered so far are still returned.
                ioe.printStackTrace();
            }
            // Returns data unchanged, possibly null, when nothing was available.
            return data;
        }

        /**
         * Called when we're done to signal exit for consistency with the remote
         * method which would notify the client of completion under other
         * circumstances.
         */
        public void finish(CLIClient c) {
            try {
                // stopped is volatile so the consumer thread sees it; join then waits for its
                // final drain.
                stopped = true;
                join();
            } catch (InterruptedException ie) {
                // An interrupted wait is recorded on the client as code 1, with the consumer
                // possibly still running.
                setExceptionStatus(ie, c, 1,
                        c.getCommand());
            }
        }
    }

    /**
     * Stream consumer class for use with byte-oriented streams. This class will
     * return all of the data which is read from the piped output and error
     * streams.
     */
    public static class ByteStreamConsumer extends AbstractStreamConsumer {
        /**
         * Buffer which has been read from output.
         */
        protected byte[] outputData = null;

        /**
         * Buffer which has been read from error.
         */
        protected byte[] errorData = null;

        public ByteStreamConsumer(PipedInputStream output, PipedInputStream error) {
            super(output, error);
        }

        /**
         * Both buffers return to null, so the getters return null and the string getters return
         * empty strings.
         */
        public void clear() {
            outputData = null;
            errorData = null;
        }

        /**
         * Returns the live array held by this consumer, not a copy.
         */
        public byte[] getOutputData() {
            return outputData;
        }

        public byte[] getErrorData() {
            return errorData;
        }

        public void run() {
            // Polls both pipes with a yield in between, spinning until finish() sets stopped.
            while (!stopped) {
                /*
                 * We're not stopping so we look some more for data on the two
                 * streams. If we're going to consume the two streams separately
                 * then call this consume routine twice -- once for each stream.
                 */
                outputData = consume(outputData, output);
                errorData = consume(errorData, error);
                /*
                 * Let go so that the other threads have a chance to run.
                 */
                Thread.yield();
            }
            /*
             * We've been told to stop. Empty the data streams to be sure we've
             * got all the data.
             */
            outputData = consume(outputData, output);
            // A last pass picks up bytes written between the final loop pass and the stop.
            errorData = consume(errorData, error);
        }
    }

    /**
     * Similar to the byte stream consumer except this class will return string
     * data from the streams.
     */
    public static class StringStreamConsumer extends ByteStreamConsumer {

        public StringStreamConsumer(PipedInputStream output,
                PipedInputStream error) {
            super(output, error);
        }

        public String getOutputString() {
            // Decodes with the platform default charset; no data gives an empty string, not null.
            return (outputData != null) ? new String(outputData) : "";
        }

        public String getErrorString() {
            return (errorData != null) ? new String(errorData) : "";
        }
    }
}
