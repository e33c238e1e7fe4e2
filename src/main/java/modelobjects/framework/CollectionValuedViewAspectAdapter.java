package modelobjects.framework;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import modelobjects.framework.model.ModelAspectId;

/**
 * Base adapter for view aspects that hold collections. It has no string form and takes no
 * converter, and it reports any list change as one plain change event.
 */
public abstract class CollectionValuedViewAspectAdapter extends
        ViewAspectAdapter implements ListDataListener
{
    protected CollectionValuedViewAspectAdapter(ModelAspectId modelAspectId)
    {
        super(modelAspectId);
    }//end constructor

    protected CollectionValuedViewAspectAdapter(ModelAspectId modelAspectId,
            EditRule editRule, ModelEditMediator modelEditMediator)
    {
        // Passes null as the converter, in line with setViewValueConverter refusing any real
        // converter.
        super(modelAspectId, editRule, null, modelEditMediator);
    }//end constructor

    //----------------------------------------------------------------------
    // important overrides
    //----------------------------------------------------------------------

    public void setViewValueConverter(ViewValueConverter viewValueConverter)
    {
        // Null is accepted so that clearing the converter does not fail; any other converter is
        // rejected.
        if (viewValueConverter != null)
        {
            throw new UnsupportedOperationException("setViewValueConverter");
        }//end if
    }//end setViewValueConverter(ViewValueConverter)

    //----------------------------------------------------------------------
    // getting and setting model and view aspect values
    //----------------------------------------------------------------------

    public Object getModelAspectValue() throws ViewValueConversionException
    {
        // Returns the value last read from the model rather than one converted from the view,
        // since no converter is ever set.
        return getOldModelAspectValue();
    }//end getModelAspectValue()

    public String getViewAspectStringValue()
    {
        // no native string representation of collections
        throw new UnsupportedOperationException("getViewAspectStringValue");
    }//end getViewAspectStringValue()

    public void setViewAspectStringValue(String value)
    {
        // no native string representation of collections
        throw new UnsupportedOperationException("setViewAspectStringValue");
    }//end setViewAspectStringValue(String)

    //----------------------------------------------------------------------
    // ListDataListener interface
    //----------------------------------------------------------------------

    public void contentsChanged(ListDataEvent event)
    {
        // any change to the contents of the collection is just reported as a
        // change event, without detailed info about indexes
        fireChangeEvent();
    }//end contentsChanged(ListDataEvent)

    /**
     * Like contentsChanged, this ignores the event's indexes.
     */
    public void intervalAdded(ListDataEvent event)
    {
        fireChangeEvent();
    }//end intervalAdded(ListDataEvent)

    public void intervalRemoved(ListDataEvent event)
    {
        fireChangeEvent();
    }//end intervalRemoved(ListDataEvent)

}//end class
