package modelobjects.framework.model;

import java.beans.PropertyVetoException;

//___________________________________________________________________________
/**
 *	<p>A <em>ModelAspectAdapter</em> gets and sets the value of an individual model
 *	property (aspect) in instances of a single model type. Subclasses implement the
 *	access to the particular aspect.</p>
 *
 * <p>Note that methods in this class adopt the JavaBeans
 * convention of <i>getting</i> and <i>setting
 * aspect values</i> of <i>instances</i>.</p>
 */

public abstract class ModelAspectAdapter {

    /**
     * Constructs a ModelAspect for a particular property (aspect id)
     */
    protected ModelAspectAdapter(ModelAspectId modelAspectId, Class modelAspectType) {
        // Both values are final, so an adapter stays bound to one aspect id and type.
        this.modelAspectId = modelAspectId;
		this.modelAspectType = modelAspectType;
        }

    /**
     * Return the id of this model aspect.
     *
     * @return a ModelAspectId
     */
    public ModelAspectId getModelAspectId() { return modelAspectId; }

    /**
     * Return the class type of this model aspect.
     *
     * @return the aspect's Class
     */
    public Class getModelAspectType() { return modelAspectType; }

	/**
	 * Writable by default. Subclasses without a setter override this.
	 */
	public boolean isReadonlyAspect() { return false; }

	/**
	 * By default no value counts as a default value.
	 */
	public boolean isDefaultValue(Object value) { return false; }

    /**
     * Retrieves the value for the aspect slot in the specified model object.
     *
     * @param modelObject the object owning the aspect
     * @param modelObjectAdapter the adapter sending the message. Might be null!
     * @return an Object representing the value of the aspect
     */
    protected abstract Object getAspectValue(Object modelObject, ModelObjectAdapter modelObjectAdapter);

    /**
     * <p>Sets the value for the aspect slot in the specified model object.</p>
     *
	 * <p>Note that this method is protected---<em>not</em> public.
	 * Clients should use the ModelObjectAdapter.setAspectValue
	 * method instead.</p>
	 *
     * @param modelObject the object owning the aspect
     * @param newAspectValue an Object representing the new aspect value
     * @param modelObjectAdapter the adapter sending the message. Might be null.
     */
    protected abstract void setAspectValue(Object modelObject, Object newAspectValue,
			ModelObjectAdapter modelObjectAdapter)
        throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException;

    // fields

    private final ModelAspectId modelAspectId;
	private final Class modelAspectType;
	}
