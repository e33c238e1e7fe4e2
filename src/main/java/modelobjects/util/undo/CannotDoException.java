package modelobjects.util.undo;

/**
 * Thrown when an undoable edit cannot be performed the first time. The reason is the cause.
 */
public class CannotDoException extends RuntimeException
{
    public CannotDoException(String presentationName, Throwable reason)
    {
        super(presentationName + ": " + reason, reason);
    }
}
