package modelobjects.framework;

import modelobjects.util.CommonEventSupport;

/**
 * Convenience class for sources of ModelEditEvents.
 * The source should create an instance of this class and delegate
 * addition and removal of ModelEditListeners to it. The source can
 * then fire events via it.
 */
public class ModelEditEventSupport extends CommonEventSupport
{
    /**
     * Constructs an instance that fires events with the given object
     * as their sources.
     */
    public ModelEditEventSupport(Object eventSource)
    {
        super(eventSource);
    }//end constructor
    
    /**
     * Registers the given listener to receive ModelEditEvents when
     * events using this ModelEditEventSupport are fired.
     */
    public void addModelEditListener(ModelEditListener listener)
    {
        addEventListener(listener);
    }//end addModelEditListener(ModelEditListener)
    
    /**
     * Removes the given listener from receiving ModelEditEvents.
     */
    public void removeModelEditListener(ModelEditListener listener)
    {
        removeEventListener(listener);
    }//end removeModelEditListener(ModelEditListener)

    /**
     * Fires a ModelEditEvent constructed from the given arguments
     * to all the ModelEditListeners registered with this ModelEditEventSupport.
     * See ModelEditEvent.
     */
    public void fireModelEdited(int eventId, Object modelObject)
    {
        // Skips building the event when no listener is registered.
        if (anyListeners())
        {
            // The fourth argument is the one fireModelDeleted takes as wasNew. It is always false
            // for edits here.
            ModelEditEvent event = new ModelEditEvent(getOwner(), eventId, modelObject, false);
            // The listener method is named by string, so renaming modelEdited in ModelEditListener
            // is not caught by the compiler.
            fireEvent(ModelEditListener.class, "modelEdited", event);
        }//end if
    }//end fireModelEdited(int, Object)

    /**
     * Fires a ModelEditEvent constructed from the given arguments
     * to all the ModelEditListeners registered with this ModelEditEventSupport.
     * See ModelEditEvent.
     */
    public void fireModelCreated(int eventId, Object modelObject)
    {
        if (anyListeners())
        {
            // Created events always pass true in the wasNew position.
            ModelEditEvent event = new ModelEditEvent(getOwner(), eventId, modelObject, true);
            fireEvent(ModelEditListener.class, "modelCreated", event);
        }//end if
    }//end fireModelCreated(int, Object)

    /**
     * Fires a ModelEditEvent constructed from the given arguments
     * to all the ModelEditListeners registered with this ModelEditEventSupport.
     */
    public void fireModelDeleted(int eventId, Object modelObject,
            boolean wasNew)
    {
        if (anyListeners())
        {
            // Deleted events take wasNew from the caller, since a deleted object may or may not
            // have been new.
            ModelEditEvent event =
                    new ModelEditEvent(getOwner(), eventId, modelObject, wasNew);
            fireEvent(ModelEditListener.class, "modelDeleted", event);
        }//end if
    }//end fireModelDeleted(int, Object, boolean)

    /**
     * Fires the given ModelEditEvent to all the ModelEditListeners
     * registered with this ModelEditEventSupport.
     *
     * @see #fireModelEdited(int, Object)
     */
    public void fireModelEdited(ModelEditEvent event)
    {
        if (anyListeners())
        {
            // The given event is passed on unchanged, keeping its own source rather than this
            // support's owner. EditFormManager forwards form events this way.
            fireEvent(ModelEditListener.class, "modelEdited", event);
        }//end if
    }//end fireModelEdited(ModelEditEvent)

    /**
     * Fires the given ModelEditEvent to all the ModelEditListeners
     * registered with this ModelEditEventSupport.
     *
     * @see #fireModelCreated(int, Object)
     */
    public void fireModelCreated(ModelEditEvent event)
    {
        if (anyListeners())
        {
            fireEvent(ModelEditListener.class, "modelCreated", event);
        }//end if
    }//end fireModelCreated(ModelEditEvent)

    /**
     * Fires the given ModelEditEvent to all the ModelEditListeners
     * registered with this ModelEditEventSupport.
     *
     * @see #fireModelDeleted(int, Object, boolean)
     */
    public void fireModelDeleted(ModelEditEvent event)
    {
        if (anyListeners())
        {
            fireEvent(ModelEditListener.class, "modelDeleted", event);
        }//end if
    }//end fireModelDeleted(ModelEditEvent)

}//end class
