package modelobjects.framework.model;

import modelobjects.util.WrapperException;

//___________________________________________________________________________
/**
 * A model validation exception is thrown when an exception occurs validating the
 *	value of a model object.
 */
public class ModelValidationException extends WrapperException {

	/**
	 * Creates a new model validation exception containing the
	 * specified detail message.
	 *
	 * @param message   the detail message
	 */
	public ModelValidationException(String message) {
		// Carries a message only, with no nested exception.
		super(message); }

	/**
	 * Creates a new model validation exception thrown as the result of wrapping
	 * the <CODE>nestedException</CODE> as the object cause.
	 */
	public ModelValidationException(Throwable nestedException) {
		// Wraps a failure raised while validating an edit, creation or deletion through the
		// ModelDescriptor.
		super(nestedException); }

	/**
	 * Creates a new model validation exception containing the
	 * specified detail message and nested exception.
	 *
	 * @param message   the detail message
	 * @param nestedException the nestedException exception
	 */
    public ModelValidationException(String message, Throwable nestedException) {
		// Keeps both an explanatory message and the failure that caused it.
		super(message, nestedException); }

	}
