package modelobjects.util;

/**
 * Checked exception that wraps another exception as its cause.
 */
public class WrapperException extends Exception
{
    public WrapperException(String message)
    {
        super(message);
    }

    public WrapperException(Throwable nestedException)
    {
        super(nestedException);
    }

    public WrapperException(String message, Throwable nestedException)
    {
        super(message, nestedException);
    }
}
