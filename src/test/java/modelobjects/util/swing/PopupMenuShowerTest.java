/*
 * Shows a real frame holding a table and a button, then drives PopupMenuShower by calling its
 * listener methods directly on the event thread. Right-button release over row 1 selects that row
 * and shows the popup. A three-row selection is kept when the release lands inside it. The
 * button's action places the popup just below the button. The test is skipped in a headless
 * environment.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PopupMenuShowerTest {

    @Test
    public void rightClickSelectsTheRowAndButtonShowsTheMenuBelowIt() throws Exception {
        // The frame must be shown for popup visibility and screen locations to be read.
        assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(3, 2);
            JButton button = new JButton("Menu");
            JPopupMenu popup = new JPopupMenu();
            popup.add("Delete");
            PopupMenuShower shower = new PopupMenuShower(table, popup);
            JFrame frame = new JFrame();
            frame.add(table);
            frame.add(button, BorderLayout.SOUTH);
            frame.setBounds(100, 100, 300, 200);
            frame.setVisible(true);
            try {
                // Offsetting by 5 pixels puts the event inside row 1's cell.
                Rectangle row1 = table.getCellRect(1, 0, true);
                // The popup-trigger flag and button 3 make this a right-button release.
                shower.mouseReleased(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK,
                        row1.x + 5, row1.y + 5, 1, true, MouseEvent.BUTTON3));
                assertEquals(1, table.getSelectedRow());
                assertTrue(popup.isVisible());
                popup.setVisible(false);

                // A selection covering all three rows includes the clicked row and is expected to
                // survive the click.
                table.setRowSelectionInterval(0, 2);
                shower.mouseReleased(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK,
                        row1.x + 5, row1.y + 5, 1, true, MouseEvent.BUTTON3));
                assertEquals("multi-row selection kept", 3, table.getSelectedRowCount());
                popup.setVisible(false);

                // The button is the event source, so the popup is placed relative to the button.
                shower.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "menu"));
                Point below = button.getLocationOnScreen();
                // The popup's top is expected one pixel above the button's bottom edge: y = button
                // top + height - 1.
                below.y += button.getHeight() - 1;
                assertEquals(below, popup.getLocationOnScreen());
                popup.setVisible(false);
            } finally {
                // The frame is disposed even when an assertion fails, so no window outlives the
                // test.
                frame.dispose();
            }
        });
    }
}
