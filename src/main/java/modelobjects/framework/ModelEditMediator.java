package modelobjects.framework;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.model.NoSuchAspectException;
import modelobjects.util.WrapperRuntimeException;
import modelobjects.util.undo.CannotDoException;

/**
 * Main runtime support class for the editor framework
 * <p>
 * This class collaborates with several other classes in the model objects framework,
 * especially ViewAspectAdapter.
 * <p>
 * All the modifications to the state affected by the ModelEditMediator must be protected
 * by synchronizing on the ModelEditMediator.  Modifiers include:
 * <UL>
 *  <LI> editModel()
 *  <LI> all ViewAspectAdapter "editor" modifiers
 *  <LI> adding/removing a ViewAspectAdapter
 *  </UL>
 */
public class ModelEditMediator implements ChangeListener, UndoableEditListener {

    // ==========================================================
    // PUBLIC CONSTANTS
    // ==========================================================

    /** property change name for set model */
    public static final String MODEL_OBJECT_PROPERTY = "modelObject";
    public static final String HAS_UNAPPLIED_CHANGES_PROPERTY = "hasUnappliedChanges";

    // ==========================================================
    // INTERNAL INSTANCE VARIABLES
    // ==========================================================

    // actions for use in controls
    //

    private Action applyAction     = new ApplyAction();
    private Action resetAction     = new ResetAction();
    private Action undoAction      = new UndoAction();
    private Action redoAction      = new RedoAction();

    // mappings
    //
    // - all ViewAspectAdapter are added to the
    //   mediator

    private HashMap viewAspectAdapterMap;
    private ArrayList viewAspectAdapterList;

    // change management, views adapters support
    //
    // - the mediator fires vetoable change events before
    //   an apply and property change events after it
    // - state change events are used to keep track of
    //   model modifications

    // class standard properties

    private PropertyChangeSupport propertyChangeSupport;
    private VetoableChangeSupport vetoableChangeSupport;

    // undo/redo and model edit event support

    private UndoableEditSupport   undoableEditSupport;
    private ModelEditEventSupport modelEditEventSupport;
    private ModelEditFailureSupport modelEditFailureSupport;

    // internal model state

    private ModelObjectAdapter modelObjectAdapter;
    private boolean editModelAsNewObject;

    /**
     * Aspect ids changed in the views since the last load; cleared by setViewFromModel.
     */
    private HashSet aspectChanges;
    /**
     * Ids of all registered adapters; a new object commits from this set.
     */
    private HashSet allAspects;

    // undo/redo support
    //
    // History of model edits, saved per model object
    // so it can be restored when the object is edited again.

    private UndoManager objectEdits;

    /**
     * Weak keys: a saved history does not keep its model object alive. Entries are written only
     * after a successful apply.
     */
    private WeakHashMap savedUndoHistory;

    // within each group of object edits, a linear sequence of
    // field edits from simple changes in the display, which
    // undo in order.

    private UndoManager fieldEdits;

    // internal temporary state to avoid
    // internally-generated changeEvents

    private transient boolean settingModel;
    private transient boolean inUndoOrRedo;

    // ==========================================================
    // INSTANCE MAIN METHODS
    // ==========================================================

    /**
     * Create a new model edit mediator. It has no ModelObjectAdapter initially.
     *
     */
    public ModelEditMediator() {

        // Every action starts disabled: there is no model, no change and no history yet.
        applyAction.setEnabled(false);
        resetAction.setEnabled(false);
        undoAction.setEnabled(false);
        redoAction.setEnabled(false);

        viewAspectAdapterMap = new HashMap();
        viewAspectAdapterList = new ArrayList();

        propertyChangeSupport = new PropertyChangeSupport(this);
        vetoableChangeSupport = new VetoableChangeSupport(this);
        undoableEditSupport   = new UndoableEditSupport(this);
        modelEditEventSupport = new ModelEditEventSupport(this);
        modelEditFailureSupport = new ModelEditFailureSupport(this);

        aspectChanges = new HashSet();
        allAspects    = new HashSet();

        savedUndoHistory = new WeakHashMap();

        objectEdits   = new UndoManager();
        // Null means no field edit group is open; one is created on the first view edit.
        fieldEdits    = null;

        // note: we add ourselves as a listener to our own undoable edits
        addUndoableEditListener(this);
    }

