package modelobjects.framework;

import modelobjects.util.WrapperRuntimeException;

/**
 * Runtime exception for failed model edits, optionally wrapping a nested
 * exception. See WrapperRuntimeException.
 */
public class ModelEditException extends WrapperRuntimeException
{
    /**
     * Constructs an instance that wraps the given exception.
     */
    public ModelEditException(Throwable nestedException)
    {
        // Unchecked, as a WrapperRuntimeException, so it can pass through methods that declare no
        // exceptions.
        super(nestedException);
    }//end constructor

    /**
     * Constructs an instance that has a detail message string.
     */
    public ModelEditException(String message)
    {
        super(message);
    }//end constructor

    /**
     * Constructs an instance that wraps the given exception and
     * also has a detail message string.
     */
    public ModelEditException(String message, Throwable nestedException)
    {
        // Carries both a detail message and the wrapped cause.
        super(message, nestedException);
    }//end constructor

}//end class
