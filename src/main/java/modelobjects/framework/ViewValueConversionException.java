package modelobjects.framework;

import modelobjects.util.WrapperException;

//___________________________________________________________________________
/**
 * A model value conversion exception is thrown when an exception occurs in
 * conversion between view values and model values.
 */
public class ViewValueConversionException extends WrapperException {

	/**
	 * Creates a new model value conversion exception thrown as the result of wrapping
	 * the <CODE>nestedException</CODE> as the object cause.
	 */
	public ViewValueConversionException(Throwable nestedException) {
		// Used when reading the view component throws. The original failure is the nested
		// exception.
		super(nestedException); }

	/**
	 * Creates a new model value conversion exception containing the
	 * specified detail message.
	 *
	 * @param message   the detail message
	 */
	public ViewValueConversionException(String message) {
		// Used when a converter exists but does not support converting view values to model
		// values.
		super(message); }

	/**
	 * Creates a new model value conversion exception containing the
	 * specified detail message and nested exception.
	 *
	 * @param message   the detail message
	 * @param nestedException the nestedException exception
	 */
    public ViewValueConversionException(String message, Throwable nestedException) {
		super(message, nestedException); }

    }
