package modelobjects.util.swing;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table model backed by a List of row model objects. Each column of the
 * table is mapped to the row models by a {@link TableColumnAdapter}, which
 * supplies the column values, editability, renderer, editor and the
 * comparators used for sorting.
 * 
 * <p>
 * The list is bound in, not copied. Changes to it should be made through this
 * class so that the listeners are notified.
 */

public class ModelListTableModel extends AbstractTableModel
{

	// ------------------------------------------------------------------
	// Public properties :

	public static final String CONTENTS_PROPERTY = "contents";

	public static final String SORT_COLUMN_PROPERTY = "sortColumn";

	public static final String SORT_COMPARATOR_PROPERTY = "sortComparator";

	// ------------------------------------------------------------------
	// Constructor :

	public ModelListTableModel(Class rowModelClass,
			TableColumnAdapter[] columnAdapters,
			List contents)
	{
		this.rowModelClass = rowModelClass;
		this.columnAdapters = columnAdapters;
		// Built from columnAdapters, so the adapters must be assigned first.
		tableColumnModel = makeColumnModel();
		// Must exist before the setContents call below, which fires a property change through it.
		propertyChangeSupport = new PropertyChangeSupport(this);
		// contents must not be null, since setContents reads its size. The list is kept, not
		// copied, so later sorts reorder the caller's list.
		setContents(contents);
	}

	// ------------------------------------------------------------------
	// Contents, populating, refreshing table :

	public List getContents()
	{
		return contents;
	}

	public void setContents(List contents)
	{
		List oldContents = this.contents;
		this.contents = contents;

		// Force the cached cell value to be flushed so
		// that it will be recalculated whenever it is
		// viewed again.
        
		invalidateCellCache();

		// Cease sorting by column (contents may be of a different length)
		// 
		setSortedByColumn(-1, false);

		// Notify the TableModel (and the JTable) of the new status
		// of the entire table.
		// 
		fireTableDataChanged();

		fireTableStructureChanged();

		// An empty list fires no insert, because 0..-1 is not a valid row range.
		if (contents.size() > 0) {
			fireTableRowsInserted(0, contents.size() - 1);
		}
        
		// Old contents are null on the first call from the constructor, so that call always fires.
		// PropertyChangeSupport fires nothing when the old and new lists are equal and non-null.
		propertyChangeSupport.firePropertyChange(CONTENTS_PROPERTY,
				oldContents, contents);
	}

	// ------------------------------------------------------------------
	// Dynamic changing of columns in the model :

	protected void addColumn(int position, TableColumnAdapter columnAdapter)
	{
		invalidateCellCache();

		// Append the adapter, then make a corresponding TableColumn
		// and put it into the table column model at the given position.

		int numCols = columnAdapters.length;

		// The new adapter always goes at the end, so its model index is numCols. Only its view
		// position is chosen by the caller.
		TableColumnAdapter[] newAdapters = new TableColumnAdapter[numCols + 1];
		System.arraycopy(columnAdapters, 0, newAdapters, 0, numCols);
		newAdapters[numCols] = columnAdapter;
		columnAdapters = newAdapters;

		// The model index given to the column must match the adapter's slot in columnAdapters.
		TableColumn newCol = columnAdapter.makeModelPropertyTableColumn(numCols);
		newCol.setHeaderRenderer(new HeaderCellRenderer(this, columnAdapter));
		tableColumnModel.addColumn(newCol);
		// The column was just added last, at view index numCols. position must be a view index
		// from 0 to numCols.
		tableColumnModel.moveColumn(numCols, position);

		invalidateCellCache();
	}

