/*
 * Tests the colour editor's combo box and the multi-select editor's two-list dialog. Tests that
 * open a modal dialog are skipped when headless and use answerDialog to drive it from a Swing
 * timer. Each test then checks the editor's value and how many property-change events were fired.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class ColorAndMultiSelectPropertyEditorsTest {

    /**
     * Kept as a field because JUnit makes a fresh instance per test, which gives each test an
     * empty list.
     */
    List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

    /** runs opener on the event thread and answers the modal dialog it opens; a dialog the answer leaves open is closed */
    static void answerDialog(Runnable opener, Consumer<JDialog> answer) throws Exception {
        // The timer fires on the event thread every 100 ms. It is started before opener because a
        // modal dialog blocks opener until it closes, and the timer's ticks still run while the
        // dialog is showing.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Stopping before answering keeps a later tick from answering the same dialog
                    // twice.
                    timer.stop();
                    try {
                        answer.accept((JDialog) w);
                    } finally {
                        w.dispose();
                    }
                    return;
                }
            }
        });
        // invokeAndWait returns only after opener does, which is after the dialog closes, so the
        // caller sees the final editor value.
        SwingUtilities.invokeAndWait(() -> {
            timer.start();
            opener.run();
        });
    }

    @Test
    public void presetAndKnownColorsSelectTheirEntries() {
        ColorPropertyEditor cpe = new ColorPropertyEditor();
        JComboBox combo = (JComboBox) cpe.getCustomEditor();
        cpe.addPropertyChangeListener(events::add);

        // Choosing an entry in the combo fires one event, and index 2 is expected to be red.
        combo.setSelectedIndex(2);
        assertEquals(Color.red, cpe.getValue());
        assertEquals(1, events.size());

        cpe.setValue(Color.blue);
        assertEquals("Blue", combo.getSelectedItem().toString());
        Color custom = new Color(10, 20, 30);
        // A colour that matches no named entry goes to the last entry, a button whose ColorIcon
        // takes that colour.
        cpe.setValue(custom);
        JButton last = (JButton) combo.getItemAt(combo.getItemCount() - 1);
        assertSame(last, combo.getSelectedItem());
        assertEquals(custom, ((ColorIcon) last.getIcon()).getColor());
        assertEquals(custom, cpe.getValue());
        assertEquals("setValue fires nothing", 1, events.size());
    }

    @Test
    public void customColorComesFromTheChooserDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ColorPropertyEditor cpe = new ColorPropertyEditor();
        JComboBox combo = (JComboBox) cpe.getCustomEditor();
        cpe.addPropertyChangeListener(events::add);
        Color custom = new Color(1, 2, 3);
        // Selecting the last entry opens the colour chooser. The answer sets the colour and
        // presses OK.
        answerDialog(() -> combo.setSelectedIndex(combo.getItemCount() - 1), dialog -> {
            SwingFinder.find(dialog, JColorChooser.class).get(0).setColor(custom);
            SwingFinder.button(dialog, "OK").doClick();
        });
        assertEquals(custom, cpe.getValue());
        assertEquals(custom, ((ColorIcon) ((JButton) combo.getSelectedItem()).getIcon()).getColor());
        assertEquals(1, events.size());
    }

    @Test
    public void valuesAreChosenInTheTwoListDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        TwoListSelection chooser = new TwoListSelection(Arrays.asList("a", "b", "c"));
        MultiSelectPropertyEditor mpe = new MultiSelectPropertyEditor(chooser);
        Container editor = (Container) mpe.getCustomEditor();
        JTextField field = SwingFinder.find(editor, JTextField.class).get(0);
        // The value is set before the listener is added, so only edits made through the dialog are
        // counted.
        mpe.setValue(new String[] { "b" });
        mpe.addPropertyChangeListener(events::add);
        assertEquals("b", field.getText());

        answerDialog(() -> SwingFinder.button(editor, "Edit...").doClick(), dialog -> {
            JList available = SwingFinder.find(dialog, JList.class).get(0);
            // b is already chosen, so only a and c are offered, and adding a appends it after b.
            assertEquals(2, available.getModel().getSize());
            available.setSelectedIndex(0);
            SwingFinder.button(dialog, "Add >").doClick();
            SwingFinder.button(dialog, "OK").doClick();
        });
        assertArrayEquals(new String[] { "b", "a" }, (String[]) mpe.getValue());
        assertEquals("b, a", field.getText());
        assertEquals(1, events.size());

        answerDialog(() -> SwingFinder.button(editor, "Edit...").doClick(), dialog -> {
            JList chosen = SwingFinder.find(dialog, JList.class).get(1);
            chosen.setSelectedIndex(0);
            SwingFinder.button(dialog, "< Remove").doClick();
            // The chooser's selection already drops b while the dialog is open, yet Cancel leaves
            // the editor's value and event count unchanged.
            assertEquals(Arrays.asList("a"), chooser.getSelectedValues());
            SwingFinder.button(dialog, "Cancel").doClick();
        });
        assertArrayEquals(new String[] { "b", "a" }, (String[]) mpe.getValue());
        assertEquals(1, events.size());
    }

    @Test
    public void listValuesStayListsAndOtherValuesAreRefused() {
        MultiSelectPropertyEditor mpe = new MultiSelectPropertyEditor(new TwoListSelection(Arrays.asList("a", "b")));
        List value = new ArrayList(Arrays.asList("a"));
        mpe.setValue(value);
        // A List value is kept as the same instance rather than turned into an array, and a plain
        // String is refused.
        assertSame(value, mpe.getValue());
        try {
            mpe.setValue("a");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
