/*
 * Shows a list-valued property as a read-only text field of comma-separated item strings beside a
 * button that opens an OK/Cancel dialog holding the chooser. The outer PropertyEditorSupport hands
 * getValue and setValue to the inner EditorComponent. That component keeps the edited list and,
 * when the value arrived as an array, the array's element type, so getValue can return an array of
 * the same type. Only confirming the dialog replaces the value, redraws the text and fires a
 * property change through stateChanged; setValue updates silently.
 */
package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class MultiSelectPropertyEditor extends PropertyEditorSupport {
    
    public MultiSelectPropertyEditor(TwoListSelection chooser) {
        // The edit title and the button label both default to "Edit Selection" and "Edit...", with
        // mnemonic 'e'.
        this(chooser, "Edit Selection", "Edit Selection", "Edit...", 'e');
    }

    public MultiSelectPropertyEditor(TwoListSelection chooser, String editTitle, String buttonLabel, char buttonMnemonic) {
        // A null instruction text means the dialog shows no header above the chooser.
        this(chooser, editTitle, null, buttonLabel, buttonMnemonic);
    }
    
    public MultiSelectPropertyEditor(TwoListSelection chooser, String editTitle, String instructionText, String buttonLabel, char buttonMnemonic) {
        // The component is built once and returned by every getCustomEditor call, so each editor
        // instance owns exactly one component.
        editor = new EditorComponent(chooser, editTitle, instructionText, buttonLabel, buttonMnemonic);
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    public Component getCustomEditor() {
        return editor;
    }
    
    /**
     * Bypasses PropertyEditorSupport's own value storage, so no change event fires here; listeners
     * hear only about confirmed dialogs.
     */
    public void setValue(Object value) {
        editor.setValue(value);
    }
    
    public Object getValue() {
        return editor.getValue();
    }
    
    /**
     * There is no text form of the value, and setAsText refuses all input to match.
     */
    public String getAsText() {
        return null;
    }
    
    public void setAsText(String stringValue) {
        throw new UnsupportedOperationException("setAsText");
    }
    
    void stateChanged() {
        firePropertyChange();
    }
    
    /**
     * Called for each item shown in the text field; the item must be non-null because toString is
     * called on it.
     */
    protected String getItemString(Object item) {
        return item.toString();
    }


    private EditorComponent editor;
    

    private class EditorComponent extends FormPanel implements ActionListener
    {
        EditorComponent(TwoListSelection chooser, String chooserTitle, String instructionText, String buttonLabel, char buttonMnemonic)
        {
            super(2);
            
            this.chooser = chooser;
            this.chooserTitle = chooserTitle;
            this.instructions = instructionText;
            
            textField = new JTextField(20);
            setItemInsets(new Insets(0, 0, 0, 2));
            addElement(textField, 0, true, true);
            
            launchButton = new JButton(buttonLabel);
            setItemInsets(new Insets(0, 2, 0, 0));
            addElement(launchButton, 1, false, false);
            
            textField.setEditable(false);
            textField.setBackground(UIManager.getColor("control"));
            // A mnemonic that is not a letter or digit, such as a space, leaves the button without
            // one.
            if (Character.isLetterOrDigit(buttonMnemonic)) {
                launchButton.setMnemonic(buttonMnemonic);
            }
            launchButton.addActionListener(this);
        }

        public void setValue(Object obj) {
            // An array is copied into a new ArrayList and its runtime component type remembered,
            // e.g. a String[] of two items gives a two-element list and arrayElementType
            // String.class; any other value clears the type.
            if (obj instanceof Object[]) {
                Object[] array = (Object[])obj;
                arrayElementType = array.getClass().getComponentType();
                ArrayList list = new ArrayList();
                int n = array.length;
                for (int i = 0; i < n; i++) {
                    list.add(array[i]);
                }
                obj = list;
            }
            else {
                arrayElementType = null;
            }

            // Null is accepted as no selection; anything else that is neither a List nor an
            // Object[], including a primitive array, is rejected.
            if ((obj != null) && !(obj instanceof List)) {
                throw new IllegalArgumentException("not a List or array: "+obj.getClass().getName());
            }
            editedValue = (List)obj;

            chooser.setSelectedValues((List)obj);

            renderSelection(editedValue);
        }
        
        public Object getValue() {
            if (arrayElementType == null) {
                return editedValue;
            }
            else {
                // A null edited value yields an empty array of the remembered type rather than
                // null.
                int size = editedValue == null ? 0 : editedValue.size();
                Object[] array = (Object[])Array.newInstance(arrayElementType, size);
                if (editedValue != null) {
                    // The array is sized exactly to the list, so toArray fills it in place and the
                    // result keeps the remembered element type.
                    editedValue.toArray(array);
                }
                return array;
            }
        }
        
        public void actionPerformed(ActionEvent event) {
            /*
             * Build the dual-pane panel we'll put in the message dialog.
             */
            FormPanel chooserHolder = new FormPanel(1);
            if (instructions != null) {
                chooserHolder.addElement(new HeaderLabel(instructions, SwingConstants.LEFT), 0, 1, true, true);
            }
            // The same chooser is placed in a fresh holder on every click; AWT removes a component
            // from its former parent when it is added to another.
            chooserHolder.addElement(chooser, 0, 1, true, true);
            // The dialog opens on the current value, not on what an earlier cancelled one left.
            chooser.setSelectedValues(editedValue);
            chooserHolder.addHorizontalDivider(
                new Insets(16, 0, 16, 0),
                BorderFactory.createLineBorder(Color.lightGray, 1));
            
            // The dialog is modal, so the chooser is read only after the user closes it.
            int code = JOptionPane.showConfirmDialog(
                this,
                chooserHolder,
                chooserTitle,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE
            );
            // Cancel or closing the window leaves editedValue, the text and listeners untouched.
            if (code == JOptionPane.OK_OPTION) {
                editedValue = chooser.getSelectedValues();
                renderSelection(editedValue);
                stateChanged();
            }
        }
        
        /**
         * Items a, b, c render as "a, b, c"; a null or empty list leaves the field empty.
         */
        void renderSelection(List values) {
            StringBuffer buf = new StringBuffer();
            int n = values == null ? 0 : values.size();
            for (int i = 0; i < n; i++) {
                if (i > 0) buf.append(", ");
                buf.append(getItemString(values.get(i)));
            }
            textField.setText(buf.toString());
        }
        
        /**
         * Enabling the panel does not reach its children, so the button and field are switched
         * explicitly.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            launchButton.setEnabled(enabled);
            textField.setEnabled(enabled);
        }
        
        private TwoListSelection chooser;
        private String chooserTitle;
        private String instructions;
        private JTextComponent textField;
        private JButton launchButton;
        /**
         * Null means the value is handled as a List; otherwise getValue converts back to an array
         * of this type.
         */
        private Class arrayElementType;
        private List editedValue;
    }



}
