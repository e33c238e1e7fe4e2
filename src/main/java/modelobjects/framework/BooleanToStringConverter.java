/*
 * Converts between Boolean model values and two configurable display strings, matching entered
 * text against either string with or without regard to case. The conversion methods read the three
 * fields each time they run, so the setters affect later conversions without a new instance. The
 * constructors all chain to the three-argument one, and the no-argument form uses "false"/"true"
 * compared case-insensitively.
 */
package modelobjects.framework;

public class BooleanToStringConverter implements ViewValueConverter
{
    private String falseString;
    private String trueString;
    private boolean caseSensitive;

    public BooleanToStringConverter()
    {
        this("false", "true", false);
    }//end constructor

    public BooleanToStringConverter(String falseString, String trueString)
    {
        this(falseString, trueString, false);
    }//end constructor

    public BooleanToStringConverter(String falseString, String trueString,
            boolean caseSensitive)
    {
        this.falseString = falseString;
        this.trueString = trueString;
        this.caseSensitive = caseSensitive;
    }//end constructor

    public String [] getViewStringValues()
    {
        // The false string is at index 0 and the true string at index 1, so a view offering these
        // choices lists them in that order.
        return new String [] { falseString, trueString };
    }//end getViewStringValues()

    public Class getModelClass()
    {
        return Boolean.class;
    }//end getModelClass()

    public Class getViewClass()
    {
        return String.class;
    }//end getViewClass()

    public String getTrueString()
    {
        return trueString;
    }//end getTrueString()

    public void setTrueString(String val)
    {
        trueString = val;
    }//end setTrueString(String)

    public String getFalseString()
    {
        return falseString;
    }//end getFalseString()

    public void setFalseString(String val)
    {
        falseString = val;
    }//end setFalseString(String)

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }//end isCaseSensitive()

    public void setCaseSensitive(boolean val)
    {
        caseSensitive = val;
    }//end setCaseSensitive(boolean)

    public Object viewValueToModel(Object viewValue)
            throws ViewValueConversionException
    {
        // an exception is thrown if the String matches neither the
        // trueString nor the falseString
        if (viewValue instanceof String)
        {
            String val = (String) viewValue;

            // The true string is tested before the false string, so if both strings are equal (or
            // differ only in case when insensitive), a match always yields TRUE. Example,
            // case-insensitive with "Yes"/"No": "YES" gives TRUE, "no" gives FALSE, "maybe" falls
            // through to the exception.
            if (caseSensitive)
            {
                if (val.equals(trueString))
                {
                    return Boolean.TRUE;
                }//end if
                else
                if (val.equals(falseString))
                {
                    return Boolean.FALSE;
                }//end if
            }//end if
            else
            {
                if (val.equalsIgnoreCase(trueString))
                {
                    return Boolean.TRUE;
                }//end if
                else
                if (val.equalsIgnoreCase(falseString))
                {
                    return Boolean.FALSE;
                }//end if
            }//end else
        }//end if

        // Reached for non-String input, including null, and for any string matching neither
        // configured value.
        throw new ViewValueConversionException("value not " + falseString +
                " or "  +trueString);
    }//end viewValueToModel(Object)

    public Object modelValueToView(Object modelValue)
            throws ViewValueConversionException
    {
        // A null model value is shown as the false string instead of failing.
        if (modelValue == null)
        {
            modelValue = Boolean.FALSE;
        }//end if

        if (modelValue instanceof Boolean)
        {
            // Boolean.equals compares values, so any Boolean holding true maps to trueString, not
            // only the shared TRUE instance.
            return (modelValue.equals(Boolean.TRUE) ? trueString : falseString);
        }//end if

        throw new ViewValueConversionException("value not boolean: " +
                modelValue);
    }//end modelValueToView(Object)

    //----------------------------------------------------------------------
    // ViewValueConverter interface
    //----------------------------------------------------------------------

    public boolean isViewValueToModelSupported()
    {
        return true;
    }//end isViewValueToModelSupported()

}//end class
