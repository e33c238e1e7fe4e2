/*
 * Shows one edit form to callers in place of its ModelEditMediator. Calls go straight down to the
 * mediator. The constructor subscribes the form to the mediator's four event kinds, and each
 * arriving event is re-fired through the form's own support object. Listeners on the form
 * therefore see the form as the source for property, vetoable and model edit events, while failure
 * events pass through untouched. The form keeps no edit state of its own, so model, editability
 * and unapplied changes always come from the mediator.
 */
package modelobjects.framework;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.NoSuchAspectException;

/**
 * A form for editing one model type: its ModelDescriptor, the component holding the views and
 * the ModelEditMediator the views are bound to. Calls are passed on to the mediator, and the
 * mediator's property, vetoable, model edit and failure events are relayed to this form's
 * listeners with the form as their source.
 *
 * @see EditFormManager
 */
public class EditForm implements PropertyChangeListener, VetoableChangeListener,
        ModelEditListener, ModelEditFailureListener
{
    private ModelDescriptor modelDescriptor;
    private Component formComponent;
    private ModelEditMediator modelEditMediator;
    private PropertyChangeSupport propertyChangeSupport;
    private VetoableChangeSupport vetoableChangeSupport;
    private ModelEditEventSupport modelEditEventSupport;
    private ModelEditFailureSupport modelEditFailureSupport;

    public EditForm(ModelDescriptor modelDescriptor, Component formComponent,
            ModelEditMediator modelEditMediator)
    {
        this.modelDescriptor = modelDescriptor;
        this.formComponent = formComponent;
        this.modelEditMediator = modelEditMediator;
        // The four support objects are built before the form registers with the mediator, so any
        // event the mediator delivers already finds them in place.
        propertyChangeSupport = new PropertyChangeSupport(this);
        vetoableChangeSupport = new VetoableChangeSupport(this);
        modelEditEventSupport = new ModelEditEventSupport(this);
        modelEditFailureSupport = new ModelEditFailureSupport(this);

        // This class has no call that removes the form from the mediator again, so the mediator
        // keeps a reference to the form.
        modelEditMediator.addPropertyChangeListener(this);
        modelEditMediator.addVetoableChangeListener(this);
        modelEditMediator.addModelEditListener(this);
        modelEditMediator.addModelEditFailureListener(this);
    }//end constructor

    public ModelDescriptor getModelDescriptor() { return modelDescriptor; }

    /**
     * A null descriptor is accepted by the constructor and only fails here, as a
     * NullPointerException.
     */
    public Object getEditTypeKey() { return modelDescriptor.getEditTypeKey(); }

    public Component getFormComponent() { return formComponent; }

    public ModelEditMediator getModelEditMediator() { return modelEditMediator; }

    //----------------------------------------------------------------------
    // passed on to the mediator
    //----------------------------------------------------------------------

    public void editModelObject(ModelObjectAdapter modelObjectAdapter)
            throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException
    {
        modelEditMediator.editModelObject(modelObjectAdapter);
    }//end editModelObject(ModelObjectAdapter)

    public void editModelAsNewObject(ModelObjectAdapter modelObjectAdapter)
            throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException
    {
        modelEditMediator.editModelAsNewObject(modelObjectAdapter);
    }//end editModelAsNewObject(ModelObjectAdapter)

    public void discardEdit() { modelEditMediator.discardEdit(); }

    public ModelObjectAdapter getModel() { return modelEditMediator.getModel(); }

    public boolean getEditModelAsNewObject() { return modelEditMediator.getEditModelAsNewObject(); }

    public boolean hasUnappliedChanges() { return modelEditMediator.hasUnappliedChanges(); }

    public void recomputeEditability() throws NoSuchAspectException
    {
        modelEditMediator.recomputeEditability();
    }//end recomputeEditability()

    public Object getCurrentModelAspectValue(ModelAspectId modelAspectId)
            throws ViewValueConversionException, NoSuchAspectException
    {
        return modelEditMediator.getCurrentModelAspectValue(modelAspectId);
    }//end getCurrentModelAspectValue(ModelAspectId)

    public Object getCurrentViewAspectValue(ModelAspectId modelAspectId)
            throws ViewValueConversionException, NoSuchAspectException
    {
        return modelEditMediator.getCurrentViewAspectValue(modelAspectId);
    }//end getCurrentViewAspectValue(ModelAspectId)

    //----------------------------------------------------------------------
    // relaying the mediator's events
    //----------------------------------------------------------------------

    public void propertyChange(PropertyChangeEvent event)
    {
        // The event is rebuilt from its name and values, which makes the form its source and drops
        // any propagation id. PropertyChangeSupport skips firing when old and new are equal and
        // non-null, e.g. old "a" and new "a" reach no form listener.
        propertyChangeSupport.firePropertyChange(event.getPropertyName(),
                event.getOldValue(), event.getNewValue());
    }//end propertyChange(PropertyChangeEvent)

    public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException
    {
        // A veto from one of the form's listeners leaves this method as a PropertyVetoException
        // and so reaches the code that asked the mediator's listeners. VetoableChangeSupport first
        // re-notifies the listeners it already asked, with old and new swapped.
        vetoableChangeSupport.fireVetoableChange(event.getPropertyName(),
                event.getOldValue(), event.getNewValue());
    }//end vetoableChange(PropertyChangeEvent)

    public void modelEdited(ModelEditEvent event)
    {
        // The event id (apply, undo or redo) passes through unchanged; only the source becomes the
        // form.
        modelEditEventSupport.fireModelEdited(event.getEventId(), event.getModelObject());
    }//end modelEdited(ModelEditEvent)

    public void modelCreated(ModelEditEvent event)
    {
        modelEditEventSupport.fireModelCreated(event.getEventId(), event.getModelObject());
    }//end modelCreated(ModelEditEvent)

    public void modelDeleted(ModelEditEvent event)
    {
        // Only deletion carries the object-was-new flag over; the edited and created relays build
        // their events without it.
        modelEditEventSupport.fireModelDeleted(event.getEventId(), event.getModelObject(),
                event.getObjectWasNew());
    }//end modelDeleted(ModelEditEvent)

    public void modelEditFailed(ModelEditFailureEvent event)
    {
        // Unlike the other relays, the failure event is forwarded as it is, so its source stays
        // whatever the mediator set.
        modelEditFailureSupport.fireModelEditFailure(event);
    }//end modelEditFailed(ModelEditFailureEvent)

    //----------------------------------------------------------------------
    // registering listeners
    //----------------------------------------------------------------------

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableChangeSupport.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableChangeSupport.removeVetoableChangeListener(listener);
    }

    public void addModelEditListener(ModelEditListener listener)
    {
        modelEditEventSupport.addModelEditListener(listener);
    }

    public void removeModelEditListener(ModelEditListener listener)
    {
        modelEditEventSupport.removeModelEditListener(listener);
    }

    public void addModelEditFailureListener(ModelEditFailureListener listener)
    {
        modelEditFailureSupport.addModelEditFailureListener(listener);
    }

    public void removeModelEditFailureListener(ModelEditFailureListener listener)
    {
        modelEditFailureSupport.removeModelEditFailureListener(listener);
    }

}//end class
