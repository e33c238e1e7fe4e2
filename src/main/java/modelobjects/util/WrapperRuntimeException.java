package modelobjects.util;

/**
 * Unchecked exception that wraps another exception as its cause.
 */
public class WrapperRuntimeException extends RuntimeException
{
    public WrapperRuntimeException(String message)
    {
        super(message);
    }

    public WrapperRuntimeException(Throwable nestedException)
    {
        super(nestedException);
    }

    public WrapperRuntimeException(String message, Throwable nestedException)
    {
        super(message, nestedException);
    }
}
