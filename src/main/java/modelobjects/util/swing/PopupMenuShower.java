package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * A listener that shows a popup menu when a mouse press or release is the
 * popup trigger, first selecting the table row or tree row under the mouse
 * if fewer than two rows are selected. As an action listener it shows the
 * menu below the component that fired the action, such as a button.
 * The menu is moved, if needed, so that it lies fully on the screen.
 *
 */
public class PopupMenuShower extends MouseAdapter implements ActionListener {
    
    /**
     * The cast picks the JTable constructor, since a bare null would be ambiguous.
     */
    public PopupMenuShower(JPopupMenu popupMenu) {
        this((JTable)null, popupMenu);
    }
    
    public PopupMenuShower(JTable table, JPopupMenu popupMenu) {
        this.table = table;
        this.popup = popupMenu;
    }

    public PopupMenuShower(JTree tree, JPopupMenu popupMenu) {
        this.tree = tree;
        this.popup = popupMenu;
    }

    /**
     * Both press and release are checked because platforms differ on which one is the popup
     * trigger.
     */
    public void mousePressed(MouseEvent event) {
        showMenuIfPopupTrigger(event);
    }
    
    public void mouseReleased(MouseEvent event) {
        showMenuIfPopupTrigger(event);
    }
    
    /**
     * Shows the popup menu at the bottom left of the component that fired
     * the action.
     *
     */
    public void actionPerformed(ActionEvent event) {
        Component comp = (Component)event.getSource();
        // A synthetic event at the component's bottom-left point carries the location to
        // ensurePopupFullyOnScreen. For example, a 24-pixel-high button gives y = 23.
        MouseEvent mouseEvent = new MouseEvent(comp, 0, 0, 0, 0, comp.getHeight()-1, 0, true);
        popup.show(comp, mouseEvent.getX(), mouseEvent.getY());
        ensurePopupFullyOnScreen(mouseEvent);
    }
    
    private void showMenuIfPopupTrigger(MouseEvent event) {
        if (popup.isPopupTrigger(event)) {
            // With two or more rows selected, the selection is kept so the menu acts on all of
            // them. Otherwise the row under the pointer is selected, and a click on empty space
            // leaves the selection as it is.
            if ((table != null) && table.getSelectedRowCount() < 2) {
                int row = table.rowAtPoint(new Point(event.getX(), event.getY()));
                if (row >= 0) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            else if ((tree != null) && tree.getSelectionCount() < 2) {
                int row = tree.getRowForLocation(event.getX(), event.getY());
                if (row >= 0) {
                    tree.setSelectionRow(row);
                }
            }
            popup.show(event.getComponent(), event.getX(), event.getY());
            ensurePopupFullyOnScreen(event);
        }
    }
    
    /**
     * Must run after show, because only then does the popup have its real size. If the popup would
     * cross the screen edge, it is flipped above or left of the point. For example, screen height
     * 1024, y 900 and popup height 200 give y 700.
     */
    void ensurePopupFullyOnScreen(MouseEvent event) {
        Component comp = event.getComponent();
        Dimension screenSize = comp.getToolkit().getScreenSize();
        Dimension popupSize = popup.getSize();
        Point loc = new Point(event.getX(), event.getY());
        SwingUtilities.convertPointToScreen(loc, comp);
        boolean mustFix = false;
        if (loc.y + popupSize.height > screenSize.height) {
            loc.y -= popupSize.height;
            mustFix = true;
        }
        if (loc.x + popupSize.width > screenSize.width) {
            loc.x -= popupSize.width;
            mustFix = true;
        }
        if (mustFix) {
            // show takes coordinates relative to the component, so the screen point is converted
            // back.
            SwingUtilities.convertPointFromScreen(loc, comp);
            popup.show(event.getComponent(), loc.x, loc.y);
        }
    }
    
    private JPopupMenu popup;
    private JTable table;
    private JTree tree;

}
