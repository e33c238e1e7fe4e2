package modelobjects.framework.model;

import java.beans.PropertyVetoException;

//___________________________________________________________________________
/**
 *	The <strong>ReadonlyModelAspectAdapter</strong> class provides a base class
 * for readonly (calculated) fields. Setting values using this class raises an
 * UnsupportedOperationException.
 */
public abstract class ReadonlyModelAspectAdapter extends ModelAspectAdapter {

    /**
     *	Constructs a readonly model aspect adapter.
     */
    protected ReadonlyModelAspectAdapter(ModelAspectId modelAspectId, Class aspectType) {
		super(modelAspectId, aspectType); }

	/**
	 * Lets callers check before setting, instead of relying on the exception below.
	 */
	public boolean isReadonlyAspect() { return true; }

    /**
     *	The setter method is not supported in ReadonlyModelAspectAdapters
     */
    protected void setAspectValue(Object modelObject, Object newAspectValue, ModelObjectAdapter modelObjectAdapter)
        throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
	{
		// Every set fails, whatever the value, including null. The model object is never touched.
		throw new UnsupportedOperationException("ReadonlyModelAspectAdapter " + getModelAspectId()); }

    }
