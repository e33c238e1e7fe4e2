/*
 * Makes a field editable only while another model aspect holds one given value or any value from a
 * given array. On the first check it asks its mediator for the view adapter of that aspect and
 * listens to it, so later changes there trigger a mediator-wide editability recomputation through
 * stateChanged. If the mediator has no such adapter, the value is read from the mediator's model
 * instead and the lookup is not tried again. Each instance is bound to the mediator it was built
 * with.
 */
package modelobjects.framework;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modelobjects.framework.model.ModelAspectId;

public class DependentFieldEditRule extends EditRule implements ChangeListener
{
    private ModelEditMediator editMediator;
    private ModelAspectId dependsOnAspectId;
    private Object dependsOnAspectValue;
    /**
     * True means dependsOnAspectValue is the single accepted value; false means it holds an
     * Object[] of accepted values.
     */
    private boolean singleValue;
    private ViewAspectAdapter dependsOnViewAspectAdapter;
    /**
     * Set to false once the adapter lookup fails, so the lookup is not repeated on every check.
     */
    private boolean useViewAspectAdapter;

    public DependentFieldEditRule(ModelEditMediator editMediator,
            ModelAspectId dependsOnAspectId, Object dependsOnAspectValue)
    {
        this(editMediator, dependsOnAspectId, dependsOnAspectValue, true);
    }//end constructor

    public DependentFieldEditRule(ModelEditMediator editMediator,
            ModelAspectId dependsOnAspectId, Object [] dependsOnAspectValues)
    {
        this(editMediator, dependsOnAspectId, dependsOnAspectValues, false);
    }//end constructor

    private DependentFieldEditRule(ModelEditMediator editMediator,
            ModelAspectId dependsOnAspectId, Object dependsOnAspectValue,
            boolean singleValue)
    {
        this.editMediator = editMediator;
        this.dependsOnAspectId = dependsOnAspectId;
        this.dependsOnAspectValue = dependsOnAspectValue;
        this.singleValue = singleValue;
        useViewAspectAdapter = true;
    }//end constructor

    // EditRule implementation - this is the method that does the work

    public boolean isEditableInEditor(ViewAspectAdapter viewAspectAdapter,
            ModelEditMediator modelEditMediator)
    {
        // Only the mediator given at construction may ask; a rule shared with another mediator is
        // rejected.
        if (modelEditMediator != editMediator)
        {
            throw new IllegalArgumentException("wrong ModelEditMediator");
        }//end if

        // The adapter is looked up lazily on the first check, and the listener is added only once
        // because the field is then non-null.
        if ((dependsOnViewAspectAdapter == null) && useViewAspectAdapter)
        {
            dependsOnViewAspectAdapter =
                    editMediator.getViewAspectAdapter(dependsOnAspectId);

            if (dependsOnViewAspectAdapter != null)
            {
                dependsOnViewAspectAdapter.addChangeListener(this);
            }//end if
            else
            {
                useViewAspectAdapter = false;
            }//end else
        }//end if

        try
        {
            // Uses the adapter's value when one was found; otherwise reads the aspect directly
            // from the model.
            Object currentAspectValue = (dependsOnViewAspectAdapter != null) ?
                    dependsOnViewAspectAdapter.getModelAspectValue() :
                    editMediator.getModel().getAspectValue(dependsOnAspectId);

            if (singleValue)
            {
                // The identity test also covers both values being null; equals handles the rest.
                // Example: expected "A", current "A" gives true; expected null, current "A" gives
                // false.
                if (dependsOnAspectValue == currentAspectValue ||
                        (dependsOnAspectValue != null &&
                        dependsOnAspectValue.equals(currentAspectValue)))
                {
                    return true;
                }//end if
                else
                {
                    return false;
                }//end else
            }//end if
            else
            {
                Object [] values = (Object []) dependsOnAspectValue;
                // An empty array matches nothing, so the field is then never editable.
                int n = values.length;

                for (int i = 0; i < n; i++)
                {
                    Object value = values[i];

                    if (value == currentAspectValue ||
                            (value != null && value.equals(currentAspectValue)))
                    {
                        return true;
                    }//end if
                }//end for

                return false;
            }//end else
        }//end try
        catch (Exception e)
        {
            // Any failure, such as a conversion error or a missing aspect, leaves the field not
            // editable.
            return false;
        }//end catch
    }//end isEditableInEditor(ViewAspectAdapter, ModelEditMediator)

    // ChangeListener implementation

    public void stateChanged(ChangeEvent event)
    {
        // Each change to the dependency makes the mediator re-evaluate editability so this rule's
        // answer is applied.
        editMediator.recomputeEditability();
    }//end stateChanged(ChangeEvent)

}//end class
