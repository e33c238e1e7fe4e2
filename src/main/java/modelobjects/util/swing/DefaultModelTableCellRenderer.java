package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that sets cell colors to look like the current look-and-feel, but
 * with modification for when the table is in focus and modification for when
 * the table is not in focus.
 */
public class DefaultModelTableCellRenderer extends DefaultTableCellRenderer {

  DefaultModelTableCellRenderer() {
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
        column);

    // Colors follow the table's row selection rather than the isSelected argument, so a whole row
    // shares one color.
    if (!table.isRowSelected(row)) {
      // This item isn't selected.
      result.setBackground(table.getBackground());
      result.setForeground(table.getForeground());
    } else if (!tableHasFocus(table)) {
      // Says the item is selected, but table doesn't
      // have focus; dim the selection
      result.setBackground(nonFocusSelectionBackground);
      result.setForeground(Color.black);
    } else {
      // Table and item have focus, show selection
      result.setBackground(selectionBackground);
      result.setForeground(selectionForeground);
    }
    return result;
  }

  protected boolean tableHasFocus(JTable table) {
    // Any focused component inside the table's hierarchy, such as a cell editor, counts as table
    // focus.
    Component focusOwner = SwingUtilities.findFocusOwner(table);
    if (focusOwner != null) {
      return true;
    } else {
      return false;
    }
  }

  Color nonFocusSelectionBackground = new Color(216, 216, 216);

  /**
   * This is copied once when the renderer is built, so a later look-and-feel change is not
   * reflected. If the key has no value it throws NullPointerException.
   */
  Color selectionForeground = new Color(UIManager.getColor("Table.selectionForeground").getRGB());

  Color selectionBackground = new Color(UIManager.getColor("Table.selectionBackground").getRGB());
}