    /**
     * Add a ViewAspectAdapter to the mediator. The mediator will manage the
     * state of the ViewAspectAdapter, which must have an
     * associated model aspect id.
     *
     * @param newViewAspectAdapter A ViewAspectAdapter to add to this ModelEditMediator
     */
    public synchronized void addViewAspectAdapter(
        ViewAspectAdapter newViewAspectAdapter ) {

        ModelAspectId aspectId = newViewAspectAdapter.getModelAspectId();
        allAspects.add(aspectId);
        viewAspectAdapterList.add(newViewAspectAdapter);
        // Keyed by aspect id. A second adapter with the same id replaces the map entry while both
        // stay in the list. Removing either one drops the id from allAspects and the map.
        viewAspectAdapterMap.put(aspectId, newViewAspectAdapter);
        newViewAspectAdapter.addChangeListener(this);
        newViewAspectAdapter.addUndoableEditListener(this);
    }

    /**
     * Remove a ViewAspectAdapter from the mediator. The mediator no longer manages the
     * state of the ViewAspectAdapter, which must have an associated model
     * aspect id.
     *
     * @param viewAspectAdapter A ViewAspectAdapter to remove from this ModelEditMediator
     */
    public synchronized void removeViewAspectAdapter(
        ViewAspectAdapter viewAspectAdapter ) {

        ModelAspectId aspectId = viewAspectAdapter.getModelAspectId();

        allAspects.remove(aspectId);
        viewAspectAdapterList.remove(viewAspectAdapter);
        viewAspectAdapterMap.remove(aspectId);
        viewAspectAdapter.removeChangeListener(this);
        viewAspectAdapter.removeUndoableEditListener(this);
    }

    /**
     * Get a ViewAspectAdapter from the mediator, given its ModelAspectId.
     *
     * @param modelAspectId The Model Aspect Id for which need to retrieve ViewAspectAdapter
     */
    public ViewAspectAdapter getViewAspectAdapter(
        ModelAspectId modelAspectId ) {

        return (ViewAspectAdapter) viewAspectAdapterMap.get(modelAspectId);
    }

    /*
     * This mediator is a ChangeListener for its associated ViewAspectAdapters.
     * This method captures changing state from views.
     *
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged( ChangeEvent e ) {
        // Views being written from the model fire change events too. Ignoring them keeps a model
        // load from marking aspects changed or enabling Apply.
        if (settingModel) {
            return;
        }

        ViewAspectAdapter view = (ViewAspectAdapter) e.getSource();
        // The source must be a ViewAspectAdapter. Its aspect counts as changed until the next
        // load.
        aspectChanges.add(view.getModelAspectId());

        enableApplyAndReset(true);
    }

    /**
     * This mediator is an UndoableEditListener.
     * Handles the appropriate interlocking undo/redo edits.
     *
     * 1) Edits posted by the mediator itself are model edits
     *    and are added to the object edit history.
     *
     * 2) Edits from controls in the view are collected
     *    as field edits.
     *
     * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
     */
    public void undoableEditHappened( UndoableEditEvent event ) {

        // Edits fired while an undo or redo runs are dropped; views rewritten by reset() would
        // otherwise extend the history during its own replay.
        if (inUndoOrRedo) {
            return;
        }

        // Only the mediator's own undoableEditSupport posts with this as source, and it does so
        // only from apply(). Those are model edits; everything else comes from adapters.
        if (event.getSource() == this) {
            // edits from 'here' are "serious"
            // every time an 'edit' happens at
            // mediator level the field edit history is discarded
            discardFieldEdits();
            // Ending the field group first means the next undo goes to this model edit rather than
            // to stale field edits.
            objectEdits.addEdit(event.getEdit());
        } else {
            // edits from 'component' are "trivial"
            if (fieldEdits == null) {
                fieldEdits = new UndoManager();
            }
            fieldEdits.addEdit(event.getEdit());
        }

        // Any recorded edit, field or model, makes undo possible.
        undoAction.setEnabled(true);
    }

