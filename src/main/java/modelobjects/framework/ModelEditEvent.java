package modelobjects.framework;

import java.util.EventObject;

/**
 * Event passed to ModelEditListeners when a model object has been edited, created or deleted.
 * The event id tells what caused it: 2 an apply, 3 an undo, 4 a redo, 5 a deletion.
 *
 * @see ModelEditListener
 * @see ModelEditEventSupport
 */
public class ModelEditEvent extends EventObject
{
    private int eventId;
    private Object modelObject;
    private boolean objectWasNew;

    ModelEditEvent(Object eventSource, int eventId, Object modelObject,
            boolean objectWasNew)
    {
        super(eventSource);
        this.eventId = eventId;
        this.modelObject = modelObject;
        this.objectWasNew = objectWasNew;
    }//end constructor

    public int getEventId()
    {
        return eventId;
    }//end getEventId()

    /**
     * Returns the model object edited, created or deleted.
     */
    public Object getModelObject()
    {
        return modelObject;
    }//end getModelObject()

    /**
     * Returns true if the model object was being edited as a new object.
     */
    public boolean getObjectWasNew()
    {
        return objectWasNew;
    }//end getObjectWasNew()

}//end class
