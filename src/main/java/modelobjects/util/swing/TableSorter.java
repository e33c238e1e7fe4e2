package modelobjects.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * A mouse listener for the header of a JTable showing a
 * {@link ModelListTableModel}. A click on a column header sorts the rows by
 * that column, ascending first and reversing the order on a repeated click.
 * Columns whose adapter is not sortable are left alone.
 */

public class TableSorter extends MouseAdapter
{

	public TableSorter(JTable table)
	{
		this.table = table;
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		// The model is read at click time, since it may be set after the
		// sorter is added.
		if (!SwingUtilities.isLeftMouseButton(event)
				|| !(table.getModel() instanceof ModelListTableModel)) {
			return;
		}
		int viewColumn = table.getColumnModel().getColumnIndexAtX(event.getX());
		if (viewColumn >= 0) {
			ModelListTableModel tableModel = (ModelListTableModel) table.getModel();
			tableModel.sortByColumn(table.convertColumnIndexToModel(viewColumn));
			table.getTableHeader().repaint();
		}
	}

	private JTable table;

}
