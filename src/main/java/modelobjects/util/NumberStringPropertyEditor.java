/*
 * Edits a number that is held as text in a single text field. Every edit to the field's document
 * runs the same check that setValue and getAsText use. That check parses the text as a long (for
 * Integer or Long types) or as a double, then compares it against optional inclusive bounds. As
 * the user types, the check colours the field pink or white and fires a property change after each
 * edit, so listeners also hear about invalid text. Only setValue and getAsText let the check's
 * exceptions reach the caller.
 */
package modelobjects.util;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  A {@link java.beans.PropertyEditor} for a string object that represents a
 *  number.  The value is always a {@code String} but the object can restrict 
 *  the value to a specified range and/or conform to a Number 
 *  (<code>Integer, Long, Double</code>).
 */


public class NumberStringPropertyEditor extends PropertyEditorSupport 
                                        implements DocumentListener
{
    /**
     * The custom editor component and the only storage for the value; getValue reads its text back
     * instead of keeping a separate copy.
     */
    private JTextField textField;
    /**
     * Chooses the parse: Integer or Long (or a subclass) means a whole number, anything else a
     * double.
     */
    private Class requiredType;
    private String propertyName;
    /**
     * Either bound may be null, meaning no limit on that side; both are compared as doubles.
     */
    private Number minValue;
    private Number maxValue;


    public NumberStringPropertyEditor()
    {
        // Defaults to any double with no bounds and an empty name, which prefixes the range error
        // messages.
        this("", Double.class, null, null);
    }


    public NumberStringPropertyEditor(String propertyName, Class requiredType, 
                                      Number min, Number max)
    {
        this.propertyName = propertyName;
        this.requiredType = requiredType;
        minValue = min;
        maxValue = max;
        textField = new JTextField(12);
        // Registering here means every keystroke, and every setText from setValue, goes through
        // checkDoc.
        textField.getDocument().addDocumentListener(this);
    }


    public boolean supportsCustomEditor()
    {
        return true;
    }


    public Component getCustomEditor()
    {
        return textField;
    }


    public void setValue(Object object)
    {
        // Null stores "0" without running the range check.
        if (object == null)
            textField.setText("0");
        else if (!(object instanceof String))
            throw new IllegalArgumentException("value must be a String");
        else
        {
            String newValue = (String)object;
            // Checked before the text changes, so a rejected value leaves the field as it was.
            checkValue(newValue);
            textField.setText(newValue);
        }
    }


    public void setAsText(String s)
    {
        setValue(s);
    }


    public Object getValue()
    {
        return getAsText();
    }


    public String getAsText()
    {
        String newValue = textField.getText();
        // Invalid text in the field makes this method, and so getValue, throw.
        checkValue(newValue);
        return newValue;
    }


    public Class getRequiredType()
    {
        return requiredType;
    }


    public void setRequiredType(Class cls)
    {
        requiredType = cls;
    }


    public Number getMinValue()
    {
        return minValue;
    }


    public void setMinValue(Number minValue)
    {
        this.minValue = minValue;
    }


    public Number getMaxValue()
    {
        return maxValue;
    }


    public void setMaxValue(Number maxValue)
    {
        this.maxValue = maxValue;
    }


    public String getPropertyName()
    {
        return propertyName;
    }


    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }


    private void checkValue(String textValue) 
                    throws IllegalArgumentException, NumberFormatException
    {
        if (textValue == null)
            throw new IllegalArgumentException("value cannot be null");

        double value;
        // For Integer with min 1 and max 10, "12" parses to 12 and fails the max test, while "3.5"
        // fails parseLong with a NumberFormatException.
        if (Integer.class.isAssignableFrom(requiredType) ||
            Long.class.isAssignableFrom(requiredType))
        {
            value = Long.parseLong(textValue);
        }
        else
        {
            value = Double.parseDouble(textValue);
        }

        if ((minValue != null) && (value < minValue.doubleValue()))
            throw new IllegalArgumentException(propertyName + 
                                ": value is less than " + minValue);
        if ((maxValue != null) && (value > maxValue.doubleValue()))
            throw new IllegalArgumentException(propertyName + 
                                ": value is greater than " + maxValue);
    }


    public void changedUpdate(DocumentEvent e)
    {
        checkDoc();
    }


    public void insertUpdate(DocumentEvent e)
    {
        checkDoc();
    }


    public void removeUpdate(DocumentEvent e)
    {
        checkDoc();
    }


    private void checkDoc()
    {
        Color current = textField.getBackground();
        String value = textField.getText();

        // The background is compared by identity with the two shared colours and is set only when
        // it differs.
        try
        {
            checkValue(value);
            if (current != GOOD)
                textField.setBackground(GOOD);
        }
        catch (Exception ex)
        {
            if (current != BAD)
                textField.setBackground(BAD);
        }
        // Fires whether or not the text was valid.
        firePropertyChange();
    }


    private static Color GOOD = Color.white;
    private static Color BAD = new Color(255, 192, 192);
}
