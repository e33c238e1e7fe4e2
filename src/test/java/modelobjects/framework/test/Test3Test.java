/*
 * Drives the Test3 demo window on the Swing event thread by pressing its buttons by label, filling
 * its form fields and clicking its table header. It then checks the Person rows, the selected row
 * and which fields are enabled. One scenario runs in sequence, so each step depends on the rows
 * left by the steps before it.
 */
package modelobjects.framework.test;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import modelobjects.util.swing.ModelListTableModel;
import modelobjects.util.swing.SwingFinder;

import org.junit.Test;

/**
 * The Person table and form of Test3, driven through its buttons' actions, its fields and its
 * table header.
 */
public class Test3Test
{
    Test3 t;
    JTable table;

    /**
     * Finds the button by its label and asserts it is enabled before clicking, so an unavailable
     * action fails with the button's name.
     */
    void press(String button)
    {
        JButton b = SwingFinder.button(t.window.getContentPane(), button);
        assertTrue(button + " enabled", b.isEnabled());
        b.doClick();
    }

    /**
     * Reads the Person behind a row from the table model; after the header sort, that model's
     * order is the sorted one.
     */
    Test3.Person row(int i) { return (Test3.Person) ((ModelListTableModel) table.getModel()).getRowModel(i); }

    /**
     * Adds a person: New resets gender to male, and Apply commits the person and adds the row.
     */
    void newPerson(String first, String last, String age, boolean female)
    {
        press("New");
        assertEquals("male", t.genderField.getSelectedItem());
        t.firstNameField.setText(first);
        t.lastNameField.setText(last);
        ((javax.swing.JTextField) t.ageField).setText(age);
        if (female) t.genderField.setSelectedItem("female");
        press("Apply");
    }

    @Test
    public void personTableAndForm() throws Exception
    {
        // The whole scenario runs on the event thread; checked exceptions are wrapped so they fail
        // the test, and the window is disposed either way.
        SwingUtilities.invokeAndWait(() -> {
            try { run(); } catch (Exception e) { throw new RuntimeException(e); }
            finally { if (t != null) t.window.dispose(); }
        });
    }

    void run() throws Exception
    {
        t = new Test3();
        // pack gives the window's components real sizes before the header and table are used.
        t.window.pack();
        table = SwingFinder.find(t.window.getContentPane(), JTable.class).get(0);
        JComboBox hair = (JComboBox) t.hairColorField;

        press("New");
        // Hair color is open only for a female person.
        assertFalse(hair.isEnabled());                   // male
        t.genderField.setSelectedItem("female");
        assertTrue(hair.isEnabled());
        hair.setSelectedIndex(2);                        // Red
        t.happyField.setSelected(true);
        t.firstNameField.setText("Ann");
        t.lastNameField.setText("Smith");
        ((javax.swing.JTextField) t.ageField).setText("34");
        press("Apply");
        // Apply adds the new person as the only row and selects it.
        assertEquals(1, table.getRowCount());
        assertEquals(0, table.getSelectedRow());
        assertEquals("Person[Ann Smith, happy=true, gender=female, age=34, hair-color="
                     + Color.red + "]", row(0).toString());
        // The last name is editable only while the person is new.
        assertFalse(t.lastNameField.isEditable());       // only for a new person

        newPerson("Bob", "Adams", "21", false);
        assertEquals(2, table.getRowCount());

        // a click on the Last Name header sorts by it
        JTableHeader header = table.getTableHeader();
        // Column 2 is Last Name; the click lands 5 pixels inside its header cell.
        Rectangle r = header.getHeaderRect(2);
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                            r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        // Sorted by last name, Adams comes before Smith.
        assertEquals("Adams", row(0).getLastName());
        newPerson("Cy", "Brown", "50", false);
        // The new Brown is placed in sorted order, between Adams and Smith, and selected.
        assertEquals("Brown", row(1).getLastName());
        assertEquals(1, table.getSelectedRow());

        // select Ann: the form shows her; Reset, Apply, Undo, Redo
        table.setRowSelectionInterval(2, 2);
        assertEquals("Ann", t.firstNameField.getText());
        assertEquals("female", t.genderField.getSelectedItem());
        assertTrue(hair.isEnabled());
        t.firstNameField.setText("Anna");
        // Reset discards the typed "Anna".
        press("Reset");
        assertEquals("Ann", t.firstNameField.getText());
        ((javax.swing.JTextField) t.ageField).setText("35");
        press("Apply");
        assertEquals(35, row(2).getAge());
        // The age column reads the bean's new value.
        assertEquals(35, table.getValueAt(2, 3));
        press("Undo");
        assertEquals(34, row(2).getAge());
        // Undo restores both the bean and the field's text.
        assertEquals("34", ((javax.swing.JTextField) t.ageField).getText());
        press("Redo");
        assertEquals(35, row(2).getAge());

        // a name with a space is refused and the table keeps the old one
        t.firstNameField.setText("Ann Marie");
        press("Apply");
        // The setter refuses the space, so the bean and the table keep "Ann"; Reset then clears
        // the typed text.
        assertEquals("Ann", row(2).getFirstName());
        assertEquals("Ann", table.getValueAt(2, 1));
        press("Reset");

        table.setRowSelectionInterval(0, 0);
        // Row 0 is Adams, who is male, so hair color locks.
        assertFalse(hair.isEnabled());
        press("Delete...");
        // Delete removes Adams, and Brown moves to the first row.
        assertEquals(2, table.getRowCount());
        assertEquals("Brown", row(0).getLastName());
    }
}
