package modelobjects.framework.threads;

import java.util.EventListener;

/**
 * Receives the ThreadEvents a CancellableThread fires when its runnable starts and completes.
 */
public interface ThreadEventListener extends EventListener
{
    public void threadStarted(ThreadEvent event);

    public void threadCompleted(ThreadEvent event);
}
