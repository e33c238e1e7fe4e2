/*
 * Drives the date, time and date-time property editors through their Swing components: typed or
 * set text, chosen combo items, and the border each editor shows for accepted or rejected input.
 * Date editors deliver changes on the event thread, so every step that touches them is followed by
 * flush before the value, text or border is read. Listeners record into the shared events list to
 * show that a change was announced.
 */
package modelobjects.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DateAndTimePropertyEditorsTest {

    List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

    static Date date(int y, int mon, int d, int h, int min, int s) {
        // Takes a 1-based month and converts it to Calendar's 0-based one; the time is in the
        // default time zone.
        return new GregorianCalendar(y, mon - 1, d, h, min, s).getTime();
    }

    static int field(Object date, int field) {
        Calendar cal = new GregorianCalendar();
        cal.setTime((Date) date);
        return cal.get(field);
    }

    /** runs the change events the editors queue on the event thread, which parse with the
        editor's date format; the test thread must not use that format while they are pending */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    @Test
    public void typedDateIsParsedAndBadDatesShowTheErrorBorder() throws Exception {
        // Years 1995 to 2015 are accepted; a date outside them still shows, but with the error
        // border, as 2020 does below.
        DatePropertyEditor dpe = new DatePropertyEditor(1995, 2015);
        DatePropertyEditor.DateEditor editor = (DatePropertyEditor.DateEditor) dpe.getCustomEditor();
        dpe.addPropertyChangeListener(events::add);
        flush();

        dpe.setAsText("06/15/2005");
        flush();
        assertEquals(date(2005, 6, 15, 0, 0, 0), dpe.getValue());
        assertSame(editor.defaultBorder, editor.getBorder());
        assertFalse(events.isEmpty());

        dpe.setAsText("abc");
        flush();
        assertSame(editor.errorBorder, editor.getBorder());
        try {
            // While the text cannot be parsed, reading the value throws instead of returning the
            // last good date.
            dpe.getValue();
            fail();
        } catch (WrapperRuntimeException expected) {
        }

        dpe.setValue(date(2020, 1, 2, 0, 0, 0));
        flush();
        assertEquals("01/02/2020", dpe.getAsText());
        assertSame("year out of range", editor.errorBorder, editor.getBorder());

        // A new format reformats the shown date, and later string values are parsed with that
        // pattern.
        dpe.setDateFormat("yyyy-MM-dd");
        flush();
        assertEquals("shown date takes the new format", "2020-01-02", dpe.getAsText());
        assertEquals(date(2020, 1, 2, 0, 0, 0), dpe.getValue());
        dpe.setValue("2001-02-03");
        flush();
        assertEquals(date(2001, 2, 3, 0, 0, 0), dpe.getValue());
        try {
            // A value that is neither a Date nor a String is refused.
            dpe.setValue(Integer.valueOf(1));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void defaultEditorTakesTodaysDate() throws Exception {
        // The default year range includes today, since today's date gets the normal border.
        DatePropertyEditor dpe = new DatePropertyEditor();
        DatePropertyEditor.DateEditor editor = (DatePropertyEditor.DateEditor) dpe.getCustomEditor();
        flush();
        dpe.setValue(new Date());
        flush();
        assertSame(editor.defaultBorder, editor.getBorder());
    }

    @Test
    public void chosenTimeChangesTheValue() {
        TimePropertyEditor tpe = new TimePropertyEditor(true);
        TimePropertyEditor.TimeEditor editor = (TimePropertyEditor.TimeEditor) tpe.getCustomEditor();
        tpe.setValue(date(2005, 6, 15, 14, 35, 20));
        tpe.addPropertyChangeListener(events::add);

        ((JComboBox) editor.getComponent(0)).setSelectedItem("3");
        // Hour 3 was just picked while the time was 14:35:20; the value reads 15, keeping the
        // afternoon, the minutes and the seconds, and the listener has already run with no flush.
        Object value = tpe.getValue();
        assertEquals(15, field(value, Calendar.HOUR_OF_DAY));
        assertEquals(35, field(value, Calendar.MINUTE));
        assertEquals(20, field(value, Calendar.SECOND));
        assertFalse(events.isEmpty());
    }

    @Test
    public void noonAndMidnightShowAsTwelve() {
        TimePropertyEditor tpe = new TimePropertyEditor();
        JComboBox hours = (JComboBox) ((TimePropertyEditor.TimeEditor) tpe.getCustomEditor()).getComponent(0);
        // Midnight (0) and noon (12) both show as 12 on the twelve-hour combo, yet each reads back
        // as its own hour.
        for (int h : new int[] { 0, 12 }) {
            tpe.setValue(date(2005, 6, 15, h, 5, 0));
            assertEquals("12", hours.getSelectedItem());
            assertEquals(h, field(tpe.getValue(), Calendar.HOUR_OF_DAY));
        }
    }

    @Test
    public void dateTimeJoinsBothPartsAndSurvivesUnparsableDate() throws Exception {
        DateTimePropertyEditor dtpe = new DateTimePropertyEditor(1990, 2010, false);
        DateTimePropertyEditor.DateTimeEditor editor = (DateTimePropertyEditor.DateTimeEditor) dtpe.getCustomEditor();
        flush();
        dtpe.setValue(date(2005, 6, 15, 14, 35, 0));
        flush();
        assertEquals(date(2005, 6, 15, 14, 35, 0), dtpe.getValue());

        dtpe.addPropertyChangeListener(events::add);
        ((JComboBox) ((TimePropertyEditor.TimeEditor) editor.getComponent(3)).getComponent(2)).setSelectedItem("50");
        // The minute combo is component 2 of the time part, which is component 3 of the date-time
        // editor; choosing 50 changes only the minutes.
        assertEquals(date(2005, 6, 15, 14, 50, 0), dtpe.getValue());

        // Component 1 of the date-time editor is its date text field.
        DatePropertyEditor.DateEditor dateField = (DatePropertyEditor.DateEditor) editor.getComponent(1);
        events.clear();
        dateField.setText("not a date");
        flush();
        assertSame(dateField.errorBorder, dateField.getBorder());
        assertFalse("change still reaches listeners", events.isEmpty());
    }
}
