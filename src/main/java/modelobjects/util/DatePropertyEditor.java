/*
 * Edits a Date as text in a Swing text field and exposes it through the JavaBeans property editor
 * API. The nested text field formats dates with a pattern that can be changed, and each document
 * edit schedules a change event with invokeLater. The outer editor receives that event, re-parses
 * the text, checks the year against its range, swaps the field's border to show success or error,
 * and then fires a property change. Values and text pass straight through to the field, so the
 * field's text is the only stored value.
 */
package modelobjects.util;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DatePropertyEditor extends PropertyEditorSupport implements ChangeListener {
    public DatePropertyEditor() {
        this(MIN_YEAR,MAX_YEAR);
    }
    
    /**
     * The year bounds are stored before anything else because stateChanged reads them for every
     * edit, including the one caused by the initial setValue below.
     */
    public DatePropertyEditor(int minYear,int maxYear) {
        this.minYear=minYear;
        this.maxYear=maxYear;
        
        editor=new DateEditor();
        setValue(new Date());
        editor.addChangeListener(this);
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    public Component getCustomEditor() {
        return editor;
    }
    
    public String getDateFormat() {
        return editor.getDateFormat();
    }
    
    public void setDateFormat(String dateFormat) {
        editor.setDateFormat(dateFormat);
    }
    
    /**
     * Null is ignored and the current text stays. A String is stored as raw text without parsing,
     * so bad text only shows later, as the error border or as an exception from getValue. Any
     * other type throws.
     */
    public void setValue(Object value) {
        if (value!=null) {
            if (value instanceof Date)
                editor.setValue((Date)value);
            else if (value instanceof String)
                editor.setText((String)value);
            else
                throw new UnsupportedOperationException("Unsupported type:"+value.getClass());
        }
    }

    /**
     * Returns the text exactly as typed, which may not parse under the current pattern.
     */
    public String getAsText() {
        return editor.getText();
    }

    public void setAsText(String stringValue) {
        editor.setText(stringValue);
    }
    
    /**
     * Parses the current text on every call. Text that does not parse makes the field's getValue
     * throw WrapperRuntimeException; it never returns null.
     */
    public Object getValue(){
        return editor.getValue();
    }
    
    /**
     * Any runtime failure selects the error border: either a parse failure wrapped by getValue, or
     * a year outside the inclusive range minYear to maxYear. For example, with the default range
     * of 2000 to ten years past the load year, "01/05/1999" gives year 1999, which is below 2000,
     * so the border turns red. The property change fires whether or not the value was valid, so
     * listeners must expect getValue to throw.
     */
    public void stateChanged(ChangeEvent event) {
        try {
            Date val=(Date)editor.getValue();
            Calendar cal=GregorianCalendar.getInstance();
            cal.setTime(val);
            
            if (cal.get(Calendar.YEAR)<minYear || cal.get(Calendar.YEAR)>maxYear)
                throw new IllegalArgumentException("Year out of range");

            System.out.println("value is "+val);
            
            // set the border to the default border on the text editor
            editor.setBorder(editor.defaultBorder);
        } catch (RuntimeException e) {
            // set the border to an error border (red, beveled border)
            editor.setBorder(editor.errorBorder);
        }
        

        // now, tell any listeners that the property has been changed
        firePropertyChange();
    }
    private int minYear,maxYear;
    
    
    /**
     * A text field that holds the date in its current pattern. All three document callbacks hand
     * off to run() through invokeLater, so listeners are notified only after the document has
     * finished changing.
     */
    public static class DateEditor extends JTextField implements DocumentListener, Runnable {
        public DateEditor() {
            // The original border is captured before any swap so that stateChanged can restore the
            // field's normal look after an error.
            defaultBorder=getBorder();
            errorBorder=BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.RED,Color.RED);
            // The support object is created before the document listener is attached, so run()
            // never finds it null. The setValue below already schedules a change event.
            changeEventSupport=new ChangeEventSupport(this);
            
            getDocument().addDocumentListener(this);
            
            setEditable(true);
            setValue(new Date());
        }

        public void setValue(Date date) {
            setText(dateFormat.format(date));
        }
        
        public Object getValue() {
            try {
                return dateFormat.parse(getText());
            } catch (ParseException e) {
                throw new WrapperRuntimeException(e);
            }
        }
        
        public String getDateFormat() {
            return dateFormat.toPattern();
        }
        
        /**
         * Parses the current text with the old pattern, then rewrites it in the new one. For
         * example, "03/15/2024" becomes "2024-03-15" under "yyyy-MM-dd". If the old text does not
         * parse, the ParsePosition overload returns null and the text is left in the old pattern,
         * which getValue will then reject.
         */
        public void setDateFormat(String dateFormatString) {
            Date date=dateFormat.parse(getText(),new ParsePosition(0));
            dateFormat=new SimpleDateFormat(dateFormatString);
            if (date!=null)
                setValue(date);
        }
        
        /**
         * setDateFormat replaces this formatter rather than changing it, and setValue, getValue
         * and getDateFormat each use whichever instance is current.
         */
        private SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");

        public void changedUpdate(DocumentEvent e) {
            SwingUtilities.invokeLater(this);
        }

        public void insertUpdate(DocumentEvent e) {
            SwingUtilities.invokeLater(this);
        }

        public void removeUpdate(DocumentEvent e) {
            SwingUtilities.invokeLater(this);
        }
        
        /**
         * Fires the same reusable ChangeEvent every time, with this field as its source.
         */
        public void run() {
            changeEventSupport.fireChangeEvent(changeEvent);
        }
        
        public void addChangeListener(ChangeListener listener) {
            changeEventSupport.addChangeListener(listener);
        }
        
        public void removeChangeListener(ChangeListener listener) {
            changeEventSupport.removeChangeListener(listener);
        }
        
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
        }
        
        public final Border defaultBorder,errorBorder;

        private ChangeEventSupport changeEventSupport;
        private ChangeEvent changeEvent=new ChangeEvent(this);
    }
    
    /**
     * MAX_YEAR is computed once from the clock when the class loads. Both bounds are public and
     * not final, so changing them affects only editors built afterwards with the no-argument
     * constructors, including DateTimePropertyEditor's.
     */
    static public int MIN_YEAR=2000, MAX_YEAR=new GregorianCalendar().get(Calendar.YEAR)+10;
    private DateEditor editor;
    
    /**
     * Manual demo that shows the text field in a window; closing the window exits the JVM.
     */
    static public void main(String args[]) {
        DatePropertyEditor dpe=new DatePropertyEditor();
        Component comp=dpe.getCustomEditor();
        JPanel p=new JPanel();
        p.add(new JLabel("Date:"));
        p.add(comp);
        
        dpe.setValue(new Date());
        
        JFrame window=new JFrame("DatePropertyEditor Test");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.getContentPane().add(p);
        window.setBounds(200,200,500,300);
        window.setVisible(true);
    }
}
