package modelobjects.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

import modelobjects.util.DefaultFileAdapter;
import modelobjects.util.FileAdapter;
import modelobjects.util.FileAdapterFilter;

/**
 * Table listing the children of one directory, one row per FileAdapter. Listens to its own timer
 * so that a positive refresh rate re-reads the directory.
 */
public class FileAdapterTable extends ModelTable implements ActionListener {

	/**
	Constructs a FileAdapterTable with default properties.
	*/
	
	public FileAdapterTable () {
		// All five columns and a rate of 0, so no refresh timer is created.
		this (0, "Name", "Type", "Owner", "Size", "Date");
		}

	/**
	Constructs a FileAdapterTable.
	@param refreshRateMillis the interval in milliseconds used to refresh the contents of the table;
		pass 0 to disable automatic refreshing.
	@param nameLabel the column label for file names; null to omit column.
	@param typeLabel the column label for file types; null to omit column.
	@param ownerLabel the column label for file owners; null to omit column.
	@param sizeLabel the column label for file sizes; null to omit column.
	@param dateLabel the column label for file dates; null to omit column.
	*/
	
	public FileAdapterTable (int refreshRateMillis, String nameLabel, String typeLabel, String ownerLabel, String sizeLabel, String dateLabel) {
		showFolders = true;
		// Starts with no rows. Rows appear once setDirectory is called.
		tableModel = new ModelListTableModel (
			FileAdapter.class,
			makeTableColumns (nameLabel, typeLabel, ownerLabel, sizeLabel, dateLabel),
		// array of TableColumnAdapter instances
			new ArrayList ()						// list of FileAdapter instances
			);
		// Column 0 is whichever label comes first in name, type, owner, size, date order, so it is
		// not always the name column.
		tableModel.sortByColumn (0, true);
		setModelListTableModel (tableModel);
		
		// A rate of 0 or below leaves refreshTimer null, and every timer call below is guarded
		// against that.
		if (refreshRateMillis > 0) {
			refreshTimer =
				new Timer (
					refreshRateMillis,				// delay in milliseconds between timer events
					this
					);								// ActionListener
			// The timer fires once. refresh restarts it when a reload finishes, so the next reload
			// is timed from the end of the last one and ticks cannot pile up during a slow
			// listing. It first starts in setDirectory.
			refreshTimer.setRepeats (false);
			}
		}

	public boolean getShowFolders () {
		return showFolders;
		}

	/**
	 * Takes effect only on the next setDirectory or refresh. The current rows are not re-read.
	 */
	public void setShowFolders (boolean showFolders) {
		this.showFolders = showFolders;
		}

	public FileAdapterFilter getFileAdapterFilter () {
		return fileAdapterFilter;
		}

	/**
	 * A null filter accepts every file. Folders never pass through it. Applies from the next
	 * reload.
	 */
	public void setFileAdapterFilter (FileAdapterFilter fileAdapterFilter) {
		this.fileAdapterFilter = fileAdapterFilter;
		}

	/**
	Removes and adds columns as necessary to match the given arguments.
	*/
	
	public void setTableColumns (String nameLabel, String typeLabel, String ownerLabel, String sizeLabel, String dateLabel) {
		// The current rows carry over to the new model. No sortByColumn call is made on it here,
		// so the old sort column and order are not reapplied.
		List contents = getModelListTableModel ().getContents ();
		TableColumnAdapter[] tableColumnAdapters = makeTableColumns (nameLabel, typeLabel, ownerLabel, sizeLabel, dateLabel);
		
		ModelListTableModel
			newTableModel =
				new ModelListTableModel (
					FileAdapter.class,				// table rows
					tableColumnAdapters,
				// array of TableColumnAdapter instances
					contents								// list of FileAdapter instances
					);
			
		setModelListTableModel (newTableModel);
		// setDirectory and refresh work through this field, so it must point at the model the
		// table now shows.
		tableModel = newTableModel;
		}

	/**
	Returns an array of TableColumnAdapter instances for the specified table column names.
	@param nameLabel the column label for file names; null to omit column.
	@param typeLabel the column label for file types; null to omit column.
	@param ownerLabel the column label for file owners; null to omit column.
	@param sizeLabel the column label for file sizes; null to omit column.
	@param dateLabel the column label for file dates; null to omit column.
	*/
	