	protected void removeColumn(int viewIndex, int modelIndex)
	{
		// viewIndex and modelIndex must name the same column. Adapters after modelIndex move down
		// one slot, and so do the model indexes of their columns and of the sort column.
		TableColumn tableColumn = tableColumnModel.getColumn(viewIndex);
		tableColumnModel.removeColumn(tableColumn);
		int numCols = columnAdapters.length;
		Vector v = new Vector(numCols);
		for (int i = 0; i < numCols; i++) {
			v.addElement(columnAdapters[i]);
		}
		v.remove(modelIndex);
		TableColumnAdapter[] newAdapters = new TableColumnAdapter[numCols - 1];
		v.copyInto(newAdapters);
		columnAdapters = newAdapters;
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
			TableColumn column = tableColumnModel.getColumn(i);
			if (column.getModelIndex() > modelIndex) {
				column.setModelIndex(column.getModelIndex() - 1);
			}
		}
		// Removing the sort column leaves the table unsorted.
		if (sortColumn >= modelIndex) {
			setSortedByColumn(sortColumn == modelIndex ? -1 : sortColumn - 1, sortedAscending);
		}
		invalidateCellCache();
	}

	// ------------------------------------------------------------------
	// Accessors :

	public TableColumnAdapter[] getColumnAdapters()
	{
		// Returns the live array, so writes into it change the model's columns.
		return columnAdapters;
	}

	public TableColumnAdapter getColumnAdapter(int modelColumnIndex)
	{
		return columnAdapters[modelColumnIndex];
	}

	/**
	 * Override the superclass method to invalidate the cell value cache
	 * whenever a table change is reported.
	 */
	@Override
	public void fireTableChanged(TableModelEvent event)
	{

		// Invalidate the cached cell value immediately before firing
		// the table changed event, so that listeners fetching values
		// in response to the event do not see a stale value.

		invalidateCellCache();

		super.fireTableChanged(event);

	}

	public int getRowCount()
	{
		return contents.size();
	}

	public int getColumnCount()
	{
		return columnAdapters.length;
	}

	public Object getRowModel(int row)
	{
		return contents.get(row);
	}

	public boolean isCellEditable(int row, int column)
	{
		return columnAdapters[column].isColumnEditable(getRowModel(row));
	}

	// ------------------------------------------------------------------
	// Modification by row/object :

	/**
	 * Locate the row which contains an object 'equal' (in the sense of
	 * .equals(Object)) to the argument. If the model's contents are sorted then
	 * the algorithm used is a binary search of log(N) order, otherwise a linear
	 * search is employed.
	 * <p>
	 * If the object is not found a value <= -1 is returned; if the value is
	 * negative one less than the negative of the insertion point, on the
	 * assumption that the insertion point is used to insert the object if it is
	 * not otherwise present. The insertion point is the point before which the
	 * object should be inserted to maintain the known ordering of the objects.
	 */
	public int getIndexOf(Object obj)
	{
		// Binary search is valid only while the rows stay in this comparator's order.
		// recheckSortedOrder drops the comparator once that order is broken.
		final Comparator comparator = sortComparator;
		if (comparator != null) {
			int lo = 0;
			// For an empty list hi is -1, so the loop never runs. cmp keeps its start value of 1
			// and the result is -1, meaning insert at 0.
			int hi = contents.size() - 1;
			int cmp = 1;
			int mid = 0;
			while (hi >= lo) {
				mid = (lo + hi) / 2;
				cmp = sortComparator.compare(obj, contents.get(mid));
				if (cmp > 0) {
					lo = mid + 1;
				}
				else if (cmp < 0) {
					hi = mid - 1;
				}
				else {
					break;
				}
			}
			if (cmp == 0) {
				if (contents.get(mid).equals(obj)) {
					return mid;
				}
				else {
					// We test for equality first because it is much faster
					// than the search comparison. The same test is made at
					// each location in the following loops. When
					// equality is not immediately detected we keep searching
					// in the indicated direction as long as the comparison
					// says the objects are equal. We stop when it becomes
					// non-zero, indicating that there are no more objects
					// to check.
					//
					for (int i = mid - 1; i >= 0; i--) {
						Object elem = contents.get(i);
						if (obj.equals(elem)) {
							return i;
						}
						else if (sortComparator.compare(obj, elem) != 0) {
							break;
						}
					}

					// Rows past hi already compared greater than obj, so the scan can stop at hi.
					for (int i = mid + 1; i <= hi; i++) {
						Object elem = contents.get(i);
						if (obj.equals(elem)) {
							return i;
						}
						else if (sortComparator.compare(obj, elem) != 0) {
							break;
						}
					}
				}
			}

			// lo is the insertion point. For rows ordered 1, 3, 5 and obj 4 the search ends with
			// lo = 2 and returns -3, which decodes to index 2. This assumes the contents really
			// are in sortComparator order.
			return -1 - lo;
		}
		else {
			int index = contents.indexOf(obj);
			// When unsorted the insertion point is the end. With 4 rows a miss returns -5, which
			// decodes to index 4.
			return index >= 0 ? index : -1 - contents.size();
		}
	}

	/**
	 * Insert a new row containing the given object into the model at the
	 * indicated row. The table is marked unsorted if the new row breaks the
	 * sorted order.
	 */
	public void insertRow(Object rowModel, int index)
	{
		contents.add(index, rowModel);
		fireTableRowsInserted(index, index);
		// Runs after the insert so that the neighbours of the new row exist for the check.
		recheckSortedOrder(index);
	}

	/**
	 * Insert a new row containing the given object at the position which keeps
	 * the current sort order, or at the end if the table is not sorted.
	 * Throws an IllegalStateException if the object is already in the table.
	 */
	public void insertRowMaintainSort(Object rowModel)
	{
		// Locate the insertion point and check to see if the model
		// is already in the list. (expensive but safe)

		int index = getIndexOf(rowModel);
		if (index >= 0) {
			if (contents.get(index).equals(rowModel)) {
				// Tempting as it is to insert the element twice it
				// would very soon be indentified as a programming error !
				throw new IllegalStateException(
						"attempt to insert object already in the table: "
								+ rowModel);
			}
		}
		else {
			// Decode the insertion point, see getIndexOf().
			index = -1 - index;
		}

		// No recheck is needed: a sorted table gets the slot its own order gives, and an unsorted
		// one appends.
		contents.add(index, rowModel);
		fireTableRowsInserted(index, index);
	}

	/**
	 * Remove the row from the model and therefore from the screen.
	 */
	public void deleteRow(int index)
	{
		contents.remove(index);
		fireTableRowsDeleted(index, index);
	}

	/**
	 * Remove an object from the model and therefore from the screen.
	 */
	public void delete(Object obj)
	{
		// A negative result means the object is absent, and then nothing is removed.
		int row = getIndexOf(obj);
		if (row >= 0) {
			deleteRow(row);
		}
	}

	/**
	 * Replace the modelObject at the indicated row with a new modelObject.
	 */
	public void replaceRow(Object rowModel, int index)
	{
		contents.set(index, rowModel);
		fireTableRowsUpdated(index, index);
		recheckSortedOrder(index);
	}

	/**
	 * Remove all rows, firing a single event for the removed range.
	 */
	public void clear()
	{
		int numRows = contents.size();
		// An empty list fires no event, because 0..-1 is not a valid row range.
		if (numRows > 0) {
			// Cleared before firing so listeners see zero rows.
			contents.clear();
			fireTableRowsDeleted(0, numRows - 1);
		}
	}

	/**
	 * Call this after changing a row model in place. It refreshes the row and drops the sort state
	 * if the row is now out of order.
	 */
	public void rowChanged(int index)
	{
		fireTableRowsUpdated(index, index);
		recheckSortedOrder(index);
	}

	/**
	 * Return the value of the cell at the indicated row and column.
	 * <p>
	 * The most recently retrieved value is cached and returned if the
	 * coordinats are the same.
	 */
	public Object getValueAt(int row, int column)
	{
		// The cache is keyed only by row and column. Any change to the contents or to a row model
		// that is not reported through a fire method can leave a stale value here.
		if (row == lastRow && column == lastCol) {
			return lastVal;
		}

		Object value =
				columnAdapters[column].getColumnValue(getRowModel(row), row);

		lastRow = row;
		lastCol = column;
		lastVal = value;
		return value;
	}

	/**
	 * Set the value of the cell to the indicated object, which is the result of
	 * an editing session. The value is passed to the column adapter for the
	 * row model, and the table is marked unsorted if the row is now out of
	 * order.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		// Cleared before the write so the next read of this cell fetches the new value.
		invalidateCellCache();
		columnAdapters[column].setColumnValue(getRowModel(row), value);
		recheckSortedOrder(row);
	}

	/**
	 * Return the cellRenderer that is assigned to this column.
	 */
	public TableCellRenderer getColumnCellRenderer(int columnIndex)
	{
		return columnAdapters[columnIndex].getCellRenderer();
	}

	public void setColumnCellRenderer(int columnIndex,
			TableCellRenderer cellRenderer)
	{
		columnAdapters[columnIndex].setCellRenderer(cellRenderer);
	}

	/**
	 * Return the cell editor that is assigned to this column.
	 */
	public TableCellEditor getColumnCellEditor(int columnIndex)
	{
		return columnAdapters[columnIndex].getCellEditor();
	}

	public void setColumnCellEditor(int columnIndex, TableCellEditor cellEditor)
	{
		columnAdapters[columnIndex].setCellEditor(cellEditor);
	}

	/**
	 * Return the <code>TableColumnModel</code> that represents the view
	 * attributes of the table columns.
	 */

	public TableColumnModel getTableColumnModel()
	{

		return tableColumnModel;
	}

	/**
	 * Return the column class reported by the column adapter of the column.
	 */
	public Class getColumnClass(int columnIndex)
	{
		return columnAdapters[columnIndex].getColumnClass();
	}

	// ------------------------------------------------------------------
	// Private methods :

	/**
	 * Construct a <code>TableColumnModel</code> representing the view
	 * attributes for the table columns. The <code>TableColumn</code> objects
	 * must match the columns reported by the <code>TableModel</code>.
	 */
	private DefaultTableColumnModel makeColumnModel()
	{
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();
		for (int i = 0; i < columnAdapters.length; ++i) {
			TableColumnAdapter columnAdapter = columnAdapters[i];
			// Column i carries model index i, tying it to columnAdapters[i].
			TableColumn column = columnAdapter.makeModelPropertyTableColumn(i);
			column.setHeaderRenderer(new HeaderCellRenderer(this, columnAdapter));
			tcm.addColumn(column);
		}
		return tcm;
	}

	/**
	 * Invalidate the cache which holds the most recently retrieved cell value.
	 */
	private void invalidateCellCache()
	{
		lastRow = -1;
		lastCol = -1;
		lastVal = null;
	}

	// ------------------------------------------------------------------
	// Column and row sorting :

	/**
	 * Allow table to be sorted by a particular column, reversing the ordering
	 * the second time the same column is sorted. This method contains the logic
	 * to determine if an ascending or descending order is applied for the
	 * designated column.
	 * <p>
	 * This method must be presented only a <i>model</i> column index.
	 */
	public void sortByColumn(int modelColumnIndex)
	{
		// If the selected column is already sorted then reverse the sense
		if (sortColumn == modelColumnIndex && sortedAscending) {
			// Repeat requests on one column alternate: ascending first, then descending, then
			// ascending again.
			sortByColumn(modelColumnIndex, false);
		}
		else {
			sortByColumn(modelColumnIndex, true);
		}
	}

	/**
	 * Sort the table by the indicated column. The model is updated immediately
	 * in the order specified and the <code>fireTableDataChanged</code> event
	 * sent to the <code>JTable</code> which causes it to reupdate the entire
	 * table display.
	 */
	public void sortByColumn(int modelColumnIndex, boolean ascending)
	{
		TableColumnAdapter columnAdapter = columnAdapters[modelColumnIndex];
		// Unsortable columns are ignored, and the sort state is left as it was.
		if (!columnAdapter.isColumnSortable()) {
			return;
		}

		Comparator comparator =
				ascending ? columnAdapter.getRowComparator() : columnAdapter
						.getReverseRowComparator();

		// Sorts a copy and refills the same List, so the bound-in list object is kept. Arrays.sort
		// on objects is stable, so rows that compare equal keep their relative order.
		Object[] modelArray = contents.toArray();
		Arrays.sort(modelArray, comparator);
		contents.clear();
		final int n = modelArray.length;
		for (int i = 0; i < n; i++) {
			contents.add(i, modelArray[i]);
		}

		// The sort state is set before the data event so that listeners reacting to it see the new
		// comparator.
		setSortedByColumn(modelColumnIndex, ascending);
		fireTableDataChanged();
	}

	/**
	 * Mark the table as sorted by a particular column in either ascending or
	 * descending order. This does not change the order of the model.
	 * <p>
	 * The set method be presented only a <i>model</i> column index.
	 */
	public void setSortedByColumn(int modelColumnIndex, boolean ascending)
	{
		final Comparator oldComparator = sortComparator;
		final int oldSortColumn = sortColumn;
		// -1 means unsorted. Any other value must be a valid model index.
		sortColumn = modelColumnIndex;

		sortedAscending = ascending;
		if (modelColumnIndex == -1) {
			sortComparator = null;
		}
		else {
			TableColumnAdapter columnAdapter = columnAdapters[modelColumnIndex];
			if (ascending) {
				sortComparator = columnAdapter.getRowComparator();
			}
			else {
				sortComparator = columnAdapter.getReverseRowComparator();
			}
		}

		if (oldSortColumn != sortColumn) {
			propertyChangeSupport.firePropertyChange(SORT_COLUMN_PROPERTY,
					oldSortColumn, sortColumn);
		}
		// This is an identity test. PropertyChangeSupport still drops the event if the two
		// comparators are equal.
		if (oldComparator != sortComparator) {
			propertyChangeSupport.firePropertyChange(SORT_COMPARATOR_PROPERTY,
					oldComparator, sortComparator);
		}
	}

	/**
	 * Return the comparator used to sort the rows, or null if not sorted.
	 */
	public Comparator getSortComparator()
	{
		return sortComparator;
	}

	/**
	 * Return <code>true</code> if the table is sorted, <code>false</code> if not
	 * sorted.
	 */
	public boolean isSorted()
	{
		if (sortComparator != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Re-check the sort order of the model after a call which may have changed
	 * the relationship between the rows around a given row.
	 */
	void recheckSortedOrder(int rowNumber)
	{

		// Recheck the order to see if it is still in the sorted order,
		// if there is a sorted order and the row is in the model.

		if (sortComparator != null && rowNumber >= 0) {
			// rowNumber must be below the row count. Only the two neighbours are checked, which is
			// enough because every other pair is assumed to be still in order.
			Object rowModel = getRowModel(rowNumber);

			// Compare with the rows before and after this row.

			boolean sorted = true;
			if (rowNumber > 0) {
				Object prevRowModel = getRowModel(rowNumber - 1);
				if (sortComparator.compare(prevRowModel, rowModel) > 0) {
					sorted = false;
				}
			}

			if (sorted && (rowNumber + 1) < contents.size()) {
				Object nextRowModel = getRowModel(rowNumber + 1);
				if (sortComparator.compare(rowModel, nextRowModel) > 0) {
					sorted = false;
				}
			}

			// The row is out of order, so the table is no longer sorted.

			if (!sorted) {
				// Only the sort state is cleared. The rows are not moved.
				setSortedByColumn(-1, false);
			}
		}
	}

	/**
	 * Return the column used to sort the rows, or -1 if not sorted.
	 */
	public int getSortColumn()
	{
		return sortColumn;
	}

	public boolean isSortedInAscendingOrder()
	{
		return sortedAscending;
	}

	// ------------------------------------------------------------------
	// Property change listener support :

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	// ------------------------------------------------------------------
	// Slots and members :

	// The class of the object which is the row model
	// an object of this class is what is stored in the
	// rows and accessed via getValueAt() et al.
	private Class rowModelClass;

	// The column adapters bind the objects in the model
	// to the columns of the list, it determines which columns
	// are shown and what exactly they access.
	//
	private TableColumnAdapter[] columnAdapters;

	// The view aspect of the columns.
	//
	private DefaultTableColumnModel tableColumnModel;

	// The contents of the model, it is bound in, not copied, so
	// the caller is nominally supposed to leave it alone. Unless
	// it notifies the ModelListTableModel of changes. TableModelListeners
	// of course need only listen to the ModelListTableModel.

	// WARNING: The contents are bound in. All modifications to the model
	// structure should happen through this class so that the view is updated
	// and listeners are notified.

	private List contents;

	/**
	 * Left at 0 by field initialisation, then set to -1 by the constructor's setContents call.
	 */
	private int sortColumn;

	/**
	 * Meaningful only while sortColumn is not -1.
	 */
	private boolean sortedAscending;

	/**
	 * Comparator used to order the rows, null if not ordered.
	 */
	private Comparator sortComparator;

	// The cached value of the most recently viewed cell.
	//
	private int lastRow = -1;

	/**
	 * -1 never matches a real cell, so this marks the cache as empty.
	 */
	private int lastCol = -1;

	private Object lastVal = null;

	// The property change support used to report changes in properties
	// of this model

	private PropertyChangeSupport propertyChangeSupport;

}
