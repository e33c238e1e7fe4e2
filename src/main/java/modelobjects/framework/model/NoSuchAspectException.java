package modelobjects.framework.model;

//___________________________________________________________________________
/**
 * A NoSuchAspectException is an exception applied to a model object when an aspect is applied that is
 * not defined in the model.
 */
public class NoSuchAspectException extends RuntimeException {

	/**
	 * Creates a new NoSuchAspectException.
	 */
	public NoSuchAspectException() {
		// This is unchecked, so callers need not catch it even where a method declares it.
		super(); }

	/**
	 * Creates a new model aspect exception containing the
	 * specified detail message.
	 *
	 * @param message   the detail message
	 * @see             #getMessage
	 */
	public NoSuchAspectException(String message) {
		super(message); }

    }
