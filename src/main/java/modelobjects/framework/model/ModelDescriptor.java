package modelobjects.framework.model;

import java.util.HashMap;

//___________________________________________________________________________
/**
 *	<p>A <strong>ModelDescriptor</strong> describes a model type: its class, the key
 *	under which edit forms for it are registered, and the ModelAspectAdapters that
 *	access its aspects.</p>
 *
 *	<p>The validate and propagate hooks are called by ModelObjectAdapter when a model
 *	is edited, created or deleted. They do nothing here; subclasses override them to
 *	check or pass on changes.</p>
 */
public class ModelDescriptor {

	public ModelDescriptor(Class modelType, Object editTypeKey) {
		this.modelType = modelType;
		this.editTypeKey = editTypeKey; }

	public Class getModelType() { return modelType; }

	/**
	 * The key EditFormManager registers and looks up edit forms by.
	 */
	public Object getEditTypeKey() { return editTypeKey; }

	/**
	 * Registers the adapter under its aspect id, replacing any earlier one with that id.
	 */
	public void addModelAspectAdapter(ModelAspectAdapter modelAspectAdapter) {
		aspectAdapters.put(modelAspectAdapter.getModelAspectId(), modelAspectAdapter); }

	public ModelAspectAdapter getModelAspectAdapter(ModelAspectId aspectId)
		throws NoSuchAspectException {
		ModelAspectAdapter adapter = (ModelAspectAdapter) aspectAdapters.get(aspectId);
		if (adapter == null)
			throw new NoSuchAspectException(aspectId + " in " + modelType.getName());
		return adapter; }

	public ModelObjectAdapter makeModelObjectAdapter(Object modelObject) {
		return new ModelObjectAdapter(modelObject, this); }

	// ---- model-level hooks ----

	public void validateModelEdit(ModelObjectAdapter modelObjectAdapter)
		throws ModelValidationException { }

	public void validateModelCreation(ModelObjectAdapter modelObjectAdapter)
		throws ModelValidationException { }

	public void validateModelDeletion(ModelObjectAdapter modelObjectAdapter)
		throws ModelValidationException { }

	public void propagateModelEdit(ModelObjectAdapter modelObjectAdapter)
		throws ModelPropagationException { }

	public void propagateModelCreation(ModelObjectAdapter modelObjectAdapter)
		throws ModelPropagationException { }

	public void propagateModelDeletion(ModelObjectAdapter modelObjectAdapter)
		throws ModelPropagationException { }

	// fields

	private final Class modelType;
	private final Object editTypeKey;
	private HashMap aspectAdapters = new HashMap();
	}
