package modelobjects.util.swing;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import modelobjects.util.WrapperRuntimeException;

/**
 * Table model backed by a list of beans. Each column is mapped to a specific
 * property of the beans by use of "property descriptors", obtained via
 * Introspector utilities.
 * 
 * <p>
 * This model will hold its table column model internally rather than assuming
 * one will be provided when this table model is plugged into a JTable.
 */
public class BeanListTableModel extends AbstractTableModel {
  /**
   * @param elementClass
   *          Class of bean for each element of the contents list
   * @param includeRowNumberColumn
   *          if true, the first column will be filled with the row number
   *          starting from 1,2,3... This column, if included, will not be
   *          counted in columnPropertyNames or columnHeaders.
   * @param columnPropertyNames
   *          array of property "names" for columns, even if there is a column
   *          for row numbers.
   * @param columnHeaders
   *          array of headers for the columns. Should match the length and
   *          order of columnPropertyNames.
   * @param contents
   *          the actual data for the table.
   */
  public BeanListTableModel(Class elementClass, boolean includeRowNumberColumn,
      String[] columnPropertyNames, String[] columnHeaders, List contents)
      throws IntrospectionException {
    // This must be set before both init calls, which read it to shift every property column by
    // one.
    this.includeRowNumberColumn = includeRowNumberColumn;
    // The column mapping is built before the column model, as initColumnModel requires.
    initColumnMapping(elementClass, columnPropertyNames);
    initColumnModel(columnHeaders);
    this.contents = contents;
  }

  public List getContents() {
    return contents;
  }

  public void setContents(List contents) {
    // A null list throws at contents.size() below.
    this.contents = contents;
    invalidateCellCache();
    fireTableDataChanged();
    fireTableStructureChanged();
    if (contents.size() > 0) {
      fireTableRowsInserted(0, contents.size() - 1);
    }
  }

  //
  // Overrides of AbstractTableModel:
  //

  public void fireTableChanged(TableModelEvent event) {
    // Every event fired by this model passes through here, so any fire call also empties the
    // one-cell cache.
    invalidateCellCache();
    super.fireTableChanged(event);
  }

  public int getRowCount() {
    return contents.size();
  }

  public int getColumnCount() {
    // Includes the row-number slot. Two property names plus the row column give 3.
    return columnProperties.length;
  }

  public boolean isCellEditable(int row, int column) {
    // Check for the row number column or other non-configurable column.
    // Restrict to only columns that have a write method.
    if ((column == 0) && includeRowNumberColumn) {
      return false;
    } else {
      PropertyDescriptor propDesc = columnProperties[column];
      if (propDesc.getWriteMethod() != null) {
        return true;
      }
      return false;
    }
  }

  public Object getRowModel(int row) {
    return contents.get(row);
  }

  public void insertRow(Object model, int index) {
    contents.add(index, model);
    fireTableRowsInserted(index, index);
  }

