package modelobjects.framework;

import java.beans.PropertyVetoException;

import javax.swing.undo.AbstractUndoableEdit;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.undo.CannotRedoException;
import modelobjects.util.undo.CannotUndoException;

/**
 * Undoable edit that switches the model object edited by a {@link ModelEditMediator}
 * between an old and a new model, each of which may be edited as a new object.
 */
public class UndoableSetModelEdit extends AbstractUndoableEdit
{
  /**
   * Each boolean chooses editModelAsNewObject rather than editModelObject when that side is
   * loaded.
   */
  public UndoableSetModelEdit(
    String presentationName,
    ModelEditMediator modelEditMediator,
    ModelObjectAdapter oldModel,
    boolean oldIsNew,
    ModelObjectAdapter newModel,
    boolean newIsNew)
  {
    this.presentationName = presentationName;
    this.modelEditMediator = modelEditMediator;
    this.oldModel = oldModel;
    this.oldIsNew = oldIsNew;
    this.newModel = newModel;
    this.newIsNew = newIsNew;
  }

  // UndoableEdit interface - AbstractUndoableEdit method overrides
  
  public void undo() throws CannotUndoException
  {
    // Checked first so flipState is never tried when the base class state forbids undo.
    if ( !canUndo())
    {
      Exception reason = new IllegalStateException( "canUndo == false");
      throw new CannotUndoException( getUndoPresentationName(), reason);
    }
    
    // Undo goes from the new model back to the old one. super.undo runs only on success, so a
    // failed undo leaves the edit undoable for a retry.
    Exception undoFailure = flipState( newModel, newIsNew, oldModel, oldIsNew, true);
    if ( undoFailure != null)
    {
      undoFailure.printStackTrace(); 
      throw new CannotUndoException( getUndoPresentationName(), undoFailure);
    }
    
    super.undo();
  }

  public void redo() throws CannotRedoException
  {
    if ( !canRedo())
    {
      Exception reason = new IllegalStateException( "canRedo == false");
      throw new CannotRedoException( getRedoPresentationName(), reason);
    }

    // Mirror of undo: from the old model forward to the new one.
    Exception redoFailure = flipState( oldModel, oldIsNew, newModel, newIsNew, true);
    if ( redoFailure != null)
    {
      throw new CannotRedoException( getRedoPresentationName(), redoFailure);
    }
    
    super.redo();
  }

  public String getPresentationName() { return presentationName; }

  public String getUndoPresentationName() { return "undo " + presentationName; }

  public String getRedoPresentationName() { return "redo " + presentationName; }
  
  // Implementation
  // --------------
  
  /** 
   * Set from old to new or vice versa depending on {@link #undo()} or {@link #redo()}.
   * Return non-null if such fails in any manner, null if fully succeeded.  Possible failure
   * modes include rejection due to veto exception (e.g. abort pending edits) and invalid
   * edits while in the form, which might be resolvable by the user.  On failure the
   * previous model is restored.
   */
  Exception flipState( 
    ModelObjectAdapter fromModel, 
    boolean fromIsNew, 
    ModelObjectAdapter toModel, 
    boolean toIsNew,
    boolean isUndo)
  {
    // Set only after the load returns, so any exception, including unchecked ones not caught here,
    // makes the finally block restore fromModel.
    boolean succeeded = false;
    Exception failure = null;
    try {
      if ( toIsNew)
        modelEditMediator.editModelAsNewObject( toModel);
      else
        modelEditMediator.editModelObject( toModel);
      succeeded = true;
    } catch ( PropertyVetoException veto) { 
      failure = veto;
    } catch ( ViewValueConversionException badVal) {
      failure = badVal;
    } finally {
      if ( !succeeded) {
        // Errors while restoring are dropped so that the original failure is the one reported.
        try {
          if ( fromIsNew)
            modelEditMediator.editModelAsNewObject( fromModel);
          else
            modelEditMediator.editModelObject( fromModel);
        } catch ( PropertyVetoException veto) {
          // ignore
        } catch ( ViewValueConversionException badVal) {
          // ignore
        }
      }
    }
    // Null only on success. Unchecked exceptions propagate after the restore instead of being
    // returned.
    return failure;
  }

  /** Release the references held by this edit. */
  public void die()
  {
    // After die the base class reports canUndo and canRedo as false, so undo and redo throw before
    // reaching the cleared references.
    super.die();
    modelEditMediator = null;
    oldModel = null;
    newModel = null;
  }
  
	/** Name of the action for which this object is used. */
  private String presentationName;
  
	/** The model edit mediator whose edited object is switched by this edit. */
  private ModelEditMediator modelEditMediator;

	/** The object that the edit mediator was working on before this edit. */
  private ModelObjectAdapter oldModel;
  
	/** The object that the edit mediator is working on after this edit. */
  private ModelObjectAdapter newModel;
  
	/** If {@link #oldModel} was "new", this attribute is true and {@link #modelEditMediator} 
	 * is told to use {@link ModelEditMediator#editModelAsNewObject(ModelObjectAdapter)} rather 
	 * than {@link ModelEditMediator#editModelObject(ModelObjectAdapter)} for transitions
	 * between this state and the next. */
  private boolean oldIsNew;

  /** If {@link #newModel} was "new", this attribute is true and {@link #modelEditMediator} 
	 * is told to use {@link ModelEditMediator#editModelAsNewObject(ModelObjectAdapter)} rather 
	 * than {@link ModelEditMediator#editModelObject(ModelObjectAdapter)} for transitions
	 * between this state and the last. */
  private boolean newIsNew;
}
