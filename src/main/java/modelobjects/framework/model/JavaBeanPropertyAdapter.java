package modelobjects.framework.model;

import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import modelobjects.util.WrapperRuntimeException;

//___________________________________________________________________________
/**
 * This class implements getting and setting of a Java Bean property value using
 * a {@link java.beans.PropertyDescriptor}.
 */
public class JavaBeanPropertyAdapter extends ModelAspectAdapter {

    /**
     * Constructs a ModelAspectAdapter for a Java Bean property using
     * reflection.
     */
    public JavaBeanPropertyAdapter(PropertyDescriptor propDesc) {
        super(ModelAspectId.forName(propDesc.getName()), propDesc.getPropertyType());
		// Either method may be null: a write-only property has no read method, and a read-only one
		// has no write method.
		getterMethod = propDesc.getReadMethod();
		setterMethod = propDesc.getWriteMethod();
        }

	public boolean isReadonlyAspect() {
		// Any property without a write method is read-only here.
		if (setterMethod == null) return true;
		return false;
		}

    /**
     * Retrieves the model aspect value from the Java Bean property
     * corresponding to this ModelAspectAdapter.
     *
     * @param modelObject the (JavaBean) Model object from which to get the aspect value
     * @return an Object representing the value
     */
    protected Object getAspectValue(Object modelObject, ModelObjectAdapter modelObjectAdapter) {
		if (getterMethod == null)
			throw new UnsupportedOperationException("getAspectValue: " + getModelAspectId());

		try {
			return getterMethod.invoke(modelObject);
			}
		catch (IllegalAccessException illegalX) {
			throw new WrapperRuntimeException(illegalX); }
		catch (InvocationTargetException callX) {
			// Unwrapped so the getter's own exception is the cause, not the reflection wrapper.
			throw new WrapperRuntimeException(callX.getTargetException()); }
		}

    /**
     * Sets the model aspect value for the Java Bean property corresponding
	 * to this ModelAspectAdapter.
     *
     * @param modelObject the model object
     * @param newAspectValue new value of the aspect
     * @exception java.beans.PropertyVetoException if the setter vetoes the change
     * @exception IllegalArgumentException if the setter does not
	 *		accept the argument type
     * @exception UnsupportedOperationException if the property has no setter method
     * @exception WrapperRuntimeException if an exception occurs with a nested
     *		exception as root cause.
     */
    protected void setAspectValue(Object modelObject, Object newAspectValue, ModelObjectAdapter modelObjectAdapter)
        throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
	{
		if (setterMethod == null)
			throw new UnsupportedOperationException("setAspectValue: " + getModelAspectId());

		try {
			setterMethod.invoke(modelObject, newAspectValue);
			}
		catch (IllegalAccessException illegalX) {
			throw new WrapperRuntimeException(illegalX); }
		catch (InvocationTargetException callX) {
			Throwable targetException = callX.getTargetException();
			System.out.println("Error in setAspectValue: aspectId = " + getModelAspectId() +
				", value = " + newAspectValue + ", exception = " + targetException);
			// A veto from the setter is rethrown unchanged so callers can handle it as a checked
			// exception. Any other failure is wrapped.
			if (targetException instanceof PropertyVetoException)
				throw (PropertyVetoException) targetException;
			else
				throw new WrapperRuntimeException(targetException);
			}
		catch (RuntimeException rte) {
			System.out.println("Error in setAspectValue: aspectId = " + getModelAspectId() +
				", value = " + newAspectValue + ", exception = " + rte);
			throw rte;
			}
	}

	// fields

	private Method getterMethod;
	private Method setterMethod;
    }
