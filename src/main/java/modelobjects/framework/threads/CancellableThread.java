package modelobjects.framework.threads;

/**
 * A thread that runs a Runnable and tells ThreadEventListeners when the runnable starts and when
 * it completes, with whatever it threw. cancel() interrupts the thread; the runnable is expected
 * to notice the interrupt and end.
 */
public class CancellableThread extends Thread
{
    private Runnable runnable;
    private ThreadListenerSupport listenerSupport = new ThreadListenerSupport();
    private volatile boolean cancelled;

    public CancellableThread(Runnable runnable)
    {
        this.runnable = runnable;
    }

    public void addThreadEventListener(ThreadEventListener l)
    {
        listenerSupport.addListener(l);
    }

    public void removeThreadEventListener(ThreadEventListener l)
    {
        listenerSupport.removeListener(l);
    }

    /**
     * Fires threadStarted, runs the runnable and fires threadCompleted with the Throwable it threw,
     * or null. A listener's own exception is not caught.
     */
    public void run()
    {
        listenerSupport.fireThreadStarted(runnable, this);
        Throwable thrown = null;
        try
        {
            runnable.run();
        }
        catch (Throwable t)
        {
            thrown = t;
        }
        listenerSupport.fireThreadCompleted(runnable, this, thrown);
    }

    public void cancel()
    {
        cancelled = true;
        interrupt();
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
