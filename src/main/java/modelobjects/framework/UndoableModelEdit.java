package modelobjects.framework;

import javax.swing.undo.CompoundEdit;

import modelobjects.framework.model.ModelObjectAdapter;

/**
 * The UndoableModelAspectEdits of one apply on a model object. They are undone (in reverse order)
 * and redone together; ModelEditMediator also undoes them to roll back a failed apply.
 */
public class UndoableModelEdit extends CompoundEdit
{
  public UndoableModelEdit( String presentationName, ModelObjectAdapter modelObjectAdapter)
  {
    this.presentationName = presentationName;
    this.modelObjectAdapter = modelObjectAdapter;
  }

  public ModelObjectAdapter getModelObjectAdapter() { return modelObjectAdapter; }

  public String getPresentationName() { return presentationName; }

  public String getUndoPresentationName() { return "undo " + presentationName; }

  public String getRedoPresentationName() { return "redo " + presentationName; }

	/** Name of the action for which this object is used. */
  private String presentationName;

	/** The model object whose aspects the contained edits change. */
  private ModelObjectAdapter modelObjectAdapter;
}
