package modelobjects.framework;

/**
 * Converts between the values a view component shows (its view class, often String) and the
 * values of a model aspect (its model class).
 *
 * @see ViewAspectAdapter
 */
public interface ViewValueConverter
{
    public Object viewValueToModel(Object viewValue) throws ViewValueConversionException;

    public Object modelValueToView(Object modelValue) throws ViewValueConversionException;

    /**
     * Returns the fixed set of view strings to choose from, or null if there is none.
     */
    public String [] getViewStringValues();

    public boolean isViewValueToModelSupported();

    public Class getModelClass();

    public Class getViewClass();

}//end interface
