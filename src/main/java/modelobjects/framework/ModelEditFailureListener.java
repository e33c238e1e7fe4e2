package modelobjects.framework;

import java.util.EventListener;

/**
 * Receives the ModelEditFailureEvents fired when applying, undoing, redoing or deleting fails.
 *
 * @see ModelEditFailureSupport
 */
public interface ModelEditFailureListener extends EventListener
{
    public void modelEditFailed(ModelEditFailureEvent event);

}//end interface
