// Stand-in for the outside com.hp.jcore.util package: called members only.
package com.hp.jcore.util;

/**
 * An event that threads wait on until it is signaled. A manual-reset event
 * stays signaled until resetEvent(); an auto-reset one is reset by the wait
 * that sees it.
 */
public class MtxEvent {

    private final boolean manualReset;

    private boolean signaled;

    public MtxEvent(boolean manualReset, boolean initiallySignaled) {
        this.manualReset = manualReset;
        this.signaled = initiallySignaled;
    }

    public synchronized void signalEvent() {
        signaled = true;
        notifyAll();
    }

    public synchronized void resetEvent() {
        signaled = false;
    }

    /**
     * Wait at most ms milliseconds for the signal.
     * @return 0 when signaled, 1 on time-out, 3 when woken without the signal
     */
    public synchronized int waitForSignal(long ms) {
        if (!signaled) {
            long start = System.currentTimeMillis();
            try {
                wait(ms);
            } catch (InterruptedException e) {
                return 3;
            }
            if (!signaled) {
                return (System.currentTimeMillis() - start >= ms) ? 1 : 3;
            }
        }
        if (!manualReset) {
            signaled = false;
        }
        return 0;
    }
}
