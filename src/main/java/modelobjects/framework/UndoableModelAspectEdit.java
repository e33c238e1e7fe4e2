package modelobjects.framework;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.swing.undo.AbstractUndoableEdit;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.NoSuchAspectException;
import modelobjects.util.undo.CannotDoException;
import modelobjects.util.undo.CannotRedoException;
import modelobjects.util.undo.CannotUndoException;

/**
 * Change of one aspect of a model object from an old to a new value. doEdit sets the new value
 * the first time, undo sets the old value back and redo the new one again.
 */
public class UndoableModelAspectEdit extends AbstractUndoableEdit
{
  public UndoableModelAspectEdit(
    String presentationName,
    ModelObjectAdapter modelObjectAdapter,
    ModelAspectId modelAspectId,
    Object oldValue,
    Object newValue)
  {
    this.presentationName = presentationName;
    this.modelObjectAdapter = modelObjectAdapter;
    this.modelAspectId = modelAspectId;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  /**
   * Sets the new value. A veto from the setter is passed on as it is; any other failure of the
   * setter becomes a CannotDoException.
   */
  public void doEdit() throws PropertyVetoException, NoSuchAspectException, CannotDoException
  {
    try {
      modelObjectAdapter.setAspectValue( modelAspectId, newValue);
    } catch ( NoSuchAspectException noAspect) {
      throw noAspect;
    } catch ( RuntimeException failure) {
      throw new CannotDoException( getPresentationName(), failure);
    }
  }

  public void undo() throws CannotUndoException
  {
    if ( !canUndo())
      throw new CannotUndoException( getUndoPresentationName(), new IllegalStateException( "canUndo == false"));
    try {
      modelObjectAdapter.setAspectValue( modelAspectId, oldValue);
    } catch ( Exception failure) {
      throw new CannotUndoException( getUndoPresentationName(), failure);
    }
    super.undo();
  }

  public void redo() throws CannotRedoException
  {
    if ( !canRedo())
      throw new CannotRedoException( getRedoPresentationName(), new IllegalStateException( "canRedo == false"));
    try {
      modelObjectAdapter.setAspectValue( modelAspectId, newValue);
    } catch ( Exception failure) {
      throw new CannotRedoException( getRedoPresentationName(), failure);
    }
    super.redo();
  }

  public ModelAspectId getModelAspectId() { return modelAspectId; }

  /**
   * The change as a property change event of the model object, named by the aspect. The mediator
   * fires it as a vetoable change before the edit and as a property change after it.
   */
  public PropertyChangeEvent getPropertyChangeEvent()
  {
    return new PropertyChangeEvent( modelObjectAdapter.getModelObject(), modelAspectId.getName(),
      oldValue, newValue);
  }

  public String getPresentationName() { return presentationName; }

  public String getUndoPresentationName() { return "undo " + presentationName; }

  public String getRedoPresentationName() { return "redo " + presentationName; }

  public String toString() { return presentationName + ": " + oldValue + " -> " + newValue; }

  private String presentationName;
  private ModelObjectAdapter modelObjectAdapter;
  private ModelAspectId modelAspectId;
  private Object oldValue;
  private Object newValue;
}