	protected TableColumnAdapter[] makeTableColumns (String nameLabel, String typeLabel, String ownerLabel, String sizeLabel, String dateLabel) {
		// Two passes: count the non-null labels to size the array, then fill it in fixed order. A
		// null label shifts later columns left; with typeLabel null, owner lands at index 1. With
		// all labels null the array is empty.
		int num = 0;
		if (nameLabel != null) ++num;
		if (typeLabel != null) ++num;
		if (ownerLabel != null) ++num;
		if (sizeLabel != null) ++num;
		if (dateLabel != null) ++num;
		
		TableColumnAdapter[] result = new TableColumnAdapter[num];
		num = 0;
		if (nameLabel != null) result[num++] = new FileNameColumnAdapter (nameLabel);
		if (typeLabel != null) result[num++] = new FileTypeColumnAdapter (typeLabel);
		if (ownerLabel != null) result[num++] = new FileOwnerColumnAdapter (ownerLabel);
		if (sizeLabel != null) result[num++] = new FileSizeColumnAdapter (sizeLabel);
		if (dateLabel != null) result[num++] = new FileDateColumnAdapter (dateLabel);
		
		return result;
		}

	/**
	Sets the directory to be displayed in this table.<p>
	Passing a file object as argument will display the files and folders in the directory.
	*/
	
	public void setDirectory (FileAdapter directory) {
	// save sort column and sort order
		int sortColumn = tableModel.getSortColumn ();
		// The current sort column and order survive a change of directory.
		boolean ascending = tableModel.isSortedInAscendingOrder ();
		
		setDirectory (directory, sortColumn, ascending);
		
		// The timer starts only after the first listing is loaded.
		if (refreshTimer != null) refreshTimer.start ();
		}

	/**
	 * A null directory gives an empty table. A null listing counts as no children. Folders are
	 * kept or dropped by showFolders alone; files are kept only if fileAdapterFilter is null or
	 * accepts them.
	 */
	private void setDirectory (FileAdapter directory, int sortColumn, boolean ascending) {
		this.directory = directory;
		ArrayList contents = new ArrayList ();				// new empty List of FileAdapter instances
		if (directory != null) {
			FileAdapter[] files = directory.listChildren (filterHiddenFiles);
			int numFiles = files == null ? 0 : files.length;
			for (int i = 0; i < numFiles; ++i) {
				FileAdapter f = files[i];
				if (f.isDirectory ()) {
					if (showFolders) contents.add (f);
					}
				else {
					if (fileAdapterFilter == null || fileAdapterFilter.accept (f)) contents.add (f);
					}
				}
			}
		// The new contents arrive in listing order, so they are re-sorted straight away, unless the
		// table was unsorted (sort column -1, as after setTableColumns).
		tableModel.setContents (contents);
		if (sortColumn != -1) tableModel.sortByColumn (sortColumn, ascending);
	//	repaint column headers to reflect the sort state
		getTableHeader ().repaint ();
		}

	public boolean getFilterHiddenFiles () {
		return filterHiddenFiles;
		}

	/**
	Determines whether FileAdapter with their file object's "hidden" attribute set to true should be filtered out and thus not displayed.
	*/
	
	public void setFilterHiddenFiles (boolean filterHiddenFiles) {
		// Applies from the next setDirectory or refresh.
		this.filterHiddenFiles = filterHiddenFiles;
		}

	/**
	 * Stops the timer so no tick arrives mid-reload. Selection is held as row objects, not
	 * indices, because indices change once rows are reloaded and re-sorted.
	 */
	public void refresh () {
		if (refreshTimer != null) refreshTimer.stop ();
		
		int[] selectedRows = getSelectedRows ();
		int numSelected = selectedRows == null ? 0 : selectedRows.length;
		Object[] selection = new Object[numSelected];
		for (int i = 0; i < numSelected; ++i) selection[i] = tableModel.getRowModel (selectedRows[i]);
		
		int sortColumn = tableModel.getSortColumn ();
		boolean ascending = tableModel.isSortedInAscendingOrder ();
		setDirectory (directory, sortColumn, ascending);
		
		for (int i = 0; i < numSelected; ++i) {
			// A selected entry that is gone after the reload gives a negative index and is not reselected.
			int row = tableModel.getIndexOf (selection[i]);
			if (row >= 0) addRowSelectionInterval (row, row);
			}
		
		if (refreshTimer != null) refreshTimer.start ();
		}
		
	/**
	 * Swing timers fire on the event dispatch thread, so the reload runs there too.
	 */
	public void actionPerformed (ActionEvent e) {
		refresh ();
		}

	/**
	Main method for unit testing.
	*/
	