  public void deleteRow(int index) {
    contents.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public void clear() {
    int numRows = contents.size();
    if (numRows > 0) {
      contents.clear();
      fireTableRowsDeleted(0, numRows - 1);
    }
  }

  public void rowChanged(int index) {
    fireTableRowsUpdated(index, index);
  }

  public Object getValueAt(int row, int column) {

    // Return cached value if we have it.
    // getValueAt(row, col) tends to get called repeatedly for the same
    // cell, so it's worth it to buffer the last access.
    if ((row == lastRow) && (column == lastCol)) {
      return lastVal;
    }

    // Fabricated row number is returned if this column is mapped to it
    if ((column == 0) && includeRowNumberColumn) {
      // Row 0 shows 1. This value is not cached.
      return new Integer(row + 1);
    }

    // Ok, real lookup. Calls the appropriate "getXXX" method in the bean.
    Object rowModel = contents.get(row);
    Method getter = columnProperties[column].getReadMethod();
    try {
      Object value = getter.invoke(rowModel, null);
      // Store in cache
      lastRow = row;
      lastCol = column;
      lastVal = value;
      return value;
    } catch (IllegalAccessException e1) {
      throw new WrapperRuntimeException(e1);
    } catch (InvocationTargetException e2) {
      // Unwraps so the getter's own exception is what callers see.
      throw new WrapperRuntimeException(e2.getTargetException());
    }
  }

  public void setValueAt(Object value, int row, int column) {

    // Clears the cache so the next read goes to the bean. No update event is fired here.
    invalidateCellCache();

    // Ok, real lookup. Calls the appropriate "setXXX" method in the bean.

    Object rowModel = contents.get(row);
    Method setter = columnProperties[column].getWriteMethod();

    try {
      setter.invoke(rowModel, new Object[] { value });
    } catch (IllegalAccessException e1) {
      throw new WrapperRuntimeException(e1);
    } catch (InvocationTargetException e2) {
      throw new WrapperRuntimeException(e2.getTargetException());
    }
  }

  //
  // -----
  //

  public void setColumnCellRenderer(int columnIndex, TableCellRenderer cellRenderer) {
    TableColumn tableColumn = tableColumnModel.getColumn(columnIndex);
    tableColumn.setCellRenderer(cellRenderer);
  }

  public void setColumnCellEditor(int columnIndex, TableCellEditor cellEditor) {
    TableColumn tableColumn = tableColumnModel.getColumn(columnIndex);
    tableColumn.setCellEditor(cellEditor);
  }

  public TableColumnModel getTableColumnModel() {
    return tableColumnModel;
  }

  public Class getColumnClass(int columnIndex) {
    // The row number column has no property descriptor
    if ((columnIndex == 0) && includeRowNumberColumn) {
      return Integer.class;
    }
    return columnProperties[columnIndex].getPropertyType();
  }

  //
  // Internal methods
  //

  private void initColumnMapping(Class elementClass, String[] columnPropertyNames)
      throws IntrospectionException {
    // With row numbers on and names ["a","b"], the array has length 3 and "a" sits at index 1.
    int bump = (includeRowNumberColumn ? 1 : 0);
    this.elementClass = elementClass;
    this.columnPropertyNames = columnPropertyNames;
    columnProperties = new PropertyDescriptor[columnPropertyNames.length + bump];

    BeanInfo beanInfo = Introspector.getBeanInfo(elementClass);
    PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();

    for (int i = 0; i < columnPropertyNames.length; i++) {
      String colPropName = columnPropertyNames[i];
      for (int j = 0; j < propDescs.length; j++) {
        PropertyDescriptor propDesc = propDescs[j];
        if (propDesc.getName().equals(colPropName)) {
          columnProperties[i + bump] = propDesc;
          break;
        }
      }
      // A missing property is printed and refused.
      if (columnProperties[i + bump] == null) {
        System.out.println("!!! ERROR: Could not find property named " + colPropName);
        throw new IntrospectionException("Could not find property named " + colPropName);
      }
    }
  }

  /**
   * Must be called only after columnProperties and columnPropertyNames are
   * already initialized.
   */
  private void initColumnModel(String[] columnHeaders) {

    tableColumnModel = new DefaultTableColumnModel();
    int bump = (includeRowNumberColumn ? 1 : 0);

    if (includeRowNumberColumn) {
      // Model index 0, 50 wide, with no editor.
      TableColumn column = new TableColumn(0, 50, new DefaultTableCellRenderer(), null);
      column.setHeaderValue("Row");
      tableColumnModel.addColumn(column);
    }

    for (int i = 0; i < columnHeaders.length; i++) {
      TableCellRenderer cellRenderer = new DefaultTableCellRenderer();
      TableCellEditor cellEditor = new DefaultCellEditor(new JTextField());
      // The model index is shifted by bump to match columnProperties. Headers are assumed to line
      // up with the property names.
      TableColumn column = new TableColumn(i + bump, 150, cellRenderer, cellEditor);
      column.setHeaderValue(columnHeaders[i]);
      tableColumnModel.addColumn(column);
    }
  }

  private void invalidateCellCache() {
    // -1 never matches a real row or column.
    lastRow = -1;
    lastCol = -1;
    lastVal = null;
  }

  private Class elementClass;

  private String[] columnPropertyNames;

  private PropertyDescriptor[] columnProperties;

  private List contents;

  private TableColumnModel tableColumnModel;

  private boolean includeRowNumberColumn;

  //
  // Buffered last value
  //
  private int lastRow = -1;

  private int lastCol = -1;

  private Object lastVal = null;
}
