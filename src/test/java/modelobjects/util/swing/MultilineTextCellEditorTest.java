/*
 * Tests MultilineTextCellEditor in a JTable with two rows. The tests check that typing more lines
 * grows only the edited row, that Tab is consumed, ends the edit and commits the text, and that a
 * mouse click starts editing only with a click count of 2 or more, while a null event always does.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class MultilineTextCellEditorTest {

    @Test
    public void rowGrowsWithTheTextAndTabCommitsTheEdit() throws Exception {
        JTable table = new JTable(new DefaultTableModel(new Object[][] { { "x" }, { "y" } }, new Object[] { "Text" }));
        MultilineTextCellEditor editor = new MultilineTextCellEditor();
        table.getColumnModel().getColumn(0).setCellEditor(editor);
        // The default row height is the baseline for the growth checks.
        int rowHeight = table.getRowHeight();

        assertTrue(table.editCellAt(0, 0));
        assertEquals("x", editor.getJTextPane().getText());
        editor.getJTextPane().setText("one\ntwo\nthree\nfour");
        // An empty task run with invokeAndWait lets any resize queued by the text change run
        // before the heights are read.
        SwingUtilities.invokeAndWait(() -> { });
        // Four lines need more than twice the default height, and row 1 keeps its default.
        assertTrue(table.getRowHeight(0) > 2 * rowHeight);
        assertEquals(rowHeight, table.getRowHeight(1));

        MultilineTextCellEditor.CellEditorJTextPane pane = (MultilineTextCellEditor.CellEditorJTextPane) editor.getJTextPane();
        KeyEvent tab = new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t');
        // The key event is processed directly; Tab is consumed instead of moving focus, and
        // editing stops with the pane text stored in the cell.
        pane.processKeyEvent(tab);
        assertTrue(tab.isConsumed());
        assertFalse(table.isEditing());
        assertEquals("one\ntwo\nthree\nfour", table.getValueAt(0, 0));
    }

    @Test
    public void mouseStartsEditingOnlyAfterEnoughClicks() {
        MultilineTextCellEditor editor = new MultilineTextCellEditor();
        JTable table = new JTable(1, 1);
        // A single click is rejected and a double click accepted; a null event counts as editable.
        assertFalse(editor.isCellEditable(new java.awt.event.MouseEvent(table, 0, 0, 0, 1, 1, 1, false)));
        assertTrue(editor.isCellEditable(new java.awt.event.MouseEvent(table, 0, 0, 0, 1, 1, 2, false)));
        assertTrue(editor.isCellEditable(null));
    }
}
