package modelobjects.framework;

/**
 * Creates model objects through the model class's no-argument constructor.
 */
public class JavaBeanModelObjectFactory implements ModelObjectFactory
{
    private Class modelClass;

    public JavaBeanModelObjectFactory(Class modelClass)
    {
        this.modelClass = modelClass;
    }//end constructor

    /**
     * Needs an accessible no-argument constructor. Abstract classes and interfaces raise
     * InstantiationException.
     */
    public Object createNewInstance()
            throws InstantiationException, IllegalAccessException,
            ExceptionInInitializerError
    {
        // Class.newInstance also propagates any exception thrown by the
        // constructor, which is not declared here
        return modelClass.newInstance();
    }//end createNewInstance()

    public Class getModelObjectType()
    {
        return modelClass;
    }//end getModelObjectType()

    /**
     * Always returns false; the new instance is constructed by Class.newInstance,
     * which does not need any interaction with the user.
     */
    public boolean isCreationInteractive()
    {
        // EditFormManager uses this to name its New action without a trailing "...".
        return false;
    }//end isCreationInteractive()

}//end class
