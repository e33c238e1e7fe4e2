package modelobjects.util.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label for a form field that can carry the shared required-field icon.
 */
public class FormLabel extends JLabel {

	/**
	Creates a left justified form label without a required field icon.
	*/
	
	public FormLabel (String text) {
		this (text, LEFT, false);
		}

	/**
	Creates an unadorned form label with the specified text and horizontal alignment.
	The label is initially displayed vertically centered.
	*/
	
	public FormLabel (String text, int align) {
		this (text, align, false);
		}

	/**
	Creates a left justified form label.
	*/
	
	public FormLabel (String text, boolean required) {
		this (text, LEFT, required);
		}

	/**
	Creates a form label with the specified text and horizontal alignment.
	The label is initially displayed vertically centered.
	*/
	
	public FormLabel (String text, int align, boolean required) {
		super (text, align);
		setRequired (required);
		}

	/**
	Returns true if the field this label is associated with requires a value.
	*/
	
	public boolean isRequired () {
		return required;
		}

	/**
	Specifies if this label should be adorned with a litle icon indicating the associated field is required.
	*/
	
	public void setRequired (boolean required) {
		this.required = required;
		// The disabled icon is set as well, so the marker still shows when the label is disabled.
		if (required) {
			setIcon (icon);
			setDisabledIcon (icon);
			}
		else {
			setIcon (null);
			setDisabledIcon (null);
			}
		}

	/**
	Returns the icon displayed next to a form label associated with a field that requires a value.
	*/
	
	public static Icon getRequiredFieldIcon () {
		return icon;
		}

	/**
	Sets the icon to be displayed next to a form label associated with a field that requires a value.
	*/
	
	public static void setRequiredFieldIcon (Icon requiredFieldIcon) {
		// Changes only the static. Labels already marked required keep their old icon until
		// setRequired(true) is called on them again.
		icon = requiredFieldIcon;
		}

//--- private stuff ---

	private boolean required;

	/**
	 * One icon instance is shared by all labels.
	 */
	private static Icon icon = new RequiredFieldIcon ();

}
