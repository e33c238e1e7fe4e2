package modelobjects.util.undo;

/**
 * A javax.swing.undo.CannotRedoException that names the edit and carries the reason as cause,
 * so UndoManager callers catch it as usual.
 */
public class CannotRedoException extends javax.swing.undo.CannotRedoException
{
    private String message;

    public CannotRedoException(String presentationName, Throwable reason)
    {
        message = presentationName + ": " + reason;
        initCause(reason);
    }

    public String getMessage()
    {
        return message;
    }
}
