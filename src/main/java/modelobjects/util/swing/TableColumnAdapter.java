package modelobjects.util.swing;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import modelobjects.util.ReverseComparator;

/**
 * Maps the row model objects of a {@link ModelListTableModel} to the cells
 * of one table column. Besides the column values it holds the label, the
 * widths, the renderer and editor, and the comparators used to sort the rows
 * by this column.
 */

public abstract class TableColumnAdapter
{

	// ------------------------------------------------------------------
	// Constructors :

	public TableColumnAdapter(String label,
			boolean editable,
			Class columnClass,
			int minWidth,
			int preferredWidth,
			int maxWidth)
	{
		this(label, editable, columnClass, minWidth, preferredWidth, maxWidth,
				null, null);
	}

	/**
	 * A null renderer or editor leaves the JTable's default for the column
	 * class in use.
	 */
	public TableColumnAdapter(String label,
			boolean editable,
			Class columnClass,
			int minWidth,
			int preferredWidth,
			int maxWidth,
			TableCellRenderer cellRenderer,
			TableCellEditor cellEditor)
	{
		this.label = label;
		this.editable = editable;
		this.columnClass = columnClass;
		this.minWidth = minWidth;
		this.preferredWidth = preferredWidth;
		this.maxWidth = maxWidth;
		this.cellRenderer = cellRenderer;
		this.cellEditor = cellEditor;
		setRowComparator(new ColumnValueComparator());
	}

	// ------------------------------------------------------------------
	// Column values :

	public abstract Object getColumnValue(Object rowModel, int rowNumber);

	public abstract void setColumnValue(Object rowModel, Object value);

	public boolean isColumnEditable(Object rowModel)
	{
		return editable;
	}

	public Class getColumnClass()
	{
		return columnClass;
	}

	// ------------------------------------------------------------------
	// View attributes :

	/**
	 * Make the TableColumn showing this column at the given model index.
	 */
	public TableColumn makeModelPropertyTableColumn(int modelIndex)
	{
		tableColumn =
				new TableColumn(modelIndex, preferredWidth, cellRenderer, cellEditor);
		tableColumn.setHeaderValue(label);
		tableColumn.setMinWidth(minWidth);
		tableColumn.setMaxWidth(maxWidth);
		return tableColumn;
	}

	public TableCellRenderer getCellRenderer()
	{
		return cellRenderer;
	}

	public void setCellRenderer(TableCellRenderer cellRenderer)
	{
		this.cellRenderer = cellRenderer;
		if (tableColumn != null) {
			tableColumn.setCellRenderer(cellRenderer);
		}
	}

	public TableCellEditor getCellEditor()
	{
		return cellEditor;
	}

	public void setCellEditor(TableCellEditor cellEditor)
	{
		this.cellEditor = cellEditor;
		if (tableColumn != null) {
			tableColumn.setCellEditor(cellEditor);
		}
	}

	// ------------------------------------------------------------------
	// Sorting :

	public boolean isColumnSortable()
	{
		return columnSortable;
	}

	public void setColumnSortable(boolean columnSortable)
	{
		this.columnSortable = columnSortable;
	}

	/**
	 * Return the comparator ordering the row models in ascending order. By
	 * default it compares the values of this column.
	 */
	public Comparator getRowComparator()
	{
		return rowComparator;
	}

	public void setRowComparator(Comparator rowComparator)
	{
		this.rowComparator = rowComparator;
	}

	/**
	 * Return the comparator ordering the row models in descending order.
	 */
	public Comparator getReverseRowComparator()
	{
		return ReverseComparator.makeReverseComparator(rowComparator);
	}

	/**
	 * Compares two row models by their values in this column: null first,
	 * then Comparable values in their natural order, any others by their
	 * strings.
	 */
	protected class ColumnValueComparator implements Comparator
	{
		public int compare(Object rowModel1, Object rowModel2)
		{
			Object value1 = getColumnValue(rowModel1, -1);
			Object value2 = getColumnValue(rowModel2, -1);
			if (value1 == null || value2 == null) {
				return value1 == value2 ? 0 : value1 == null ? -1 : 1;
			}
			if (value1 instanceof Comparable) {
				return ((Comparable) value1).compareTo(value2);
			}
			return value1.toString().compareTo(value2.toString());
		}
	}

	// ------------------------------------------------------------------
	// Slots and members :

	private String label;

	private boolean editable;

	private Class columnClass;

	private int minWidth;

	private int preferredWidth;

	private int maxWidth;

	private TableCellRenderer cellRenderer;

	private TableCellEditor cellEditor;

	// The column most recently made, kept so that a later renderer or
	// editor reaches the table.
	private TableColumn tableColumn;

	private boolean columnSortable = true;

	private Comparator rowComparator;

}
