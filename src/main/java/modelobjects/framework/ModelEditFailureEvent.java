package modelobjects.framework;

import java.util.EventObject;

/**
 * Event passed to ModelEditFailureListeners when an Exception occurs while
 * editing or creating a model.
 *
 * @see ModelEditFailureListener
 * @see ModelEditMediator
 */
public class ModelEditFailureEvent extends EventObject
{
    private Object modelObject;
    private Exception exception;

    /**
     * Constructs an instance representing the given event source, model object,
     * and edit failure exception.
     */
    ModelEditFailureEvent(Object eventSource, Object modelObject,
            Exception exception)
    {
        // The constructor is package-private, so only classes in this package create these events.
        // EventObject rejects a null source with IllegalArgumentException.
        super(eventSource);
        this.modelObject = modelObject;
        // Stored as given; the failure's cause may be a checked or an unchecked exception.
        this.exception = exception;
    }//end constructor

    /**
     * Return the model object being edited when the event occurred.
     */
    public Object getModelObject()
    {
        return modelObject;
    }//end getModelObject()

    /**
     * Returns the Exception thrown when the edit failed.
     */
    public Exception getException()
    {
        return exception;
    }//end getException()

}//end class
