package modelobjects.framework.threads;

import java.util.EventObject;

/**
 * Represents the firing of a thread event. Thread events come in 2 flavors:
 * Started and Finished. In the first case the thrown exception is null, in the
 * second case it holds a possibly thrown exception.
 */
public class ThreadEvent extends EventObject
{
    /**
     * The thrown exception.
     */
    private Throwable throwable;

    /**
     * The source thread. Note that the event source should implement the
     * Runnable interface.
     */
    private CancellableThread thread;

    /**
     * The text to display in the 'Thread finished' message.
     */
    private String threadCompletedText;

    /**
     * Set the text to display in the 'Thread finished' message
     *
     * @param s the text.
     */
    public void setThreadCompletedText(String s)
    {
        threadCompletedText = s;
    }

    /**
     * Get the text to display in the 'Thread finished' message
     *
     * @return the text.
     */
    public String getThreadCompeletedText()
    {
        return threadCompletedText;
    }

    /**
     * Create a new ThreadEvent. This is for the event to be fired at the
     * beginning of the execution of the runnable action.
     *
     * @param eventSource the source runnable
     * @param thread the enclosing CancellableThread
     */
    public ThreadEvent(Runnable eventSource, CancellableThread thread)
    {
        // A null throwable marks this as a "started" event.
        this(eventSource, thread, null);
    }

    /**
     * Create a new ThreadEvent that encapsulates a possibly thrown exception.
     *
     * @param eventSource the source runnable
     * @param thread the enclosing CancellableThread
     * @param throwable the raised exception, or null
     */
    public ThreadEvent(Runnable eventSource, CancellableThread thread,
                       Throwable throwable)
    {
        super(eventSource);
        this.thread = thread;
        this.throwable = throwable;
        // Starts as the empty string, so the getter returns null only if null is set explicitly.
        this.threadCompletedText = "";
    }

    /**
     * Get the source runnable.
     *
     * @return the runnable.
     */
    public Runnable getRunnable()
    {
        // The cast cannot fail, because both constructors take the source as a Runnable.
        return (Runnable) getSource();
    }

    /**
     * Get the enclosing CancellableThread.
     *
     * @return the thread.
     */
    public CancellableThread getThread()
    {
        return thread;
    }

    /**
     * Get the thrown exception. Null if the event was fired at the beginning of
     * the runnable run.
     *
     * @return the exception or null
     */
    public Throwable getThrowable()
    {
        return throwable;
    }

    /**
     * Whether the exception raised by the runnable is a ThreadDeath, meaning
     * the runnable was forcibly terminated.
     */
    public boolean forciblyTerminated()
    {
        // False for a "started" event, since instanceof is false for null.
        return throwable instanceof ThreadDeath;
    }
}
