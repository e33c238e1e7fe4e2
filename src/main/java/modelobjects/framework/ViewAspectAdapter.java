package modelobjects.framework;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.ChangeEventSupport;

/**
 *	The <strong>ViewAspectAdapter</strong> abstract class is the public base class for
 *	view-side accessors of aspects of a view component. This class is intended to be
 *	subclassed in order to provide an object which encapsulates getting and setting of
 *	view component properties with support for publishing changes and performing
 *	conversions and edits. We describe ViewAspectAdapter subclasses as <i>view adapters</i>.
 *
 *  <p>A view adapter does the following:</p>
 *
 *	<ul>
 *		<li>set/get its associated aspect value from the view component</li>
 *
 *		<li>support updating the view component from data read from the corresponding model </li>
 *
 *		<li>support creating undoable model edits from new aspect data obtained from the
 *			view component </li>
 *
 *		<li>publish change and undoable edit events to registered listeners</li>
 *
 * 	</ul>
 *
 *	In addition, a view adapter may use a ViewValueConverter to convert between view
 *	values and model values.
 *
 *	<p>For example, a Date property could be displayed by either a text field, using View
 *	String values, or by a date picker component, using Date View values. </p>
 *
 *	<p>When the converter's view class is String, a null model value is displayed as
 *	the empty String.</p>
 */

public abstract class ViewAspectAdapter {

	/**
	 * The property/aspect id for the model (argument type)
	 *
	 * @param 	modelAspectId
	 */
	protected ViewAspectAdapter(ModelAspectId modelAspectId) {
		// Leaves the edit rule, converter and mediator null, so values pass between view and model
		// unconverted and no mediator is registered.
		this(modelAspectId, null, null, null); }

	protected ViewAspectAdapter(ModelAspectId modelAspectId,
		EditRule editRule,
		ViewValueConverter viewValueConverter,
		ModelEditMediator modelEditMediator)
	{
		this.modelAspectId = modelAspectId;
		// The change support is created before the setters run, because setModelEditMediator
		// already registers this adapter with the mediator.
		this.changeEventSupport = new ChangeEventSupport(this);
		setEditRule(editRule);
		setViewValueConverter(viewValueConverter);
		setModelEditMediator(modelEditMediator);
	}


	public abstract boolean isEditable();
	public abstract void setEditable(boolean editable);

	// ---- abstract methods for accessing view component data ----

	public abstract Component getViewComponent();
	public abstract Object getViewAspectValue();
	public abstract String getViewAspectStringValue();
	protected abstract void setViewAspectValue(Object viewAspectValue)
		throws IllegalArgumentException;
	protected abstract void setViewAspectStringValue(String viewAspectStringValue)
		throws IllegalArgumentException;

	// ---- methods for setting/getting view adapter model data ----

	public Object getModelAspectValue()
		throws ViewValueConversionException
	{
		// Only the failure to read the view is wrapped here. The converter call below runs outside
		// the try.
		Object viewAspectValue = null;
		try {
			viewAspectValue = getViewAspectValue();
			}
		catch (Exception e) {
			throw new ViewValueConversionException(e); }

		ViewValueConverter converter = getViewValueConverter();
		// With no converter, the raw view value is taken as the model value.
		if (converter == null)
			return viewAspectValue;
		else if (converter.isViewValueToModelSupported())
			return converter.viewValueToModel(viewAspectValue);
		else
			throw new ViewValueConversionException("View value to Model value conversion not supported for " +
				getModelAspectId());
	}

	public void setModelAspectValue(Object modelAspectValue)
		throws ViewValueConversionException
	{
		// Recorded before conversion, so makeUndoableModelAspectEdit compares against it even if
		// the conversion below throws.
		oldModelAspectValue = modelAspectValue;
		ViewValueConverter converter = getViewValueConverter();
		if (converter == null)
			setViewAspectValue(modelAspectValue);
		else if (converter.getViewClass() == String.class) {
			String viewAspectValue =
				modelAspectValue == null ? "" :
				(String) converter.modelValueToView(modelAspectValue);
			setViewAspectStringValue(viewAspectValue);
			}
		else {
			Object viewAspectValue =
				converter.modelValueToView(modelAspectValue);
			setViewAspectValue(viewAspectValue);
			}
	}

	// ---- getters and setters ----

	public ModelAspectId getModelAspectId() { return modelAspectId; }

	public EditRule getEditRule() { return editRule; }
	public void setEditRule(EditRule editRule) { this.editRule = editRule; }

	public ViewValueConverter getViewValueConverter() { return viewValueConverter; }
	public void setViewValueConverter(ViewValueConverter viewValueConverter) {
		this.viewValueConverter = viewValueConverter; }

	public ModelEditMediator getModelEditMediator() { return modelEditMediator; }
	public void setModelEditMediator(ModelEditMediator modelEditMediator) {
		// Unregisters from the previous mediator first, so an adapter is never registered with two
		// mediators. Setting the same mediator removes it and adds it back.
		if (this.modelEditMediator != null) this.modelEditMediator.removeViewAspectAdapter(this);
		this.modelEditMediator = modelEditMediator;
		if (this.modelEditMediator != null) this.modelEditMediator.addViewAspectAdapter(this);
		}


	// ---- edit support ----

	public UndoableModelAspectEdit makeUndoableModelAspectEdit(ModelObjectAdapter modelObjectAdapter)
		throws ViewValueConversionException
	{
		Object newModelAspectValue = getModelAspectValue();
		// This is an identity comparison: an equal but distinct value still produces an edit. A
		// null result means nothing changed.
		if (newModelAspectValue == oldModelAspectValue)
			return null;
		else
			return
				new UndoableModelAspectEdit("changed " + modelAspectId,
					modelObjectAdapter,
					modelAspectId,
					oldModelAspectValue,
					newModelAspectValue);
	}

	protected Object getOldModelAspectValue() { return oldModelAspectValue; }

	// ---- change support ----

	public void addChangeListener(ChangeListener listener) {
		changeEventSupport.addChangeListener(listener); }

	public void removeChangeListener(ChangeListener listener) {
		changeEventSupport.removeChangeListener(listener); }

	protected void fireChangeEvent() {
		// The same ChangeEvent instance is reused for every notification.
		changeEventSupport.fireChangeEvent(changeEvent); }

	// ---- undo support ----

	public void addUndoableEditListener(UndoableEditListener l) {
		// Created lazily on the first listener. Until then, posting edits does nothing.
		if (undoableEditSupport == null) undoableEditSupport = new UndoableEditSupport(this);
		undoableEditSupport.addUndoableEditListener(l);
		}

	public void removeUndoableEditListener(UndoableEditListener l) {
		if (undoableEditSupport != null) undoableEditSupport.removeUndoableEditListener(l);
		}

	protected void fireUndoableEditEvent(UndoableEdit anEdit) {
		// If no listener was ever added, the edit is dropped silently.
		if (undoableEditSupport != null) undoableEditSupport.postEdit(anEdit);
		}

	// ---- fields ----

	private ChangeEvent changeEvent = new ChangeEvent(this);
	private final ModelAspectId modelAspectId;
	private Object oldModelAspectValue;
	private EditRule editRule;
	private ViewValueConverter viewValueConverter;
	private ModelEditMediator modelEditMediator;
	private ChangeEventSupport changeEventSupport;
	private UndoableEditSupport undoableEditSupport;
}