    /**
     * Returns the current model object associated with the mediator.
     */
    public ModelObjectAdapter getModel() {
        return modelObjectAdapter;

    }

    /**
     * Returns the state of the editor with respect to the currently associated
     * model.
     */
    public boolean getEditModelAsNewObject() {
        return editModelAsNewObject;
    }

    /**
     * Associates an edit with the mediator.
     * Resets undo/redo state accordingly.
     * Fires PropertyChange MODEL_OBJECT_PROPERTY.
     *
     * @param p_model The new model object
     */
    public void editModelObject(
        ModelObjectAdapter p_model
    ) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {

        editModel(p_model, false);
    }

    /**
     * Associate and edit with the mediator.  Resets undo/redo state accordingly.
     * Fires PropertyChange MODEL_OBJECT_PROPERTY.
     *
     * @param p_model The new model object
     */
    public void editModelAsNewObject(
        ModelObjectAdapter p_model
    ) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {

        editModel(p_model, true);
    }

    private void editModel(
        ModelObjectAdapter p_model, boolean p_isNew
    ) throws PropertyVetoException, ViewValueConversionException, NoSuchAspectException {

        // The veto goes out before any state changes. A PropertyVetoException leaves model,
        // history and views as they were. The same event is fired again as a property change once
        // the switch is done.
        ModelObjectAdapter priorModel = modelObjectAdapter;
        boolean priorIsNew = editModelAsNewObject;

        PropertyChangeEvent evt = new PropertyChangeEvent(this, MODEL_OBJECT_PROPERTY,
            priorModel, p_model);
        vetoableChangeSupport.fireVetoableChange(evt);

        setModelInternal(p_model, p_isNew);

        // restore the saved edit history for the model
        //
        // editing new object ==== NO history
        // setting Null model ==== NO history
        // otherwise the saved history, or a new UndoManager if none

        Object currentModel = p_model == null ? null : p_model.getModelObject();
        // New objects and null models start with an empty history. An existing object resumes the
        // history saved after its last successful apply. Lookup is by the underlying model object,
        // not the adapter.
        objectEdits = (p_isNew || currentModel == null) 
            ? null : (UndoManager) savedUndoHistory.get(currentModel);

        if (objectEdits == null) {
            objectEdits = new UndoManager();
        }

        enableApplyAndReset(false);
        enableUndoAndRedo();

        // Fired last, after views, flags and history all reflect the new model.
        propertyChangeSupport.firePropertyChange(evt);
    }

    /*
     * Tell any views to initialize themselves from the current model,
     * Set the internal enable/disable state.
     */
    private synchronized void setModelInternal( ModelObjectAdapter model, boolean p_isNew )
        throws ViewValueConversionException, NoSuchAspectException {

        // The finally block always clears settingModel, even if a view fails to convert part-way.
        // Otherwise all later view changes would be ignored.
        try {
            settingModel = true;

            // Model and new flag are set before the views are written, so edit rules in
            // recomputeEditability() see the new model.
            this.modelObjectAdapter = model;
            this.editModelAsNewObject = p_isNew;

            setViewFromModel(model);

        } finally {
            discardFieldEdits();
            // This runs after editModelAsNewObject is assigned, so Apply ends up forced on when a
            // new object is loaded.
            enableApplyAndReset(false);
            settingModel = false;
        }
    }