	public static void main (String[] args) {
		// Without an argument the current directory "." is shown. The default constructor gives no
		// refresh timer.
		String dirName = args.length == 0 ? "." : args[0];
		
		FileAdapterTable table = new FileAdapterTable ();
		table.setDirectory (new DefaultFileAdapter (dirName));
		
		JFrame window = new JFrame ("FileAdapterTable Test");
			window.setDefaultCloseOperation (WindowConstants.EXIT_ON_CLOSE);
			window.setBounds (300, 200, 600, 400);
			window.getContentPane ().add (new JScrollPane (table), BorderLayout.CENTER);
			window.setVisible (true);
		}

//--- private stuff ---

	private boolean showFolders;
	private FileAdapter directory;
	private FileAdapterFilter fileAdapterFilter;

	/**
	The model of this table's view.
	*/
	
	private ModelListTableModel tableModel;

	/**
	 * Hidden files are left out unless this is turned off.
	 */
	private boolean filterHiddenFiles = true;

	private Timer refreshTimer;

//--- inner classes ---

	/**
	A column adapter displaying file names.
	*/
	
	protected static class FileNameColumnAdapter extends TableColumnAdapter {
		/**
		 * Sorting this column puts folders before files, then orders by full path.
		 */
		FileNameColumnAdapter (String label) {
			super (label, false, String.class, 40, 150, 1000);
			setCellRenderer (new FileNameCellRenderer ());
			setRowComparator (new FileNameComparator ());
			}

		/**
		Provides the data for the corresponding cell in the table view.
		*/
		
		public Object getColumnValue (Object rowModel, int rowNumber) {
			return ((FileAdapter) rowModel).getName ();
			}

		public void setColumnValue (Object rowModel, Object columnValue) {
 		// does nothing ... this column is readonly
			}
		}

	protected static class FileOwnerColumnAdapter extends TableColumnAdapter {
		FileOwnerColumnAdapter (String label) {
			super (label, false, String.class, 20, 60, 400);
			setCellRenderer (new DefaultModelTableCellRenderer ());
			}

		/**
		Provides the data for the corresponding cell in the table view.
		*/
		
		public Object getColumnValue (Object rowModel, int rowNumber) {
			FileAdapter file = (FileAdapter) rowModel;
			String owner = file.getOwner ();
			// A null owner is shown as an empty string.
			return owner == null ? "" : owner;
			}

		public void setColumnValue (Object rowModel, Object columnValue) {
 		// does nothing ... this column is readonly
			}
		}

	protected static class FileTypeColumnAdapter extends TableColumnAdapter {
		FileTypeColumnAdapter (String label) {
			super (label, false, String.class, 30, 80, 400, new DefaultTableCellRenderer (), null);
			setCellRenderer (new DefaultModelTableCellRenderer ());
			}

		/**
		Provides the data for the corresponding cell in the table view.
		*/
		
		public Object getColumnValue (Object rowModel, int rowNumber) {
			FileAdapter file = (FileAdapter) rowModel;
			return file.getTypeString ();
			}

		public void setColumnValue (Object rowModel, Object columnValue) {
 		// does nothing ... this column is readonly
			}
		}

	protected static class FileSizeColumnAdapter extends TableColumnAdapter {
		FileSizeColumnAdapter (String label) {
		// construct a right-justified column
			super (label, false, String.class, 20, 40, 400, new DefaultTableCellRenderer (), null);
			setCellRenderer (new SizeCellRenderer ());
			}

		/**
		Provides the data for the corresponding cell in the table view.
		*/
		
		public Object getColumnValue (Object rowModel, int rowNumber) {
			FileAdapter file = (FileAdapter) rowModel;
			// Size in thousands of bytes. For example, 2500 bytes gives 2.5, which
			// SizeCellRenderer shows as "2.5k".
			return new Double (file.length () / 1000d);
			}

		public void setColumnValue (Object rowModel, Object columnValue) {
 		// does nothing ... this column is readonly
			}
		}

	protected static class FileDateColumnAdapter extends TableColumnAdapter {
		FileDateColumnAdapter (String label) {
			super (label, false, Date.class, 40, 120, 600);
			setCellRenderer (new DateCellRenderer ());
			}

		/**
		Provides the data for the corresponding cell in the table view.
		*/
		
		public Object getColumnValue (Object rowModel, int rowNumber) {
			FileAdapter file = (FileAdapter) rowModel;
			long time = file.lastModified ();
			// A lastModified of 0 becomes null, and DateCellRenderer shows that as an empty cell.
			return time == 0 ? null : new Date (time);
			}

		public void setColumnValue (Object rowModel, Object columnValue) {
 		// does nothing ... this column is readonly
			}
		}

	protected static class SizeCellRenderer extends DefaultModelTableCellRenderer {
		SizeCellRenderer ()  {
			setHorizontalAlignment (RIGHT);
			}
			
