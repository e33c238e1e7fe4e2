package modelobjects.util.swing;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the header of a {@link ModelListTableModel} column: the label as
 * the table header draws it, with an arrow showing the sort direction when
 * the table is sorted by this column.
 */

public class HeaderCellRenderer implements TableCellRenderer
{

	public HeaderCellRenderer(ModelListTableModel tableModel,
			TableColumnAdapter columnAdapter)
	{
		this.tableModel = tableModel;
		this.columnAdapter = columnAdapter;
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
	{
		Component result = table.getTableHeader().getDefaultRenderer()
				.getTableCellRendererComponent(table, value, isSelected, hasFocus,
						row, column);
		// The default renderer is shared by all columns, so the icon is set
		// on every call.
		if (result instanceof JLabel) {
			int sortColumn = tableModel.getSortColumn();
			boolean sortedHere = sortColumn >= 0
					&& tableModel.getColumnAdapter(sortColumn) == columnAdapter;
			((JLabel) result).setIcon(!sortedHere ? null : UIManager.getIcon(
					tableModel.isSortedInAscendingOrder() ? "Table.ascendingSortIcon"
							: "Table.descendingSortIcon"));
		}
		return result;
	}

	private ModelListTableModel tableModel;

	private TableColumnAdapter columnAdapter;

}
