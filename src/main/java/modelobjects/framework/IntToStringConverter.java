package modelobjects.framework;

/**
 * Converts between Integer model values and decimal strings.
 */
public class IntToStringConverter implements ViewValueConverter
{
    public Object viewValueToModel(Object viewValue) throws ViewValueConversionException
    {
        if (viewValue instanceof String)
        {
            try
            {
                String sval = (String) viewValue;
                // Accepts only an optional sign followed by decimal digits. "42" gives 42, while "
                // 42", "" or a value beyond int range throws NumberFormatException, reported just
                // below.
                return new Integer(sval);
            }//end try
            catch(NumberFormatException nfe)
            {
            }//end catch

            throw new ViewValueConversionException("not an integer string");
        }//endif
        else
        {
            throw new ViewValueConversionException("expected a string");
        }//end else
    }//end viewValueToModel(Object)

    public Object modelValueToView(Object modelValue) throws ViewValueConversionException
    {
        // Null is not an Integer, so a null model value throws rather than showing as an empty
        // string.
        if (modelValue instanceof Integer)
        {
            Integer ival = (Integer) modelValue;
            return ival.toString();
        }//end if

        throw new ViewValueConversionException("value not an integer");
    }//end modelValueToView(Object)

    /**
     * Returns null.
     */
    public String [] getViewStringValues()
    {
        // Null means there is no fixed set of view strings, unlike BooleanToStringConverter.
        return null;
    }//end getViewStringValues()

    /**
     * Returns true.
     */
    public boolean isViewValueToModelSupported()
    {
        return true;
    }//end isViewValueToModelSupported()

    /**
     * Returns Integer.class.
     */
    public Class getModelClass()
    {
        return Integer.class;
    }//end getModelClass()

    /**
     * Returns String.class.
     */
    public Class getViewClass()
    {
        return String.class;
    }//end getViewClass()

}//end class
