/*
 * Wraps a model object that can be read through the descriptor's aspect adapters but not written;
 * the model is supplied after construction and can be replaced.
 */
package modelobjects.framework.model;

public class ImmutableModelObjectAdapter extends ModelObjectAdapter {

	public ImmutableModelObjectAdapter(ModelDescriptor modelDescriptor) {
		super(modelDescriptor); }

	public void setModel(Object modelObject) {
		// isInstance is false for null, so a null model is rejected too.
		if (!modelDescriptor.getModelType().isInstance(modelObject))
			throw new IllegalArgumentException("model is not an instance of " + modelDescriptor.getModelType());
		this.modelObject = modelObject;
		// Annotations set for the previous model are discarded.
		this.annotationValues = null;
		}

	public synchronized void setAspectValue(ModelAspectId aspectId, Object newAspectValue) {
		throw new UnsupportedOperationException("setAspectValue on ImmutableModelObjectAdapter");
		}
	}
