package modelobjects.framework.threads;

import modelobjects.util.CommonEventSupport;

/**
 * Typed wrapper over CommonEventSupport that restricts listeners to ThreadEventListener and fires
 * its two event kinds.
 */
public class ThreadListenerSupport extends CommonEventSupport
{
    public void addListener(ThreadEventListener l)
    {
        addEventListener(l);
    }

    public void removeListener(ThreadEventListener l)
    {
        removeEventListener(l);
    }

    /**
     * Fires a ThreadStarted event on all registered listeners. No event is
     * created if there aren't any event listeners.
     *
     * @param eventSource the source runnable
     * @param thread the enclosing CancellableThread
     */

    public void fireThreadStarted(Runnable eventSource,
                                  CancellableThread thread)
    {
        if (anyListeners())
        {
            ThreadEvent event =
                new ThreadEvent(eventSource, thread);
            // The event is dispatched by method name, so this string has to match the method on
            // ThreadEventListener.
            fireEvent(ThreadEventListener.class, "threadStarted", event);
        }
    }

    /**
     * Fires a ThreadCompleted event on all registered listeners. The event
     * might have a thrown exception. No event is created if there aren't any
     * event listeners.
     *
     * @param eventSource the source runnable
     * @param thread the enclosing CancellableThread
     * @param throwable possibly thrown exception
     */

    public void fireThreadCompleted(Runnable eventSource,
                                    CancellableThread thread,
                                    Throwable throwable)
    {
        // The throwable may be null; the event then carries the default empty completion text.
        if (anyListeners())
        {
            ThreadEvent event =
                new ThreadEvent(eventSource, thread, throwable);
            fireEvent(ThreadEventListener.class, "threadCompleted", event);
        }
    }

    /**
     * Fires a ThreadCompleted event on all registered listeners. The event
     * might have a thrown exception and carries the text to display on the
     * 'Thread completed' message.
     *
     * @param eventSource the source runnable
     * @param thread the enclosing CancellableThread
     * @param throwable possibly thrown exception
     * @param threadCompletedText the text for the 'Thread completed' message
     */

    public void fireThreadCompleted(Runnable eventSource,
                                    CancellableThread thread,
                                    Throwable throwable,
                                    String threadCompletedText)
    {
        if (anyListeners())
        {
            ThreadEvent event =
                new ThreadEvent(eventSource, thread, throwable);
            // Only this overload sets the completion text; the other leaves it as the empty
            // string.
            event.setThreadCompletedText(threadCompletedText);
            fireEvent(ThreadEventListener.class, "threadCompleted", event);
        }
    }
}