    /**
     * Initialize the mediator's view aspects from the model object's aspects.
     */
    private synchronized void setViewFromModel( ModelObjectAdapter p_model )
        throws ViewValueConversionException, NoSuchAspectException {

        aspectChanges.clear();

        int nViewAspectAdapters = viewAspectAdapterList.size();

        for ( int i = 0; i < nViewAspectAdapters; ++i ) {

            ViewAspectAdapter viewAdpt = (ViewAspectAdapter) viewAspectAdapterList.get(i);

            ModelAspectId aspectId = viewAdpt.getModelAspectId();
            // With no model, every view is written with null.
            Object        aspectValue = (p_model == null ? null : p_model.getAspectValue(aspectId));

            // ask for view field to write itself from desired value
            viewAdpt.setModelAspectValue(aspectValue);
        }

        // once the views have all their values set, we can put them into
        // the correct editable state

        recomputeEditability();
    }

    /**
     * Iterate through the list of EditRules associated with the ViewAspectAdapters, asking whether they should 
     * be editable or not. If no model is set, all of them become non-editable.
     * 
     * @throws NoSuchAspectException 
     */
    public void recomputeEditability() throws NoSuchAspectException {
        
        ModelObjectAdapter adapter = getModel();
        
        int nViewAspectAdapters = viewAspectAdapterList.size();

        for ( int i = 0; i < nViewAspectAdapters; ++i ) {

            ViewAspectAdapter viewAdpt = (ViewAspectAdapter) viewAspectAdapterList.get(i);

            ModelAspectId aspectId = viewAdpt.getModelAspectId();
            
            EditRule editRule = viewAdpt.getEditRule();
            // Editable only with a model set, an aspect that is not read-only, and no rule or an
            // agreeing rule. Rules get this mediator, so they can read other views' values, which
            // are already set.
            boolean isEditable = adapter != null && !adapter.isReadonlyAspect(aspectId)
                && (editRule == null || editRule.isEditableInEditor(viewAdpt, this));
            viewAdpt.setEditable(isEditable);
        }
    }

