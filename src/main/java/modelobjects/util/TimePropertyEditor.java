/*
 * Edits the time of day of a Date through a panel of hour, minute, optional second and AM/PM combo
 * boxes. The property editor only forwards to the nested panel. setValue fills the boxes from a
 * calendar the panel keeps, and getValue writes the selected indexes back into that calendar and
 * returns its time, so the date part of the last value set is kept. Each selection change in a box
 * fires a ChangeEvent from the panel, which the property editor turns into a property change.
 * There is no text form; the panel is the only way to edit.
 */
package modelobjects.util;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modelobjects.layout.PartitionLayout;

/**
 *  A {@link java.beans.PropertyEditor} for a <code>Date</code> object 
 *  (but only shows the time).  For more information, see the documentation
 *  for {@link PropertyEditorSupport}.
 */

public class TimePropertyEditor extends PropertyEditorSupport 
                                implements ChangeListener
{
    /*------------------------------------------------------------------------
    |  CONSTRUCTION
    +-----------------------------------------------------------------------*/

    /**
     *  Create a new <code>TimePropertyEditor</code> with the seconds field off.
     */
    public TimePropertyEditor()
    {
        // Without seconds the second box is not shown, but it is still filled and read, so the
        // seconds of the set value survive.
        this(false);
    }


    public TimePropertyEditor(boolean doSeconds)
    {
        editor = new TimeEditor(doSeconds);
        // The value is set before this object listens, so filling the boxes here fires no property
        // change; it also creates the calendar that getValue needs.
        setValue(new Date());
        editor.addChangeListener(this);
    }


    /*------------------------------------------------------------------------
    |  'PROPERTYEDITOR' INTERFACE METHODS
    +-----------------------------------------------------------------------*/

    public boolean supportsCustomEditor()
    {
        return true;
    }


    public Component getCustomEditor()
    {
        return editor;
    }


    public void setValue(Object value)
    {
        // A value that is not a Date fails the cast with a ClassCastException; null is allowed and
        // means the current time.
        editor.setValue((Date)value);
    }


    public String getAsText()
    {
        // Returning null gives no text form; only the custom component edits the value.
        return null;
    }


    public void setAsText(String stringValue)
    {
        throw new UnsupportedOperationException();
    }


    public Object getValue()
    {
        return editor.getValue();
    }


    /*------------------------------------------------------------------------
    |  'CHANGELISTENER' INTERFACE METHODS
    +-----------------------------------------------------------------------*/

    public void stateChanged(ChangeEvent changeEvent)
    {
        // Relays each change event from the panel; PropertyEditorSupport sends this with no old or
        // new value.
        firePropertyChange();
    }

    /*------------------------------------------------------------------------
    |  CLASSES
    +-----------------------------------------------------------------------*/

    /**
     * TimeEditor:  A simple JPanel for displaying the hour, minute,
     * optionally the second, and AM/PM.
     */
    
    public static class TimeEditor extends JPanel 
                                   implements ItemListener
    {
        public TimeEditor(boolean doSeconds)
        {
            changeEventSupport = new ChangeEventSupport(this);
    
            // Pads minutes and seconds to two digits, so each list index equals its number: index
            // 7 shows "07".
            DecimalFormat ff = new DecimalFormat("00");
    
            hourField = new JComboBox();
            // Hour labels run from 1 to 12, so index 0 is "1" and index 11 is "12".
            for (int h = 1; h <= 12; h++)
                hourField.addItem(Integer.toString(h));
    
            minuteField = new JComboBox();
            for (int m = 0; m <= 59; m++)
                minuteField.addItem(ff.format(m));
 
            secondField = new JComboBox();
            for (int m = 0; m <= 59; m++)
                secondField.addItem(ff.format(m));
    
            amPmField = new JComboBox();
            // Labels come from the default locale; their order matches Calendar.AM_PM, so index 0
            // is AM and index 1 is PM.
            String[] amPms = new DateFormatSymbols().getAmPmStrings();
            for (int pm = 0, n = amPms.length; pm < n; pm++)
                amPmField.addItem(amPms[pm]);
    
            // The layout spec has one entry per component added below: seven with seconds (hour,
            // colon, minute, colon, second, space, AM/PM) and five without.
            if (doSeconds)
                setLayout(new PartitionLayout(false, "p,p,p,p,p,p,p", 1, 0, 0, ""));
            else
                setLayout(new PartitionLayout(false, "p,p,p,p,p", 1, 0, 0, ""));
            add(hourField);
            add(new JLabel(":"));
            add(minuteField);
 
            if (doSeconds)
            {
                add(new JLabel(":"));
                add(secondField);
            }
            add(new JLabel(" "));
            add(amPmField);
            // Listeners are added last, so building the lists fires nothing.
            hourField.addItemListener(this);
            minuteField.addItemListener(this);
            secondField.addItemListener(this);
            amPmField.addItemListener(this);
        }
    
    
        public void setValue(Date date)
        {
            // Creates a fresh calendar on each call, strict about field values and in the default
            // time zone; getValue later edits this same object.
            cal = new GregorianCalendar();
            cal.setLenient(false);
            cal.setTimeZone(TimeZone.getDefault());
    
            if (date == null)
                date = new Date();
            cal.setTime(date);
    
            int hour = cal.get(Calendar.HOUR);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            int amPm = cal.get(Calendar.AM_PM);
    
            // Calendar.HOUR is 0-11; the hour list runs from "1" to "12".
            hourField.setSelectedIndex((hour + 11) % 12);
            // Indexes equal the field values because the lists start at 0 and the AM/PM labels
            // follow Calendar order.
            minuteField.setSelectedIndex(minute);
            secondField.setSelectedIndex(second);
            amPmField.setSelectedIndex(amPm);
        }
    
    
        public Object getValue()
        {
            int hour = hourField.getSelectedIndex();
            int minute = minuteField.getSelectedIndex();
            int second = secondField.getSelectedIndex();
            int amPm = amPmField.getSelectedIndex();
    
            // Reverses the mapping in setValue: index 11 ("12") gives HOUR 0 and index 0 ("1")
            // gives HOUR 1, so 12:30 PM becomes HOUR 0 with AM_PM 1. A box with no selection (-1)
            // leaves its field as last set.
            if (hour != -1)
                cal.set(Calendar.HOUR, (hour + 1) % 12);
            if (minute != -1)
                cal.set(Calendar.MINUTE, minute);
            if (second != -1)
                cal.set(Calendar.SECOND, second);
            if (amPm != -1)
                cal.set(Calendar.AM_PM, amPm);
            // Milliseconds and date fields stay as last set; only the four time fields change.
            return cal.getTime();
        }
    
        
        public void itemStateChanged(ItemEvent itemEvent)
        {
            // JComboBox reports a selection change as a deselect and a select, so one pick can
            // notify listeners twice with the same shared event.
            changeEventSupport.fireChangeEvent(changeEvent);
        }
    
    
        public void addChangeListener(ChangeListener changeListener)
        {
            changeEventSupport.addChangeListener(changeListener);
        }
    
    
        public void removeChangeListener(ChangeListener changeListener)
        {
            changeEventSupport.removeChangeListener(changeListener);
        }
    
        
        public void setToolTipText(String text)
        {
            // Copied to every box, the one that is not shown included, so the tip appears over any
            // of them.
            super.setToolTipText(text);
            hourField.setToolTipText(text);
            minuteField.setToolTipText(text);
            secondField.setToolTipText(text);
            amPmField.setToolTipText(text);
        }
        
        
        public void setEnabled(boolean b)
        {
            // Enabling reaches all four boxes, shown or not.
            super.setEnabled(b);
            hourField.setEnabled(b);
            minuteField.setEnabled(b);
            secondField.setEnabled(b);
            amPmField.setEnabled(b);
        }
        
        
        /**
         * Created by setValue; getValue needs it, and the TimePropertyEditor constructor calls
         * setValue before anything else can read it.
         */
        private Calendar cal;
        private JComboBox hourField;
        private JComboBox minuteField;
        private JComboBox secondField;
        private JComboBox amPmField;
        private ChangeEventSupport changeEventSupport;
        /**
         * One event, with this panel as its source, reused for every notification.
         */
        private ChangeEvent changeEvent = new ChangeEvent(this);
    }


    /*------------------------------------------------------------------------
    |  EXECUTION
    +-----------------------------------------------------------------------*/

    public static void main(String[] args)
    {
        // The constructor already sets the current time; the setValue call below sets it again.
        TimePropertyEditor tpe = new TimePropertyEditor();
        Component comp = tpe.getCustomEditor();
        
        JPanel p = new JPanel();
        p.add(new JLabel("Time: "));
        p.add(comp);

        tpe.setValue(new java.util.Date());
        
        JFrame window = new JFrame("DatePropertyEditor Test");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.getContentPane().add(p);
        window.setBounds(200, 200, 500, 300);
        window.setVisible(true);
    };

    /**
     * The only state; every PropertyEditor call delegates to it.
     */
    private TimeEditor editor;
}
