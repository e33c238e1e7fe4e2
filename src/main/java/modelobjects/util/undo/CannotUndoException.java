package modelobjects.util.undo;

/**
 * A javax.swing.undo.CannotUndoException that names the edit and carries the reason as cause,
 * so UndoManager callers catch it as usual.
 */
public class CannotUndoException extends javax.swing.undo.CannotUndoException
{
    private String message;

    public CannotUndoException(String presentationName, Throwable reason)
    {
        message = presentationName + ": " + reason;
        initCause(reason);
    }

    public String getMessage()
    {
        return message;
    }
}
