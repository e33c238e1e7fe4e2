/*
 * Tests the range-checked number editors. Each test builds an editor with a number type and
 * bounds, then drives it through setValue, setAsText and its text field. Out-of-range,
 * fractional-for-integer or wrongly typed input is expected to raise IllegalArgumentException.
 */
package modelobjects.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

public class NumberPropertyEditorsTest {

    /**
     * Passes only when r throws IllegalArgumentException. fail() raises an AssertionError, which
     * this catch does not take, so a call that returns normally fails the test.
     */
    static void refused(Runnable r) {
        try {
            r.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void numbersWithinRangeAreAcceptedAndOthersRefused() {
        NumberPropertyEditor npe = new NumberPropertyEditor("n", Integer.class, 1, 10);
        JTextField field = (JTextField) npe.getCustomEditor();
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        npe.addPropertyChangeListener(events::add);

        npe.setAsText("5");
        assertEquals(Integer.valueOf(5), npe.getValue());
        assertFalse(events.isEmpty());
        npe.setValue(Integer.valueOf(7));
        assertEquals("7", field.getText());

        // 11 is above the maximum 10, 0 is below the minimum 1, 1.5 is a fraction for an Integer
        // editor and Boolean is not a number; the field keeps showing 7 afterwards.
        refused(() -> npe.setAsText("11"));
        refused(() -> npe.setValue(Integer.valueOf(0)));
        refused(() -> npe.setAsText("1.5"));
        refused(() -> npe.setValue(Boolean.TRUE));
        assertEquals("7", field.getText());

        // Text typed straight into the field is not refused at once: only the background changes,
        // and the bad value surfaces when getValue is called.
        field.setText("20");
        assertNotEquals(Color.white, field.getBackground());
        refused(() -> npe.getValue());
        field.setText("8");
        assertEquals(Color.white, field.getBackground());

        field.setText("");
        assertNull(npe.getValue());
    }

    @Test
    public void floatingTypesTakeFractionsAndOnlyNumberTypesAreAllowed() {
        NumberPropertyEditor npe = new NumberPropertyEditor("d", Double.class, null, 2.5);
        // setValue also takes a numeric String and stores it as a Double, and a null minimum is
        // accepted.
        npe.setValue("1.5");
        assertEquals(Double.valueOf(1.5), npe.getValue());
        refused(() -> npe.setAsText("2.6"));
        refused(() -> new NumberPropertyEditor("s", String.class, null, null));
    }

    @Test
    public void numberStringsStayStringsWithinRange() {
        // The value stays a String within the Long range 0 to 100, a null value reads back as "0",
        // and a non-String number is refused.
        NumberStringPropertyEditor nspe = new NumberStringPropertyEditor("s", Long.class, 0, 100);
        JTextField field = (JTextField) nspe.getCustomEditor();
        nspe.setValue("42");
        assertEquals("42", nspe.getValue());
        nspe.setValue(null);
        assertEquals("0", nspe.getAsText());

        refused(() -> nspe.setAsText("101"));
        refused(() -> nspe.setValue(Integer.valueOf(5)));
        field.setText("abc");
        assertNotEquals(Color.white, field.getBackground());
        refused(() -> nspe.getValue());
    }
}
