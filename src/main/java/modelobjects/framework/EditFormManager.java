package modelobjects.framework;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.NoSuchAspectException;
import modelobjects.util.swing.RelayAction;

// for description of methods and properties see the corresponding EditForm
// methods

public class EditFormManager extends JPanel implements PropertyChangeListener,
        VetoableChangeListener, ModelEditListener,
        ModelEditFailureListener
{
    /**
     * Fired by activateEditForm with the previous and the new active form as old and new values;
     * either may be null.
     */
    public static final String ACTIVE_EDIT_FORM_PROPERTY = "activeEditForm";

    private ModelObjectFactory modelObjectFactory;
    private Class modelObjectType;
    private EditForm activeEditForm;
    /**
     * Maps edit-type key to EditForm. A form added under an existing key replaces the earlier one
     * in this map.
     */
    private HashMap editFormMap;
    /**
     * The relay actions stay the same objects for the manager's lifetime, so components bound to
     * them keep working. Only their targets change, in activateEditForm.
     */
    private RelayAction applyAction;
    private RelayAction resetAction;
    private RelayAction undoAction;
    private RelayAction redoAction;
    private Action newInstanceAction;
    private PropertyChangeSupport propertyChangeSupport;
    private VetoableChangeSupport vetoableChangeSupport;
    private ModelEditEventSupport modelEditEventSupport;
    private ModelEditFailureSupport modelEditFailureSupport;

    private CardLayout cardLayout;

    public EditFormManager(ModelObjectFactory modelObjectFactory)
    {
        this.modelObjectFactory = modelObjectFactory;
        // The factory must not be null. Its model type is the one type every added EditForm must
        // have.
        modelObjectType = modelObjectFactory.getModelObjectType();
        propertyChangeSupport = new PropertyChangeSupport(this);
        vetoableChangeSupport = new VetoableChangeSupport(this);
        modelEditEventSupport = new ModelEditEventSupport(this);
        modelEditFailureSupport = new ModelEditFailureSupport(this);
        editFormMap = new HashMap();

        applyAction = new RelayAction();
        resetAction = new RelayAction();
        undoAction = new RelayAction();
        redoAction = new RelayAction();
        // Must come after modelObjectFactory is assigned, because the NewInstanceAction
        // constructor reads it.
        newInstanceAction = new NewInstanceAction();

        // Kept in a field because showing a card needs the layout object itself.
        cardLayout = new CardLayout();
        setLayout(cardLayout);
    }//end constructor

    /**
     * Adds the given EditForm to this manager, registered under the EditForm's
     * edit type key. If no EditForm is active yet, the given one is activated.
     */
    public void addEditForm(EditForm editForm)
    {
        // Compared by identity, so a form for a subclass or superclass of the factory's type is
        // rejected.
        if (editForm.getModelDescriptor().getModelType() != modelObjectType)
        {
            String message = "EditForm's model type does not match EditFormManager's";
            throw new IllegalArgumentException(message);
        }//end if

        editFormMap.put(editForm.getEditTypeKey(), editForm);

        // put these in card layout so we can show a different EditForm
        // for each edit type

        JPanel p = new JPanel();
        // Placing the form at North keeps it at its preferred height instead of stretching it to
        // fill the card.
        p.setLayout(new BorderLayout());
        p.add(editForm.getFormComponent(), "North");
        // The card name is the form's identity hash, the same key activateEditForm computes to
        // show it.
        add(p, Integer.toString(System.identityHashCode(editForm)));

        // Only the first added form is activated automatically. Later forms become active through
        // editModelObject or editModelAsNewObject.
        if (activeEditForm == null)
        {
            activateEditForm(editForm);
        }//end if
    }//end addEditForm(EditForm)

    /**
     * Removes the given EditForm from this manager, identified by the EditForm's
     * EditTypeKey.
     */
    public void removeEditForm(EditForm editForm)
    {
        // Deactivating clears the form's model and detaches its listeners and relay targets.
        // Afterwards no form is active, even if others remain registered.
        if (editForm == activeEditForm)
        {
            activateEditForm(null);
        }//end if

        editFormMap.remove(editForm.getEditTypeKey());
        // The form's card is the panel addEditForm put its component in.
        java.awt.Container card = editForm.getFormComponent().getParent();
        if (card != null && card.getParent() == this) remove(card);
    }//end removeEditForm(EditForm)

    /**
     * Returns the EditTypeKey for the given model object. The default implementation
     * just returns the modelObjectType for the set of model object types supported
     * by this EditFormManager -- all model objects have the same EditTypeKey.
     * You might want to override this method if you have a different EditForm for
     * editing different model object adaptees.
     */
    public Object getEditTypeKey(Object modelObject)
    {
        return modelObjectType;
    }//end getEditTypeKey(Object)

    /**
     * called when an error using the factory e.g. instantiating a model instance;
     * prints the exception stack trace to the console. you can override this
     * to alert the user to the error and/or log it.
     */
    protected void reportError(Exception error)
    {
        error.printStackTrace();
    }//end reportError(Exception)

    //----------------------------------------------------------------------
    // accessing and setting the model
    //----------------------------------------------------------------------

    /**
     * Returns the ModelObjectFactory instance used by this
     * EditFormManager.
     */
    public ModelObjectFactory getModelObjectFactory()
    {
        return modelObjectFactory;
    }//end getModelObjectFactory()

    /**
     * Returns the model object type for this EditFormManager. This is
     * the model object class for which ModelObjectFactory produces instances.
     */
    public Class getModelObjectType()
    {
        return modelObjectType;
    }//end getModelObjectType()

    /**
     * Returns the EditForm currently active in this manager, i.e. the one
     * last activated by addEditForm, editModelObject or editModelAsNewObject.
     */
    public EditForm getActiveEditForm()
    {
        return activeEditForm;
    }//end getActiveEditForm()

    /**
     * Returns the EditForm with the given edit-type key.
     */
    public EditForm getEditForm(Object editTypeKey)
    {
        return (EditForm) editFormMap.get(editTypeKey);
    }//end getEditForm(Object)


    /**
     * Activates the EditForm registered under the given edit-type key and
     * edits the given model object with it.
     *
     * @throws NoSuchAspectException if a model aspect is not found while the
     * GUI is being constructed
     */
    public EditForm editModelObject(Object modelObject, Object editTypeKey)
            throws PropertyVetoException, ViewValueConversionException,
            NoSuchAspectException
    {
        // An unknown key fails before anything changes, so the current form stays active.
        EditForm editForm = getEditForm(editTypeKey);

        if (editForm == null)
        {
            String msg = "no EditForm registered with edit-type key " +
                    editTypeKey;
            throw new IllegalArgumentException(msg);
        }//end if

        // Activation comes before the model is set. The previous form is cleared and the relays
        // target this form's mediator before editing starts.
        activateEditForm(editForm);

        // A null model object becomes a null adapter, which leaves the form with no model.
        ModelObjectAdapter modelObjectAdapter =
                (modelObject == null) ? null :
                editForm.getModelDescriptor().makeModelObjectAdapter(modelObject);

        editForm.editModelObject(modelObjectAdapter);
        return editForm;
    }//end editModelObject(Object, Object)

    /**
     * Activates the EditForm registered under the given edit-type key and
     * edits the given model object with it as a new object.
     *
     * @throws NoSuchAspectException if a model aspect is not found while the
     * GUI is being constructed
     */
    public EditForm editModelAsNewObject(Object modelObject, Object editTypeKey)
            throws PropertyVetoException, ViewValueConversionException,
            NoSuchAspectException
    {
        EditForm editForm = getEditForm(editTypeKey);

        if (editForm == null)
        {
            String msg = "no EditForm registered with edit-type key " +
                    editTypeKey;
            throw new IllegalArgumentException(msg);
        }//end if

        activateEditForm(editForm);

        ModelObjectAdapter modelObjectAdapter =
                (modelObject == null) ? null :
                editForm.getModelDescriptor().makeModelObjectAdapter(modelObject);

        editForm.editModelAsNewObject(modelObjectAdapter);
        return editForm;
    }//end editModelAsNewObject(Object, Object)

    /**
     * Creates a new instance using the internal ModelObjectFactory and edits
     * it as a new object, returning the EditForm used. If the factory returns
     * null, the currently active edit form is returned. This is the operation
     * attached to the newInstanceAction.
     *
     * @throws NoSuchAspectException if a model aspect of the new instance
     * (for which we have to construct a GUI in order to edit it) is not found
     */
    public EditForm createAndEditNewInstance()
            throws InstantiationException, IllegalAccessException,
            ExceptionInInitializerError,
            PropertyVetoException, ViewValueConversionException,
            NoSuchAspectException
    {
        // A null result leaves the active form and its model unchanged.
        Object newInstance = modelObjectFactory.createNewInstance();

        if (newInstance != null)
        {
            Object editTypeKey = getEditTypeKey(newInstance);
            return editModelAsNewObject(newInstance, editTypeKey);
        }//end if
        else
        {
            // This is null when no form has been added.
            return activeEditForm;
        }//end else
    }//end createAndEditNewInstance()

    /**
     * Called to cancel the current edit of the active EditForm, if any.
     */
    synchronized public void discardEdit()
    {
        if (activeEditForm != null)
        {
            activeEditForm.discardEdit();
        }//end if
    }//end discardEdit()

    //----------------------------------------------------------------------
    // accessing the model
    //----------------------------------------------------------------------

    /**
     * Returns the current ModelObjectAdapter used by the active EditForm;
     * returns null if there is no active EditForm.
     */
    public ModelObjectAdapter getModelObjectAdapter()
    {
        if (activeEditForm == null)
        {
            return null;
        }//end if
        else
        {
            return activeEditForm.getModel();
        }//end else
    }//end getModelObjectAdapter()

    /**
     * Returns true if the active EditForm currently edits a model as a new instance.
     */
    public boolean getEditModelAsNewObject()
    {
        if (activeEditForm == null)
        {
            return false;
        }//end if
        else
        {
            return activeEditForm.getEditModelAsNewObject();
        }//end else
    }//end getEditModelAsNewObject()

    //----------------------------------------------------------------------
    // changes and editability
    //----------------------------------------------------------------------

    /**
     * Indicates if the active EditForm has changes that have not been
     * applied to the model. Returns false if there is no active EditForm.
     */
    public boolean hasUnappliedChanges()
    {
        if (activeEditForm == null)
        {
            return false;
        }//end if
        else
        {
            return activeEditForm.hasUnappliedChanges();
        }//end else
    }//end hasUnappliedChanges()

    /**
     * Causes the current editform (if any) to recompute the editability status
     * of its components for its current model instance.
     *
     * @throws NoSuchAspectException if a model aspect is not found
     */
    public void recomputeEditability()
            throws NoSuchAspectException
    {
        if (activeEditForm != null)
        {
            activeEditForm.recomputeEditability();
        }//end if
    }//end recomputeEditability()

    //----------------------------------------------------------------------
    // getting current model aspect values
    //----------------------------------------------------------------------


    /**
     * Return the current value of the given model aspect. "Current value" means
     * the value the model aspect in the model *would* have if the current state
     * of the EditForm were applied to its model. Returns null if there is no
     * active EditForm.
     *
     * @throws NoSuchAspectException if modelAspectId isn't found in the current
     * ModelDescriptor
     */
    public Object getCurrentModelAspectValue(ModelAspectId modelAspectId)
            throws ViewValueConversionException, NoSuchAspectException
    {
        if (activeEditForm == null)
        {
            return null;
        }//end if
        else
        {
            return activeEditForm.getCurrentModelAspectValue(modelAspectId);
        }//end else
    }//end getCurrentModelAspectValue(ModelAspectId)

    /**
     * Return the current view value of the given model aspect from the
     * active EditForm; returns null if there is no active EditForm.
     *
     * @throws NoSuchAspectException if modelAspectId isn't found in the
     * current ModelDescriptor
     */
    public Object getCurrentViewAspectValue(ModelAspectId modelAspectId)
            throws ViewValueConversionException, NoSuchAspectException
    {
        if (activeEditForm == null)
        {
            return null;
        }//end if
        else
        {
            return activeEditForm.getCurrentViewAspectValue(modelAspectId);
        }//end else
    }//end getCurrentViewAspectValue(ModelAspectId)

    //----------------------------------------------------------------------
    // PropertyChangeListener interface
    //----------------------------------------------------------------------

    /**
     * Forwards property changes received from the active edit form, setting appropriate
     * enabled states on actions appropriate for the current edit state and model
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        String propName = propertyChangeEvent.getPropertyName();

        // Only this property changes the New action's enabled state here. Every event, this one
        // included, is still forwarded below.
        if (propName.equals(ModelEditMediator.HAS_UNAPPLIED_CHANGES_PROPERTY))
        {
            // newInstanceAction is disabled only while an existing object
            // is being edited and has unapplied changes

            newInstanceAction.setEnabled(activeEditForm == null ||
                    !activeEditForm.hasUnappliedChanges() ||
                    activeEditForm.getEditModelAsNewObject());
        }//end if

        // forward to any listeners

        propertyChangeSupport.firePropertyChange(propName,
                propertyChangeEvent.getOldValue(), propertyChangeEvent.getNewValue());
    }//end propertyChange(PropertyChangeEvent)

    //----------------------------------------------------------------------
    // VetoableChangeListener interface
    //----------------------------------------------------------------------

    /**
     * Forwards vetoable property changes received from the active edit form.
     */
    public void vetoableChange(PropertyChangeEvent vetoableChangeEvent)
            throws PropertyVetoException
    {
        // A veto from any listener of this manager propagates as PropertyVetoException back to the
        // form that asked.
        vetoableChangeSupport.fireVetoableChange(
                vetoableChangeEvent.getPropertyName(),
                vetoableChangeEvent.getOldValue(), vetoableChangeEvent.getNewValue());
    }//end vetoableChange(PropertyChangeEvent)

    //----------------------------------------------------------------------
    // ModelEditListener interface
    //----------------------------------------------------------------------

    /**
     * Forwards model edited event received from the active editform
     */
    public void modelEdited(ModelEditEvent event)
    {
        // Forwarded unchanged, so the event's source stays the form that fired it.
        modelEditEventSupport.fireModelEdited(event);
    }//end modelEdited(ModelEditEvent)

    /**
     * Forwards model created event received from the active editform
     */
    public void modelCreated(ModelEditEvent event)
    {
        modelEditEventSupport.fireModelCreated(event);
    }//end modelCreated(ModelEditEvent)

    /**
     * Forwards model deleted event received from the active editform
     */
    public void modelDeleted(ModelEditEvent event)
    {
        modelEditEventSupport.fireModelDeleted(event);
    }//end modelDeleted(ModelEditEvent)

    //----------------------------------------------------------------------
    // ModelEditFailureListener interface
    //----------------------------------------------------------------------

    /**
     * Forwards model edit failure event received from the active editform
     */
    public void modelEditFailed(ModelEditFailureEvent event)
    {
        // Forwarded unchanged, keeping the form as the event source.
        modelEditFailureSupport.fireModelEditFailure(event);
    }//end modelEditFailed(ModelEditFailureEvent)

    //----------------------------------------------------------------------
    // accessing actions
    //----------------------------------------------------------------------

    /**
     * This is a relay action that always relays actions to the currently
     * active editform's edit mediator's apply action.
     */
    public Action getApplyAction()
    {
        return applyAction;
    }//end getApplyAction()

    /**
     * This is a relay action that always relays actions to the currently
     * active editform's edit mediator's reset action.
     */
    public Action getResetAction()
    {
        return resetAction;
    }//end getResetAction()

    /**
     * This is a relay action that always relays actions to the currently
     * active editform's edit mediator's undo action.
     */
    public Action getUndoAction()
    {
        return undoAction;
    }//end getUndoAction()

    /**
     * This is a relay action that always relays actions to the currently
     * active editform's edit mediator's redo action.
     */
    public Action getRedoAction()
    {
        return redoAction;
    }//end getRedoAction()

    /**
     * This is an action that when its ActionEvent arrives instantiates a
     * new object using the internal factory and edits it as a new object.
     *
     * If creating an instance causes an exception, the error is passed to
     * reportError and the current model is left unchanged.
     * @see ModelObjectFactory#isCreationInteractive()
     */
    public Action getNewInstanceAction()
    {
        return newInstanceAction;
    }//end getNewInstanceAction()

    //----------------------------------------------------------------------
    // registering listeners
    //----------------------------------------------------------------------

    /**
     * Registers the given listener to receive change events forwarded
     * from the active EditForm as the GUI is used.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }//end addPropertyChangeListener(PropertyChangeListener)

    /**
     * Removes the given listener so that it will no longer receive change
     * events from the active EditForm as the GUI is used.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }//end removePropertyChangeListener(PropertyChangeListener)

    /**
     * Registers the given VetoableChangeListener to receive vetoable change
     * events forwarded from the active EditForm as the GUI is used.
     */
    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableChangeSupport.addVetoableChangeListener(listener);
    }//end addVetoableChangeListener(VetoableChangeListener)

    /**
     * Removes the given VetoableChangeListener so that it will no
     * longer receive vetoable change events forwarded from the active EditForm
     * as the GUI is used.
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableChangeSupport.removeVetoableChangeListener(listener);
    }//end removeVetoableChangeListener(VetoableChangeListener)

    /**
     * Adds a ModelEditListener to receive events whenever a model is
     * edited, created, or deleted.
     */
    public void addModelEditListener(ModelEditListener listener)
    {
        modelEditEventSupport.addModelEditListener(listener);
    }//end addModelEditListener(ModelEditListener)

    /**
     * Removes a ModelEditListener so that it will no longer receive events
     * whenever a model is edited, created, or deleted.
     */
    public void removeModelEditListener(ModelEditListener listener)
    {
        modelEditEventSupport.removeModelEditListener(listener);
    }//end removeModelEditListener(ModelEditListener)

    /**
     * Adds a ModelEditFailureListener to receive events whenever a model edit
     * fails.
     */
    public void addModelEditFailureListener(ModelEditFailureListener listener)
    {
        modelEditFailureSupport.addModelEditFailureListener(listener);
    }//end addModelEditFailureListener(ModelEditFailureListener)

    /**
     * Removes a ModelEditFailureListener so that it will no longer receive events
     * whenever a model edit fails.
     */
    public void removeModelEditFailureListener(ModelEditFailureListener listener)
    {
        modelEditFailureSupport.removeModelEditFailureListener(listener);
    }//end removeModelEditFailureListener(ModelEditFailureListener)

    //----------------------------------------------------------------------
    // support
    //----------------------------------------------------------------------

    private void activateEditForm(EditForm editForm)
    {
        // Reactivating the active form does nothing, so its model is not cleared.
        if (editForm == activeEditForm)
        {
            return;
        }//end if

        // Kept for the property change event fired at the end.
        EditForm oldEditForm = activeEditForm;

        if (activeEditForm != null)
        {
            // Clearing the outgoing form discards whatever it was editing. Any failure is
            // swallowed so that the switch always completes.
            try
            {
                // clear the model of the previously active form

                activeEditForm.editModelObject(null);
            }//end try
            catch (Exception e)
            {
                // ignored
            }//end catch

            // Detaching ensures events from a form that is no longer active are not forwarded as
            // if it were.
            activeEditForm.removePropertyChangeListener(this);
            activeEditForm.removeVetoableChangeListener(this);
            activeEditForm.removeModelEditListener(this);
            activeEditForm.removeModelEditFailureListener(this);
        }//end if

        if (editForm != null)
        {
            editForm.addPropertyChangeListener(this);
            editForm.addVetoableChangeListener(this);
            editForm.addModelEditListener(this);
            editForm.addModelEditFailureListener(this);

            ModelEditMediator m = editForm.getModelEditMediator();
            // The relays now act on the new form's mediator.
            applyAction.setTargetAction(m.getApplyAction());
            resetAction.setTargetAction(m.getResetAction());
            undoAction.setTargetAction(m.getUndoAction());
            redoAction.setTargetAction(m.getRedoAction());
        }//end if

        else
        {
            // With no active form, the relays have no target.
            applyAction.setTargetAction(null);
            resetAction.setTargetAction(null);
            undoAction.setTargetAction(null);
            redoAction.setTargetAction(null);
        }//end else

        // When the argument is null, the last shown card stays visible.
        if (editForm != null)
        {
            String key = Integer.toString(System.identityHashCode(editForm));
            cardLayout.show(this, key);
        }//end if

        // New is disabled while no form is active. A later hasUnappliedChanges event may disable
        // it again.
        newInstanceAction.setEnabled(editForm != null);
        // Assigned before the event fires, so listeners see the new form from getActiveEditForm.
        activeEditForm = editForm;
        propertyChangeSupport.firePropertyChange(ACTIVE_EDIT_FORM_PROPERTY, oldEditForm,
                activeEditForm);
    }//end activateEditForm(EditForm)

    // action for creating a new instance and editing it

    class NewInstanceAction extends AbstractAction
    {
        public NewInstanceAction()
        {
            // The name gets a trailing "..." when creation asks the user for input.
            super("New");
            // if there is user interaction for creating an instance, reflect this
            // in the menu item name for the action

            if (modelObjectFactory.isCreationInteractive())
            {
                putValue(NAME, "New...");
            }//end if
        }//end constructor

        public void actionPerformed(ActionEvent event)
        {
            try
            {
                // Exceptions from the factory or from starting the edit go to reportError.
                // ExceptionInInitializerError is an Error, not an Exception, so it is not caught
                // here.
                createAndEditNewInstance();
            }//end try
            catch (Exception e)
            {
                reportError(e);
            }//end catch
        }//end actionPerformed(ActionEvent)
    }//end innerclass NewInstanceAction

}//end class
