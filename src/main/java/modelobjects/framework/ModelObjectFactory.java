package modelobjects.framework;

/**
 * Creates new model objects, e.g. for EditFormManager's New action.
 */
public interface ModelObjectFactory
{
    /**
     * Returns a new model object, or null if none was created.
     */
    public Object createNewInstance()
            throws InstantiationException, IllegalAccessException,
            ExceptionInInitializerError;

    public Class getModelObjectType();

    /**
     * True if creating an instance asks the user for input.
     */
    public boolean isCreationInteractive();

}//end interface
