package modelobjects.framework;

import java.util.EventListener;

/**
 * Receives the ModelEditEvents fired when a model object is edited, created or deleted.
 *
 * @see ModelEditEventSupport
 */
public interface ModelEditListener extends EventListener
{
    public void modelEdited(ModelEditEvent event);

    public void modelCreated(ModelEditEvent event);

    public void modelDeleted(ModelEditEvent event);

}//end interface