	/**
	Returns the component responsible for drawing this table cell.
	<br> Returns a cell value string formatted to be displayed in a right-justified text field.
	@param table the table that is asking the renderer to draw; can be null
	@param value the value of the cell to be rendered; for your renderer to work this value must be a Double object.
	@param isSelected true if the cell is to be rendered with highlighted values
	@param hasFocus  if true, render cell appropriately; e.g., put a special border on the cell, if the cell can be edited, render in the color used to indicate editing
	@param row the row index of the cell being drawn; when drawing the header, the value of row is -1
	@param column the column index of the cell being drawn
	@return the component responsible for drawing the table's cell
	*/
	
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Anything other than a Double shows as empty. One decimal with a literal "k" suffix,
			// so 1234 bytes (1.234) shows as "1.2k".
			String stringValue = value instanceof Double ? sizeFormat.format (((Double) value).doubleValue ()) : "";
			return super.getTableCellRendererComponent (table, stringValue, isSelected, hasFocus, row, column);
			}
		
		/**
		 * One DecimalFormat is shared by every instance. DecimalFormat is not thread-safe, so this
		 * relies on cells being rendered on the event thread.
		 */
		static DecimalFormat sizeFormat = new DecimalFormat ("0.0k");
		}

	/**
	A class providing a means to display a date in a table view cell using a customized string formatting operation.
	@see modelobjects.util.swing.ModelTable
	*/
	
	protected static class DateCellRenderer extends DefaultModelTableCellRenderer {
		DateCellRenderer ()  {
			setHorizontalAlignment (RIGHT);
			}
			
	/**
	Returns the component responsible for drawing this table cell.
	<br>Returns a cell value string formatted to be displayed in a right-justified text field.
	@param table the table that is asking the renderer to draw; can be null
	@param value the value of the cell to be rendered; for your renderer to work this value must be a date object.
	@param isSelected true if the cell is to be rendered with highlighted values
	@param hasFocus  if true, render cell appropriately; e.g., put a special border on the cell, if the cell can be edited, render in the color used to indicate editing
	@param row the row index of the cell being drawn; when drawing the header, the value of row is -1
	@param column the column index of the cell being drawn
	@return the component responsible for drawing the table's cell
	*/
	
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Anything other than a Date, including null, shows as empty.
			String stringValue = value instanceof Date ? dateFormat.format ((Date) value) : "";
			return super.getTableCellRendererComponent (table, stringValue, isSelected, hasFocus, row, column);
			}
		
		/**
		 * Month/day/year and a 12-hour clock with an AM/PM marker. Shared and not thread-safe,
		 * like sizeFormat.
		 */
		static SimpleDateFormat dateFormat = new SimpleDateFormat ("MM/dd/yyyy hh:mm:ss a");
		}

	protected static class FileNameCellRenderer extends DefaultModelTableCellRenderer {
		/**
		 * Renderers are reused across cells, so each branch sets an icon. Otherwise one row's icon
		 * would carry over to the next.
		 */
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			DefaultTableCellRenderer result =
				(DefaultTableCellRenderer) super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			// Row -1 is the header, which has no file.
			if (row >= 0) {
				ModelListTableModel tableModel = (ModelListTableModel)table.getModel ();
				FileAdapter file = (FileAdapter) tableModel.getRowModel (row);
				// The file's own icon comes first. Without one, the look-and-feel folder or file
				// icon is used.
				Icon fileIcon = file.getIcon ();
				if (fileIcon != null) result.setIcon (fileIcon);
				else if (file.isDirectory ()) result.setIcon (UIManager.getIcon ("FileView.directoryIcon"));
				else result.setIcon (UIManager.getIcon ("FileView.fileIcon"));
				}
			return result;
			}
		}

	protected static class FileNameComparator implements Comparator {
		/**
		 * Only the same comparator instance is equal.
		 */
		public boolean equals (Object obj) {
			if (obj == this) return true;
			return false;
			}
			
		/**
		 * Equal files compare as 0, directories come before files, and the rest are ordered by
		 * String.compareTo on the full path, which is case-sensitive.
		 */
		public int compare (Object obj1, Object obj2) {
			FileAdapter file1 = (FileAdapter) obj1;
			FileAdapter file2 = (FileAdapter) obj2;
			
		// if same file, obviously equal
			if (file1 == file2 || file1.equals (file2)) return 0;
			
		// if one is folder and other is file
			if (file1.isDirectory () != file2.isDirectory ()) return file1.isDirectory () ? -1 : 1;
			
			return file1.getPath ().compareTo (file2.getPath ());
			}
		}

	}
