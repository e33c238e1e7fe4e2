package modelobjects.framework.model;

import java.beans.PropertyVetoException;
import java.util.Hashtable;

//___________________________________________________________________________
/**
 *	<p>The <strong>ModelObjectAdapter</strong> class is the public base
 *	class of model object wrappers. It wraps a model object together with the
 *	ModelDescriptor that describes it, and accesses the object's aspects through
 *	the descriptor's ModelAspectAdapters.</p>
 *
 *	<p>Validation and propagation of model edits, creation and deletion are
 *	delegated to the ModelDescriptor.</p>
 *
 *  <p>Models may optionally also be associated with arbitrary <em>annotation values</em>
 *		keyed by ModelAspectId "names". "Retrieving" an unspecified annotation aspect
 *		returns null.<p>
 */

public class ModelObjectAdapter {

    /**
     * Constructs a model adapter referring to the given model object,
	 * which must be an instance of the class the descriptor describes.
     *
	 * @param modelObject the model object
	 * @param modelDescriptor the descriptor of the model object
	 * @exception IllegalArgumentException if modelObject is null or not an instance
	 *    of the descriptor class
     */
    public ModelObjectAdapter(Object modelObject, ModelDescriptor modelDescriptor) {
		// A null model is rejected as well, since isInstance(null) is false.
		if (!modelDescriptor.getModelType().isInstance(modelObject))
			throw new IllegalArgumentException("model is not an instance of " + modelDescriptor.getModelType());
    	this.modelObject = modelObject;
		this.modelDescriptor = modelDescriptor; }


	/**
	 * Used only by ImmutableModelObjectAdapter: references the given model description
	 * with a null model object.
	 */
	ModelObjectAdapter(ModelDescriptor modelDescriptor) {
		// Only the immutable subclass may start with a null model object. It supplies the model
		// later through setModel.
		if (this instanceof ImmutableModelObjectAdapter) {
			this.modelObject = null;
			this.modelDescriptor = modelDescriptor; }
		else
			throw new UnsupportedOperationException("allowed only for ImmutableModelObjectAdapters");
		}

    /**
     * Returns the model object for which this ModelObjectAdapter was instantiated (null
	 * for an ImmutableModelObjectAdapter whose model has not been set).
     */
    public Object getModelObject() { return modelObject; }

    /**
     * Returns the ModelDescriptor which describes the model object described by
     * this ModelObjectAdapter
     */
	public ModelDescriptor getModelDescriptor() { return modelDescriptor; }

	public boolean isReadonlyAspect(ModelAspectId aspectId)
		throws NoSuchAspectException {
		// The descriptor resolves the id. This method declares NoSuchAspectException for ids it
		// does not know.
		ModelAspectAdapter modelAspectAdapter = modelDescriptor.getModelAspectAdapter(aspectId);
		return modelAspectAdapter.isReadonlyAspect();
		}

    /**
     * Returns the value of a specified aspect of this model.
     */
    public synchronized Object getAspectValue(ModelAspectId aspectId)
        throws NoSuchAspectException
		{
		ModelAspectAdapter modelAspectAdapter = modelDescriptor.getModelAspectAdapter(aspectId);
		// Passes this adapter so the aspect adapter can reach the wrapper. For an immutable
		// adapter before setModel, modelObject is null.
		return modelAspectAdapter.getAspectValue(modelObject, this);
		}

    /**
     * Sets the value of a specified aspect of this model.
     */
    public synchronized void setAspectValue(ModelAspectId aspectId, Object newAspectValue)
        throws PropertyVetoException, NoSuchAspectException
		{
		ModelAspectAdapter modelAspectAdapter = modelDescriptor.getModelAspectAdapter(aspectId);
		// ImmutableModelObjectAdapter overrides this method to throw instead.
		modelAspectAdapter.setAspectValue(modelObject, newAspectValue, this);
		}

	public void validateModel()
		throws ModelValidationException {
		// Validation and propagation are decided entirely by the descriptor, which receives this
		// adapter.
		modelDescriptor.validateModelEdit(this); }

	public void validateNewModel()
		throws ModelValidationException {
		modelDescriptor.validateModelCreation(this); }

	public void validateModelDeletion()
		throws ModelValidationException {
		modelDescriptor.validateModelDeletion(this); }

	public void propagateModelEdit()
		throws ModelPropagationException {
		modelDescriptor.propagateModelEdit(this); }

	public void propagateModelCreation()
		throws ModelPropagationException {
		modelDescriptor.propagateModelCreation(this); }

	public void propagateModelDeletion()
		throws ModelPropagationException {
		modelDescriptor.propagateModelDeletion(this); }

    /**
     * Returns the value of a specified annotation aspect of this model.
		Return null if not found.
     */
    public Object getAnnotationAspectValue(ModelAspectId aspectId) {
		// If no annotation was ever set, the table does not exist yet.
		if (annotationValues == null) return null;
		return annotationValues.get(aspectId); }

	public boolean hasAnnotationAspectValue(ModelAspectId aspectId) {
		if (annotationValues == null) return false;
		// Unlike getAnnotationAspectValue, this separates an absent key from a null result.
		return annotationValues.containsKey(aspectId); }
	// indicates whether a value is explicitly associated with the aspectId

    /**
     * Sets the value of a specified annotation aspect of this model.
	 * A null value removes the annotation. Returns the old mapping (possibly null).
     */
    public Object setAnnotationAspectValue(ModelAspectId aspectId, Object value) {
		// Removing from a table that does not exist returns null without allocating one.
		if (annotationValues == null) {
			if (value == null) return null;
	    	synchronized (this) {
	    		if (annotationValues == null)
        		annotationValues = new Hashtable(); } }
		// A Hashtable cannot hold null values, so a null value is stored as a removal. The
		// previous value is returned either way.
		if (value == null) return annotationValues.remove(aspectId);
		else return annotationValues.put(aspectId, value); }

	// fields:

	protected Object modelObject;
	protected ModelDescriptor modelDescriptor;
	protected Hashtable annotationValues;
}
