/*
 * Edits a full date and time by pairing a DatePropertyEditor with a TimePropertyEditor in one
 * panel and merging their values. A property change from either sub-editor reaches the panel,
 * which fires a change event; this editor answers with its own property change, so edits travel
 * from the field to the sub-editor, to the panel, to this editor and then to its listeners.
 * Reading the value takes the calendar date from the date editor and the hour, minute and second
 * from the time editor. Text access is not supported.
 */
package modelobjects.util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modelobjects.layout.PartitionLayout;

public class DateTimePropertyEditor extends PropertyEditorSupport implements ChangeListener {
    public DateTimePropertyEditor() {
        this(DatePropertyEditor.MIN_YEAR,DatePropertyEditor.MAX_YEAR,false);
    }
    
    /**
     * The year bounds go to the date editor, whose stateChanged enforces them, and showSeconds
     * goes only to the time editor.
     */
    public DateTimePropertyEditor(int minYear,int maxYear,boolean showSeconds) {
        editor=new DateTimeEditor(new DatePropertyEditor(minYear,maxYear),new TimePropertyEditor(showSeconds));
        editor.addChangeListener(this);
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    public Component getCustomEditor() {
        return editor;
    }
    
    /**
     * A value that is not a Date fails the cast with ClassCastException. The same Date object is
     * passed to both sub-editors.
     */
    public void setValue(Object value) {
        editor.setValue((Date)value);
    }
    
    public Object getValue(){
        return editor.getValue();
    }

    /**
     * Returning null tells PropertyEditor clients that the value cannot be expressed as text,
     * which matches setAsText rejecting all input.
     */
    public String getAsText() {
        return null;
    }

    public void setAsText(String stringValue) {
        throw new UnsupportedOperationException();
    }
    
    public void stateChanged(ChangeEvent event) {
        // now, tell any listeners that the property has been changed
        firePropertyChange();
    }
    
    public static class DateTimeEditor extends JPanel implements PropertyChangeListener {
        public DateTimeEditor(DatePropertyEditor dateEditor,TimePropertyEditor timeEditor) {
            this.dateEditor=dateEditor;
            this.timeEditor=timeEditor;
            
            dateEditor.addPropertyChangeListener(this);
            timeEditor.addPropertyChangeListener(this);
            
            setLayout(new PartitionLayout(false,"p,p,p,p",4,0,0,""));
            add(new JLabel("Date:"));
            add(dateEditor.getCustomEditor());
            add(new JLabel("Time:"));
            add(timeEditor.getCustomEditor());
        }
        
        void setValue(Date date) {
             dateEditor.setValue(date);
             timeEditor.setValue(date);
        }
        
        /**
         * Example: date text "03/15/2024" parses to midnight of that day, and a time part of
         * 14:30:05 (on any day) gives 2024-03-15 14:30:05. Milliseconds come from the date part,
         * which the date-only pattern leaves at zero. Date text that does not parse makes the date
         * editor's getValue throw, and that exception propagates from here.
         */
        public Object getValue() {
          Date datePart=(Date)dateEditor.getValue();
            Date timePart=(Date)timeEditor.getValue();
            
            GregorianCalendar cal1=new GregorianCalendar();
            GregorianCalendar cal2=new GregorianCalendar();
            
            cal1.setTime(datePart);
            cal2.setTime(timePart);
            
            // copy the hour/minute/seconds portion from the timePart into the datePart:
            cal1.set(Calendar.HOUR_OF_DAY,cal2.get(Calendar.HOUR_OF_DAY));
            cal1.set(Calendar.MINUTE,cal2.get(Calendar.MINUTE));
            cal1.set(Calendar.SECOND,cal2.get(Calendar.SECOND));

            return cal1.getTime();
        }
               
        /**
         * The change event fires even when the merged value cannot be built, so listeners hear
         * about invalid input as well as valid input.
         */
        public void propertyChange(PropertyChangeEvent event) {
            try {
                System.out.println("### "+getValue());
            } catch (RuntimeException e) {
                // unparsable date text: the date editor shows its error border
            }
           changeEventSupport.fireChangeEvent(changeEvent);
        }
        
        public void addChangeListener(ChangeListener listener) {
            changeEventSupport.addChangeListener(listener);
        }
        
        public void removeChangeListener(ChangeListener listener) {
            changeEventSupport.removeChangeListener(listener);
        }

        
        DatePropertyEditor dateEditor;
        TimePropertyEditor timeEditor;

        /**
         * These field initializers run before the constructor body, so both objects exist before
         * the sub-editors can call propertyChange.
         */
        ChangeEventSupport changeEventSupport=new ChangeEventSupport(this);
        ChangeEvent changeEvent=new ChangeEvent(this);
    }
    
    private DateTimeEditor editor;
        
    /**
     * Manual demo that shows the combined panel; closing the window exits the JVM.
     */
    static public void main(String args[]) {
        DateTimePropertyEditor dtpe=new DateTimePropertyEditor();
        Component comp=dtpe.getCustomEditor();
        JPanel p=new JPanel();
        p.add(comp);
        
        dtpe.setValue(new Date());
        
        JFrame window=new JFrame("DateTimePropertyEditor Test");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.getContentPane().add(p);
        window.setBounds(200,200,500,300);
        window.setVisible(true);
    }
    
}