    /**
     * Retrieves the model value for an aspect from the mediator state.
     *
     */
    public Object getCurrentModelAspectValue( ModelAspectId p_modelAspectId )
        throws ViewValueConversionException, NoSuchAspectException {

        // The id must belong to an added adapter; an unknown id gives a NullPointerException here.
        ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter) viewAspectAdapterMap.get(p_modelAspectId);
        return viewAspectAdapter.getModelAspectValue();
    }

    /**
     * Retrieves the view value for an aspect from the mediator state.
     *
     */
    public Object getCurrentViewAspectValue( ModelAspectId p_modelAspectId )
        throws ViewValueConversionException, NoSuchAspectException {

        ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter) viewAspectAdapterMap.get(p_modelAspectId);
        return viewAspectAdapter.getViewAspectValue();
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the action that commits data from the all the views and sets
     * model aspects
     *
     */
    public Action getApplyAction() {
        return applyAction;
    }

    /**
     * Returns the action that resets data from the all the views
     */
    public Action getResetAction() {
        return resetAction;
    }

    /**
     * Returns the action that undoes last model edit
     */
    public Action getUndoAction() {
        return undoAction;
    }

    /**
     * Returns the action that redoes last model edit
     */
    public Action getRedoAction() {
        return redoAction;
    }

    // --------------------------------------------------------------------------------

    /**
     * Transfer all the changes recorded by individual aspect views to
     * the associated model.
     * <p>
     * If an error is thrown in applying the changes recorded by 1 or more
     * aspect views, then the changes already made are undone (unless the
     * model was being edited as a new object) and the error is rethrown.
     *
     */
    public synchronized void apply() throws NoSuchAspectException,
        ViewValueConversionException, PropertyVetoException, CannotDoException, ModelValidationException {

        UndoableModelAspectEdit[] usedAspectEdits = null;

        // (1) build all the aspect requests.
        //
        // this gathers together everything that might be modified and does
        // as much of the work "ahead of time" as possible.

        boolean succeeded = false;

        try {
            // Conversion runs before any veto or change, so a bad view value aborts apply with the
            // model untouched.
            usedAspectEdits = collectAspectEdits();
        } catch (ViewValueConversionException badViewValue) {

            System.err.println("Bad view value: " + badViewValue);
            throw badViewValue;
        }

        // (2) fire vetoable change events
        //
        // note that the set of changes to a model is regulated
        // by firing vetoable events in advance of making them

        PropertyChangeEvent[] propertyChangeEvents = getPropertyChangeEvents(usedAspectEdits);

        int nEvents = propertyChangeEvents.length;

        for ( int ie = 0; ie < nEvents; ++ie ) {

            // A veto on any event stops apply before the model is touched. Events for earlier
            // aspects have already reached vetoable listeners.
            vetoableChangeSupport.fireVetoableChange(propertyChangeEvents[ie]);
        }

        // (3) commit edits
        //     * enable apply/reset buttons
        //     * undo edits on ModelObjectAdapter on failure

        UndoableModelEdit modelObjectEdit = new UndoableModelEdit(
            "modify model", modelObjectAdapter);

        // Captured because editModelAsNewObject is cleared before validation and must be restored
        // if anything later fails.
        boolean  wasNew = editModelAsNewObject;
        Object   editedModelObject = modelObjectAdapter.getModelObject();
        Exception anException = null;

        try {
            // perform increment on model
            // any veto/exception abandons the commit

            int nUsedAspectEdits = usedAspectEdits.length;
            for ( int ia = 0; ia < nUsedAspectEdits; ia++ ) {
                UndoableModelAspectEdit aspectEdit = usedAspectEdits[ia];

                try {
                    aspectEdit.doEdit();
                    // Only edits that actually ran are added, so the rollback undoes exactly
                    // those.
                    modelObjectEdit.addEdit(aspectEdit);
                } catch (Exception e) {
                    System.out.println("### failed on aspect " 
                       + aspectEdit.getModelAspectId() + " with " + aspectEdit);
                   throw e;
                }
            }

            enableApplyAndReset(false);

            // a new object signals model creation,
            // an existing object signals a model edit

            editModelAsNewObject = false;
            if (wasNew) {
                modelObjectAdapter.validateNewModel();
                modelObjectAdapter.propagateModelCreation();
                modelEditEventSupport.fireModelCreated(2, editedModelObject);
            } else {
                modelObjectAdapter.validateModel();
                modelObjectAdapter.propagateModelEdit();
                modelEditEventSupport.fireModelEdited(2, editedModelObject);
            }

            // don't change state of model edits or of the
            // model here.  That's done later, once the commit
            // has totally succeeded!!

            succeeded = true;

        } catch (Exception e) {

            anException = e;

        } finally {
            // The edit is closed in every outcome before it is undone or posted.
            modelObjectEdit.end();

            if (!succeeded) {
                editModelAsNewObject = wasNew;
                enableApplyAndReset(true);

                // A new object is not rolled back. Aspects already written stay on it; only the
                // new flag and Apply/Reset state are restored.
                if (!wasNew) {
                    try {
                        modelObjectEdit.undo();
                    } catch (Exception e) {
                        // A failed rollback is only logged; the original exception is still thrown
                        // below.
                        System.err.println("ERROR: Cannot undo failed apply: " + e);
                    }
                }
            }

            // Declared checked exceptions pass through unchanged; any other Exception is wrapped
            // in ModelValidationException. An Error is not caught here: the rollback still runs
            // and the Error propagates.
            if (anException != null) {
                if (anException instanceof NoSuchAspectException) {
                    throw (NoSuchAspectException) anException;
                } else if (anException instanceof PropertyVetoException) {
                    throw (PropertyVetoException) anException;
                } else if (anException instanceof CannotDoException) {
                    throw (CannotDoException) anException;
                } else if (anException instanceof ModelValidationException) {
                    throw (ModelValidationException) anException;
                } else {
                    throw new ModelValidationException(anException);
                }
            }
        }

        // (4) if commit succeeded, send property change events
        //      * reset the views from the changed model.
        //      * post the edit to the undoable edit listeners

        if (succeeded) {

            // Reloading the views clears aspectChanges and disables Apply/Reset. It runs before
            // the property change events, so listeners see views that match the model.
            setModelInternal(modelObjectAdapter, false);

            for ( int ie = 0; ie < nEvents; ++ie ) {
                propertyChangeSupport.firePropertyChange(propertyChangeEvents[ie]);
            }

            // Posting comes back through undoableEditHappened with this as source, which discards
            // field edits and adds the edit to objectEdits.
            if (!wasNew) {
                // the creation of a new object is not posted as an undoable edit
                undoableEditSupport.postEdit(modelObjectEdit);
            }

            // Saved after posting, so the stored history includes this edit. The key is the model
            // object captured before the commit.
            savedUndoHistory.put(editedModelObject, objectEdits);
       }
    }

    /**
     * Discard the effects of all changes recorded by individual aspect viewers,
     * restoring their state to match those starting from the current model
     */
    public synchronized void reset() throws ViewValueConversionException, NoSuchAspectException {

        // Keeps the new flag, so Apply stays forced on for a new object after a reset.
        setModelInternal(modelObjectAdapter, editModelAsNewObject);
        enableApplyAndReset(false);
    }

    /**
     * Discard the current edit. A model being edited as a new object is
     * dropped; otherwise the views are reset from the current model.
     */
    public synchronized void discardEdit() {

        try {
            if (editModelAsNewObject) {
                // A new object is dropped entirely. With no model, every view becomes
                // non-editable.
                setModelInternal(null, false);
            } else {
                setModelInternal(modelObjectAdapter, editModelAsNewObject);
            }

            enableApplyAndReset(false);

        } catch (Exception e) {
            // discardEdit declares no checked exceptions, so conversion and aspect failures are
            // wrapped.
            throw new WrapperRuntimeException(e);
        }
    }

    /*
     * Asks the ViewAspectAdapters for a set of UndoableModelAspectEdits to
     * be performed on a model at commit time.
     */
    private UndoableModelAspectEdit[] collectAspectEdits()
        throws ViewValueConversionException {

        // gather all the 'really' committable fields
        //
        // Two conditions:
        //
        // a) if creating a new object, then commit all fields.
        //
        // b) if ALREADY editing an object, then commit only
        //    the fields that HAVE CHANGED in the model view

        HashSet newAspectChanges = (editModelAsNewObject ? allAspects : aspectChanges);
        int nAspectAdaptersChanging = newAspectChanges.size();

        ArrayList collector = new ArrayList(nAspectAdaptersChanging);

        // note: these are only those fields that have been defined in this
        // mediator!
        int nViewAspectAdapters = viewAspectAdapterList.size();

        // Registration order of the adapters fixes the order of vetoable events, aspect edits and
        // property change events.
        for ( int ia = 0; ia < nViewAspectAdapters; ++ia ) {

            ViewAspectAdapter viewAspectAdapter = (ViewAspectAdapter) viewAspectAdapterList.get(ia);
            ModelAspectId modelAspectId = viewAspectAdapter.getModelAspectId();

            // New object: every aspect that is editable or changed. Existing object: only changed
            // aspects, even ones whose view is now non-editable.
            if (newAspectChanges.contains(modelAspectId) 
                    && (viewAspectAdapter.isEditable() || aspectChanges.contains(modelAspectId))) 
            {
                UndoableModelAspectEdit mae 
                    = viewAspectAdapter.makeUndoableModelAspectEdit(modelObjectAdapter);

                // An adapter may return null to contribute nothing to the commit.
                if (mae != null) {
                    collector.add(mae);
                }
            }
        }

        UndoableModelAspectEdit[] editList = new UndoableModelAspectEdit[collector.size()];
        collector.toArray(editList);

        return editList;
    }

    /*
     * Generates a list of all PropertyChange events to be processed from this array of UndoableModelAspectEdit.
     */
    private PropertyChangeEvent[] getPropertyChangeEvents( UndoableModelAspectEdit[] aspectEdits ) {

        int nEdits = aspectEdits.length;

        PropertyChangeEvent[] changeEvents = new PropertyChangeEvent[nEdits];
        for ( int ia = 0; ia < nEdits; ++ia ) {
            changeEvents[ia] = aspectEdits[ia].getPropertyChangeEvent();
        }

        return changeEvents;
    }

    // ==========================================================
    // EVENT PROCESSING METHODS
    // ==========================================================

    public void addPropertyChangeListener(
        PropertyChangeListener p_propertyChangeListener
    ) {

        propertyChangeSupport.addPropertyChangeListener(p_propertyChangeListener);
    }

    public void removePropertyChangeListener(
        PropertyChangeListener p_propertyChangeListener
    ) {

        propertyChangeSupport.removePropertyChangeListener(p_propertyChangeListener);
    }

    public void addVetoableChangeListener(
        VetoableChangeListener p_vetoableChangeListener
    ) {

        vetoableChangeSupport.addVetoableChangeListener(p_vetoableChangeListener);
    }

    public void removeVetoableChangeListener(
        VetoableChangeListener p_vetoableChangeListener
    ) {

        vetoableChangeSupport.removeVetoableChangeListener(p_vetoableChangeListener);
    }

    public void addUndoableEditListener(
        UndoableEditListener p_undoableEditListener
    ) {

        undoableEditSupport.addUndoableEditListener(p_undoableEditListener);
    }

    public void removeUndoableEditListener(
        UndoableEditListener p_undoableEditListener
    ) {

        undoableEditSupport.removeUndoableEditListener(p_undoableEditListener);
    }

    public void addModelEditListener( ModelEditListener p_modelEditListener ) {

        modelEditEventSupport.addModelEditListener(p_modelEditListener);
    }

    public void removeModelEditListener( ModelEditListener p_modelEditListener ) {

        modelEditEventSupport.removeModelEditListener(p_modelEditListener);
    }

    public void addModelEditFailureListener(
        ModelEditFailureListener p_editFailureListener ) {

        modelEditFailureSupport.addModelEditFailureListener(p_editFailureListener);
    }

    public void removeModelEditFailureListener(
        ModelEditFailureListener p_editFailureListener ) {

        modelEditFailureSupport.removeModelEditFailureListener(p_editFailureListener);
    }

    // ==========================================================
    // internal method to interface undo/redo and enable/disable of buttons
    // ==========================================================

    private void discardFieldEdits() {
        if (fieldEdits != null) {
            fieldEdits.end();
            fieldEdits = null;
        }
    }

    private void enableUndoAndRedo() {
        // Undo or redo is possible if either history allows it.
        boolean enableUndo = objectEdits.canUndo() 
            || (fieldEdits != null && fieldEdits.canUndo());
            
        boolean enableRedo = objectEdits.canRedo()
            || (fieldEdits != null && fieldEdits.canRedo());

        undoAction.setEnabled(enableUndo);
        redoAction.setEnabled(enableRedo);
    }

    private void enableApplyAndReset( boolean resetState ) {

        // HAS_UNAPPLIED_CHANGES_PROPERTY fires only when Apply's enabled state flips. The first
        // view change fires it; later ones do not.
        boolean priorActiveState = applyAction.isEnabled();

        // note: we force the apply button 'on' when editing
        // the model as a new object
        boolean applyState = resetState || editModelAsNewObject;
        applyAction.setEnabled(applyState);
        resetAction.setEnabled(resetState);

        if (priorActiveState != applyState) {
            PropertyChangeEvent evt = new PropertyChangeEvent(
                    this,
                    HAS_UNAPPLIED_CHANGES_PROPERTY,
                    new Boolean(priorActiveState),
                    new Boolean(applyState));

            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    /** 
     * Return TRUE if the reset action is active, or if the model is being
     * edited as a new object and the apply action is active.
     * 
     * @return boolean Indicating if there are unapplied changes.
     */

    public boolean hasUnappliedChanges() {
        
        boolean active = resetAction.isEnabled();
        // For a new object Apply is forced on, so this reports true even before any view has
        // changed.
        if (getEditModelAsNewObject())
            active = active || applyAction.isEnabled();
        return active;
    }
    
    // ==========================================================
    // INNER CLASSES
    // ==========================================================

    // Actions internal to the mediator.

    private class ApplyAction extends AbstractAction {

        ApplyAction() {
            super("Apply");
        }

        public void actionPerformed(
            ActionEvent e
        ) {

            // Apply failures go to failure listeners instead of propagating. Undo/redo state is
            // recomputed either way, since a successful apply posted an edit.
            try {
                apply();
            } catch (Exception ex) {
                System.err.println("Error in apply: " + ex);
                Object model = modelObjectAdapter.getModelObject();
                modelEditFailureSupport.fireModelEditFailure(model, ex);
            }

            enableUndoAndRedo();
        }
    }

    private class ResetAction extends AbstractAction {

        ResetAction() {
            super("Reset");
        }

        public void actionPerformed(
            ActionEvent e
        ) {

            try {
                reset();
            } catch (Exception ex) {
                System.err.println("Error in reset: " + ex);
                ex.printStackTrace();
            }

            enableUndoAndRedo();
        }
    }

    private class UndoAction extends AbstractAction {

        UndoAction() {
            super("Undo");
        }

        public void actionPerformed(
            ActionEvent e
        ) {

            try {
                // Set so edits fired by views during the undo are not recorded.
                inUndoOrRedo = true;

                // to undo, prefer field edits if any--
                // if no fields are changing, then try
                // for model changes.
                if (fieldEdits != null && fieldEdits.canUndo()) {
                    fieldEdits.undo();
                } else if (objectEdits.canUndo()) {
                    objectEdits.undo();
                    // reset() reloads the views from the model state restored by the undo. The
                    // model is then validated and propagated like an applied edit.
                    reset();
                    modelObjectAdapter.validateModel();
                    modelObjectAdapter.propagateModelEdit();
                    Object model = modelObjectAdapter.getModelObject();
                    modelEditEventSupport.fireModelEdited(3, model);
                } else {
                    System.out.println("ERROR: cannot really undo anything!");
                }

                enableUndoAndRedo();

            } catch (Exception ex) {
                Object model = modelObjectAdapter.getModelObject();
                modelEditFailureSupport.fireModelEditFailure(model, ex);
                System.err.println("Error in undo: " + ex);
            } finally {
                // Cleared even on failure; otherwise every later edit would be ignored.
                inUndoOrRedo = false;
            }
        }
    }

    private class RedoAction extends AbstractAction {

        RedoAction() {
            super("Redo");
        }

        public void actionPerformed(
            ActionEvent e
        ) {

            try {
                inUndoOrRedo = true;

                // prefer redo of last model edit
                // to any 'lower-level' field edits
                if (objectEdits.canRedo()) {
                    objectEdits.redo();
                    reset();
                    modelObjectAdapter.validateModel();
                    modelObjectAdapter.propagateModelEdit();
                    Object model = modelObjectAdapter.getModelObject();
                    modelEditEventSupport.fireModelEdited(4, model);
                } else if (fieldEdits != null && fieldEdits.canRedo()) {
                    fieldEdits.redo();
                } else {
                    System.out.println("ERROR: cannot really redo anything!");
                }

                enableUndoAndRedo();

            } catch (Exception ex) {
                Object model = modelObjectAdapter.getModelObject();
                modelEditFailureSupport.fireModelEditFailure(model, ex);
                System.err.println("Error in redo: " + ex);
            } finally {
                // Cleared even on failure; otherwise every later edit would be ignored.
                inUndoOrRedo = false;
            }
        }
    }
}
