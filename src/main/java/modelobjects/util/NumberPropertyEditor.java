package modelobjects.util;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is an editor for numeric properties, edited in a text field.
 */
public class NumberPropertyEditor extends PropertyEditorSupport implements
		DocumentListener {
	/**
	 * Default constructor. Creates an editor for an unnamed property of type
	 * Double with no minimum or maximum.
	 */
	public NumberPropertyEditor() {
		this("", Double.class, null, null);
	}

	/**
	 * Numeric property editor.
	 * 
	 * @param propertyName
	 *            Name of property
	 * @param requiredType
	 *            Class type of property (Integer, Long, Float, or Double)
	 * @param min
	 *            Minimum value (or null if no minimum)
	 * @param max
	 *            Maximum value (or null if no maximum)
	 * @throws IllegalArgumentException
	 *             if object type is not Integer, Long, Float, or Double
	 */
	public NumberPropertyEditor(String propertyName, Class requiredType,
			Number min, Number max) {
		this.propertyName = propertyName;
		this.requiredType = requiredType;
		minValue = min;
		maxValue = max;

		if (requiredType != Integer.class && requiredType != Long.class
				&& requiredType != Float.class && requiredType != Double.class) {
			throw new IllegalArgumentException(
					"type must be Integer, Long, Float, or Double");
		}

		textField = new JTextField(12);
		// Every edit, including setText from setValue and setAsText, reaches checkDoc through this
		// listener, which recolours the field and fires a property change.
		textField.getDocument().addDocumentListener(this);
	}

	/**
	 * Return true as we have a custom editor.
	 */
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * Return the component for editing.
	 */
	public Component getCustomEditor() {
		return textField;
	}

	/**
	 * Set value to object (if object's type matches type specification of this
	 * editor).
	 * 
	 * @param value
	 *            Object to set
	 */
	public void setValue(Object value) {
		// Null clears the field. Anything else is range-checked before the text is set, so a bad
		// value throws and leaves the field unchanged.
		if (value == null) {
			textField.setText("");
		} else if (requiredType.isInstance(value)) {
			String stringValue = value.toString();
			checkValue(stringValue);
			textField.setText(stringValue);
		} else if (value instanceof String) {
			checkValue((String) value); // will cause error if string is
										// invalid
			setAsText((String) value);
		} else {
			throw new IllegalArgumentException(
					"value must be a String or " + requiredType.getName());
		}
	}

	/**
	 * Set value to string (if string denotes a value of this editor's
	 * specified type).
	 * 
	 * @param stringValue
	 *            Value to set as string
	 */
	public void setAsText(String stringValue) {
		checkValue(stringValue); // will cause error if string is invalid
		textField.setText(stringValue);
	}

	/**
	 * Get value from editor after validating it.
	 * 
	 * @return value as an object
	 */
	public Object getValue() {
		// An empty field yields null rather than zero. Unparsable or out-of-range text throws from
		// getAsText.
		String stringValue = getAsText();
		if (stringValue != null && !stringValue.equals("")) {
			if (requiredType == Integer.class) {
				return new Integer(stringValue);
			} else if (requiredType == Long.class) {
				return new Long(stringValue);
			} else if (requiredType == Float.class) {
				return new Float(stringValue);
			} else if (requiredType == Double.class) {
				return new Double(stringValue);
			}

			// Reached only after setRequiredType has set a class other than the four numeric
			// types.
			return stringValue;
		} else {
			return null;
		}
	}

	/**
	 * Get String value from editor after validating it.
	 * 
	 * @return Current value
	 */
	public String getAsText() {
		String currentViewValue = textField.getText();
		checkValue(currentViewValue); // will cause error if value is bad
		return currentViewValue;
	}

	/**
	 * Return the property name of this editor.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Set the property name of this editor.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Class getRequiredType() {
		return requiredType;
	}

	/**
	 * Unlike the constructor, this makes no check on the class.
	 */
	public void setRequiredType(Class requiredType) {
		this.requiredType = requiredType;
	}

	public Number getMinValue() {
		return minValue;
	}

	public void setMinValue(Number minValue) {
		this.minValue = minValue;
	}

	public Number getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Number maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Integer text is parsed with Integer.parseInt and Long text with Long.parseLong, so "1.5" is
	 * rejected for them, as is Integer text beyond the int range. Bounds
	 * are compared as doubles. Null or empty text always passes.
	 */
	private void checkValue(String stringValue) {
		if (stringValue != null && !stringValue.equals("")) {
			double value;

			if (Integer.class.isAssignableFrom(requiredType)
					|| Long.class.isAssignableFrom(requiredType)) {
				value = Integer.class.isAssignableFrom(requiredType) ? Integer.parseInt(stringValue)
						: Long.parseLong(stringValue);
			} else {
				value = Double.parseDouble(stringValue);
			}

			if (minValue != null && value < minValue.doubleValue()) {
				throw new IllegalArgumentException(propertyName
						+ ": value is less than " + minValue);
			}

			if (maxValue != null && value > maxValue.doubleValue()) {
				throw new IllegalArgumentException(propertyName
						+ ": value is greater than " + maxValue);
			}
		}
	}

	/**
	 * Recheck the document and fire a property changed notification event.
	 */
	public void changedUpdate(DocumentEvent event) {
		checkDoc();
	}

	/**
	 * Recheck the document and fire a property changed notification event.
	 */
	public void insertUpdate(DocumentEvent event) {
		checkDoc();
	}

	/**
	 * Recheck the document and fire a property changed notification event.
	 */
	public void removeUpdate(DocumentEvent event) {
		checkDoc();
	}

	/**
	 * Check the document. If the document contains an illegal value, then set
	 * the text field to use BAD background color. Otherwise set the text field
	 * to use GOOD background color. Fire appropriate property changed events.
	 */
	private void checkDoc() {
		// the background is only set when it actually changes
		Color background = textField.getBackground();
		String stringValue = textField.getText();

		// Invalid text only changes the colour and never throws, so typing can pass through
		// invalid states. The change event is fired either way.
		try {
			checkValue(stringValue);

			if (background != GOOD) {
				textField.setBackground(GOOD);
			}
		} catch (Exception e) {
			if (background != BAD) {
				textField.setBackground(BAD);
			}
		}

		// call firePropertyChange so that any editors are updated
		firePropertyChange();
	}

	private JTextField textField;
	private String propertyName;
	private Class requiredType;
	private Number minValue;
	private Number maxValue;

	// colors for good or bad text field values
	private static Color GOOD = Color.white;
	private static Color BAD = new Color(255, 192, 192);
}
