package modelobjects.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import modelobjects.util.DefaultFileAdapter;
import modelobjects.util.DefaultFileAdapterFactory;
import modelobjects.util.FileAdapter;
import modelobjects.util.FileAdapterChooser;
import modelobjects.util.FileAdapterFactory;
import modelobjects.util.FileAdapterFilter;
import modelobjects.util.FileAdapterNameFilter;
import modelobjects.util.FileAdapterPropertyEditor;

/**
 * File adapter chooser showing a directory tree beside a table of the
 * selected directory's contents, allowing selection of one or more files
 * and/or directories.
 */
public class FullFileAdapterChooser extends JPanel implements FileAdapterChooser, TreeSelectionListener, ListSelectionListener, FocusListener {
	
	private static final long serialVersionUID	= 1L;
	private FileAdapterTreeNodeFactory treeNodeFactory;
	private FileAdapterFactory fileAdapterFactory;
	private FileAdapterFilter fileAdapterFilter;
	private boolean fileSelectionEnabled;
	private boolean directorySelectionEnabled;
	private boolean multiSelectionEnabled;

	public FullFileAdapterChooser() {
		this(null, null, null, null, true);
	}

	public FullFileAdapterChooser(FileAdapter rootDirectory, FileAdapter currentDirectory, FileAdapterFactory fileAdapterFactory) {
		this(rootDirectory, currentDirectory, fileAdapterFactory, null, true);
	}

	public FullFileAdapterChooser(FileAdapter rootDirectory, FileAdapter currentDirectory, FileAdapterFactory fileAdapterFactory, FileAdapterTreeNodeFactory treeNodeFactory, boolean filterHiddenFiles) {

		// Install our state.
		if (rootDirectory == null && fileAdapterFactory != null) {
			rootDirectory = fileAdapterFactory.getRootDirectory();
		}
		// The root, tree node factory and selection flags must be set before buildUI, which reads
		// them to build the tree and set the table's selection mode.
		setRootDirectory(rootDirectory);
		setFileAdapterFactory(fileAdapterFactory);

		// Create default tree node factory if necessary.
		if (treeNodeFactory == null) {
			treeNodeFactory = new DefaultFileAdapterTreeNodeFactory();
		}
		this.treeNodeFactory = treeNodeFactory;

		// Initialize default selection modes.
		fileSelectionEnabled				= true;
		directorySelectionEnabled	= false;
		multiSelectionEnabled			= false;
		this.filterHiddenFiles		= filterHiddenFiles;

		// Assemble UI components.
		buildUI();
		// Falls back to the directory last shown by any chooser, since lastDirectory is static,
		// and then to the root.
		if (currentDirectory == null) {
			if (lastDirectory != null) {
				currentDirectory = lastDirectory;
			} else {
				currentDirectory = rootDirectory;
			}
		}
		// Must follow buildUI. Before the tree and root node exist, setCurrentDirectory only
		// stores the field without selecting anything.
		setCurrentDirectory(currentDirectory);
	}

	/**
	 * Add a new list selection model listener.
	 * @param listener The listener.
	 */
	public void addListDataListener(ListDataListener listener) {
		selectionListModel.addListDataListener(listener);
	}

	/**
	 * Remove a list selection model listener.
	 * @param listener The listener.
	 */
	public void removeListDataListener(ListDataListener listener) {
		selectionListModel.removeListDataListener(listener);
	}

	/**
	 * Add a new tree selection listener.
	 * @param listener The listener.
	 */
	public void addTreeSelectionListener(TreeSelectionListener listener) {
		// Guards against use before buildUI has created the tree.
		if (directoryTree == null) return;
		directoryTree.getSelectionModel().addTreeSelectionListener(listener);
	}

	/**
	 * Remove a tree selection listener.
	 * @param listener The listener.
	 */
	public void removeTreeSelectionListener(TreeSelectionListener listener) {
		if (directoryTree == null) return;
		directoryTree.getSelectionModel().removeTreeSelectionListener(listener);
	}

	/**
	 * Return true if files are selectable for selection.
	 * @return true if files are selectable.
	 */
	@Override
	public boolean isFileSelectionEnabled() {
		return fileSelectionEnabled;
	}

	/**
	 * Specify if files are selectable for selection.
	 * @param fileSelectionEnabled true to allow file selection.
	 */
	@Override
	public void setFileSelectionEnabled(boolean fileSelectionEnabled) {
		this.fileSelectionEnabled = fileSelectionEnabled;
	}

	/**
	 * Return true if directories may be selected.
	 * @return return true if directories may be selected.
	 */
	@Override
	public boolean isDirectorySelectionEnabled() {
		return directorySelectionEnabled;
	}

	/**
	 * Specify whether directories may be selected.
	 * @param directorySelectionEnabled true to allow directory selection.
	 */
	@Override
	public void setDirectorySelectionEnabled(boolean directorySelectionEnabled) {
		this.directorySelectionEnabled = directorySelectionEnabled;
	}

	/**
	 * Return true if multiple selection is enabled.
	 * @return true if multiple selection is enabled.
	 */
	@Override
	public boolean isMultiSelectionEnabled() {
		return multiSelectionEnabled;
	}

	/**
	 * Specify whether multiple selection is enabled.
	 * @param multiSelectionEnabled true to allow multiple selection.
	 */
	@Override
	public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
		// Only an actual change touches the table. buildUI applies the initial mode itself.
		if (this.multiSelectionEnabled != multiSelectionEnabled) {
			this.multiSelectionEnabled = multiSelectionEnabled;
			directoryTable					.setSelectionMode(multiSelectionEnabled
																? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
																: ListSelectionModel.SINGLE_SELECTION);
		}
	}

	/**
	 * Return the current directory.
	 * @return The current directory.
	 */
	@Override
	public FileAdapter getCurrentDirectory() {
		return currentDirectory;
	}

	/**
	 * Set the current directory.
	 * @param currentDirectory The new current directory.
	 */
	@Override
	public void setCurrentDirectory(FileAdapter currentDirectory) {
		this.currentDirectory = currentDirectory;
		// lastDirectory is remembered only once the tree exists and the directory is non-null.
		if (directoryTree != null && rootDirectoryNode != null) {
			selectDirectoryInTree(currentDirectory);
			if (currentDirectory != null) {
				lastDirectory = currentDirectory;
			}
		}
	}

	/**
	 * Return the root directory.
	 * @return The root directory.
	 */
	public FileAdapter getRootDirectory() {
		return rootDirectory;
	}

	/**
	 * Set the root directory.
	 * @param rootDirectory The root directory.
	 */
	public void setRootDirectory(FileAdapter rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	/**
	 * Return the logical "current" selected file.
	 * @return The logical "current" selected file.
	 */
	@Override
	public FileAdapter getSelectedFile() {
		// The list holds either one blank string meaning "nothing selected" or only FileAdapters.
		// Every FileAdapter add follows a clear, so the string is never mixed in. The instanceof
		// test turns the blank string into null.
		Object obj = selectionListModel.size() == 0
									? null
									: selectionListModel.get(0);
		return obj instanceof FileAdapter
						? (FileAdapter) obj
						: null;
	}

	/**
	 * Set the selected file adapter, resetting any previous selection.
	 * @param fileAdapter The file adapter to select.
	 */
	@Override
	public void setSelectedFile(FileAdapter fileAdapter) {
		selectionListModel.clear();
		if (fileAdapter == null) {
			selectionListModel.addElement(" ");
		} else {
			// Shows the file's parent directory first, then records the file as the selection. The
			// list is cleared again, since the tree may have selected the directory itself.
			setCurrentDirectory(fileAdapter.getParent());
			selectionListModel.clear();
			selectionListModel.addElement(fileAdapter);
		}
	}

	/**
	 * Return an array of all (potentially plural) files selected.
	 * @return An array of all (potentially plural) files selected.
	 */
	@Override
	public FileAdapter[] getSelectedFiles() {
		// Only element 0 is checked, which is enough because the blank string only ever appears
		// alone. Copying it into a FileAdapter array would throw ArrayStoreException.
		if (getSelectedFile() == null)
			return EMPTY_SELECTION;
		FileAdapter[] result = new FileAdapter[selectionListModel.size()];
		selectionListModel.copyInto(result);
		return result;
	}

	/**
	 * Select all of the files in the given array of file adapters.
	 * Any pre-existing selection is cleared.
	 * @param fileAdapters An array of all potentially multiple files
	 * 	selected.
	 */
	@Override
	public void setSelectedFiles(FileAdapter[] fileAdapters) {
		selectionListModel.clear();
		if (fileAdapters == null || fileAdapters.length == 0) {
			selectionListModel.addElement(" ");
			return;
		}
		// Only the first file's directory is shown, even if the files have different parents.
		setCurrentDirectory(fileAdapters[0].getParent());	// Show the first
																											// file's directory.
		selectionListModel.clear();
		for (int i = 0, n = fileAdapters.length; i < n; ++i) {
			selectionListModel.addElement(fileAdapters[i]);
		}
	}

	/**
	 * Return a file adapter created for the indicated full path name.
	 * The resulting file adapter may or may not represent an actual file.
	 * @param filePathname The file's path name.
	 * @return A file adapter for the given path name.
	 */
	@Override
	public FileAdapter getFileByAbsolutePath(String filePathname) {
		return fileAdapterFactory.makeFileAdapter(filePathname);
	}

	/**
	 * Prompt user for directory/file selection.
	 * @param fromComponent The component from which the selection request
	 * 	is made.
	 * @param dialogTitle The title for the dialog, if necessary.
	 */
	@Override
	public boolean getSelectionFromDialog(Component fromComponent, String dialogTitle) {
		// createDialog returns a modal dialog, so setVisible(true) blocks until OK, Cancel, close,
		// or doubleClickFile hides it.
		dialogPane	= new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		dialog			= dialogPane.createDialog(fromComponent, dialogTitle);
		// Adding the tree to the dialog collapses its root and drops the selection, so the current
		// directory is selected again.
		setCurrentDirectory(currentDirectory);
		dialog.setSize(700, 500);
		dialog.validate();
		dialog.setResizable(true);
		dialog.setVisible(true);

		// The pressed button leaves its option value in the pane.
		Object selectedValue = dialogPane.getValue();
		dialog.dispose();
		// Clearing these makes doubleClickFile a no-op when the chooser is used outside the
		// dialog. Closing the window leaves a non-Integer or CLOSED_OPTION value, which yields
		// false.
		dialog			= null;
		dialogPane	= null;
		if (selectedValue instanceof Integer
			  && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION)
			return true;
		else
			return false;
	}

	/**
	 * Return the current file adapter factory.
	 * @return The current file adapter factory.
	 */
	public FileAdapterFactory getFileAdapterFactory() {
		return fileAdapterFactory;
	}

	/**
	 * Establish the file adapter factory for this chooser.
	 * @param fileAdapterFactory The file adapter factory for this chooser.
	 */
	public void setFileAdapterFactory(FileAdapterFactory fileAdapterFactory) {
		this.fileAdapterFactory = fileAdapterFactory;
	}

	/**
	 * Return the filter to be applied to all files.
	 * @return The filter to be applied to all files.
	 */
	@Override
	public FileAdapterFilter getFileAdapterFilter() {
		return fileAdapterFilter;
	}

	/**
	 * Install a FileAdapterFilter for this chooser and refresh the table.
	 * @param fileAdapterFilter A file adapter filter.
	 */
	@Override
	public void setFileAdapterFilter(FileAdapterFilter fileAdapterFilter) {
		this.fileAdapterFilter = fileAdapterFilter;
		directoryTable.setFileAdapterFilter(fileAdapterFilter);
		// The filter is given to the table only. The call with null re-lists the current directory
		// with it.
		valueChanged((TreeSelectionEvent) null);
	}

	/**
	 * Build chooser's user controls.
	 */
	void buildUI() {
		directoryTable = new FileAdapterTable();
		directoryTable.setFilterHiddenFiles(filterHiddenFiles);
		int origRowHeight = directoryTable.getRowHeight();
		// Adds 3 pixels of padding to each row, for example 16 to 19.
		directoryTable.setRowHeight(origRowHeight + 3);
		directoryTable.getSelectionModel().addListSelectionListener(this);
		tableModel = directoryTable.getModelListTableModel();
		directoryTable.setSelectionMode(multiSelectionEnabled
																? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
																: ListSelectionModel.SINGLE_SELECTION);
		directoryTable.addMouseListener(new TableDoubleClickHandler());
		directoryTree = new ModelTree();
		// The tree captures filterHiddenFiles here. setFilterHiddenFiles later changes only the
		// table.
		rootDirectoryNode = treeNodeFactory.makeFileAdapterTreeNode(directoryTree, rootDirectory, true, filterHiddenFiles);
		directoryTree.setModel(new DefaultTreeModel(rootDirectoryNode));
		directoryTree.addTreeSelectionListener(this);
		directoryTree.setManageOneLevelDeepAccess(true);
		directoryTree.setDiscardChildrenOnCollapse(true);
		directoryTree.addFocusListener(this);
		directoryTable.addFocusListener(this);
		JScrollPane treeScroller	= new JScrollPane(directoryTree);
		JScrollPane tableScroller	= new JScrollPane(directoryTable);
		treeScroller.getViewport().setBackground(directoryTree.getBackground());
		tableScroller.getViewport().setBackground(directoryTable.getBackground());
		treeTableSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroller, tableScroller);
		treeTableSplitPane.setDividerLocation(200);
		currentDirectoryLabel = new HeaderLabel(" ");
		setLayout(new BorderLayout(8, 8));
		add(currentDirectoryLabel, BorderLayout.NORTH);
		add(treeTableSplitPane, BorderLayout.CENTER);
		(selectionListModel = new DefaultListModel<Object>()).addElement(" ");
	}

	/**
	 * Establish directory display in the table pane.
	 */
	public void setTableColumns(String nameLabel, String typeLabel, String ownerLabel, String sizeLabel, String dateLabel) {
		directoryTable.setTableColumns(nameLabel, typeLabel, ownerLabel, sizeLabel, dateLabel);
		// The table may install a new model when columns change, so the cached model is re-fetched
		// before sorting by the first column.
		tableModel = directoryTable.getModelListTableModel();
		tableModel.sortByColumn(0);
	}

	/**
	 * Respond to a tree selection event; do the logical equivalent of
	 * changing the directory in a file dialog.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent event) {
		TreePath selection = directoryTree.getSelectionPath();
		if (selection == null) {
			directoryTable.setDirectory(null);
			currentDirectoryLabel.setText(" ");
		} else {
			if (!(selection.getLastPathComponent() instanceof FileAdapterTreeNode))
				return;
			FileAdapterTreeNode dirNode = (FileAdapterTreeNode) selection.getLastPathComponent();
			// A single child that is not a FileAdapterTreeNode marks a node that is not a real
			// directory, so the table is emptied instead.
			if (dirNode.getChildCount() == 1
					&& !(dirNode.getChildAt(0) instanceof FileAdapterTreeNode)) {
				// Navigate to "pseudo directory" doesn't make sense.
				directoryTable.setDirectory(null);
				return;
			}
			if (dirNode.getChildCount() == 0) {
				/* Expanding and collapsing forces the child nodes
				   to be loaded into the tree model. */
				directoryTree.expandPath(selection);
				directoryTree.collapsePath(selection);
			}
			FileAdapter file = dirNode.getFile();
			directoryTable.setDirectory(file.isDirectory() ? file : null);
			currentDirectoryLabel.setText("Location: " + file.getPath());
			if (file.isDirectory()) {
				// The directory shown is the current one, where the dialog opens again.
				currentDirectory = lastDirectory = file;
				if (directorySelectionEnabled) {
					// In multi-selection mode, picking a directory in the tree only changes the
					// table, not the selection.
					if (!multiSelectionEnabled) {
						selectionListModel.clear();
						selectionListModel.addElement(file);
					}
				}
			}
		}
	}

	/**
	 * Respond to a change in table model list selection.
	 * @param event The table model list selection change event.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Skips the intermediate events of a drag so the selection is rebuilt once.
		if (event.getValueIsAdjusting())
			return;
		Object source = event.getSource();
		if (source == directoryTable.getSelectionModel())
			setSelectionFromTable();
	}

	/**
	 * Establish selection from table data.
	 */
	void setSelectionFromTable() {
		// The old selection is cleared only once an acceptable row is found. Selecting only rows
		// of a disabled kind (for example directories while directory selection is off) leaves the
		// previous selection in place.
		boolean anyAcceptable = false;
		int[] selectedRows = directoryTable.getSelectedRows();
		for (int i = 0, n = selectedRows.length; i < n; ++i) {
			int selectedRow = selectedRows[i];
			if (isSelectionAcceptable(selectedRow)) {
				if (!anyAcceptable) {
					selectionListModel.clear();
					anyAcceptable = true;
				}
				selectionListModel.addElement(tableModel.getRowModel(selectedRow));
			}
		}
	}

	/**
	 * Clear the selection.
	 */
	void clearSelection() {
		selectionListModel.clear();
		selectionListModel.addElement(" ");
	}

	/**
	 * Return true if the given table row is an acceptable selection candidate.
	 * @param tableIndex Table row number (not selection number).
	 * @return True if the given table row is an acceptable selection candidate.
	 */
	boolean isSelectionAcceptable(int tableIndex) {
		// Rows outside the model are rejected rather than indexed.
		if (tableIndex < 0 || tableIndex >= tableModel.getRowCount())
			return false;
		FileAdapter fileAdapter = (FileAdapter) tableModel.getRowModel(tableIndex);
		if (fileAdapter.isDirectory()) {
			return directorySelectionEnabled;
		} else {
			return fileSelectionEnabled;
		}
	}

	/**
	 * Respond to a double-click on a file while in "select file" mode.
	 * @param file The file double-clicked on.
	 */
	void doubleClickFile(FileAdapter file) {
		// Only in single-file mode, and only when the clicked file is already the selection.
		// Setting the value before hiding lets getSelectionFromDialog read OK_OPTION once
		// setVisible returns.
		if (!multiSelectionEnabled && fileSelectionEnabled
			&& getSelectedFile().equals(file)) {
			if (dialog != null) {
				dialogPane.setValue(new Integer(JOptionPane.OK_OPTION));
				dialog.setVisible(false);
			}
		}
	}

	/**
	 * Respond to a double-click on a directory.
	 * If the navigationAllowed flag is true, navigate to the double-clicked directory; otherwise, do nothing.
	 * @param file The directory double-clicked on.
	 */
	void doubleClickDirectory(FileAdapter file) {
		if (!navigationAllowed) return;
		// Relies on the tree's selected node being the directory listed in the table, so the
		// double-clicked directory is one of its children. Expanding first makes those children
		// available to scan.
		TreePath dirPath	= directoryTree.getSelectionPath();
		directoryTree.expandPath(dirPath);
		FileAdapterTreeNode dirNode	= (FileAdapterTreeNode) dirPath.getLastPathComponent();
		for (Enumeration childIter = dirNode.children(); childIter.hasMoreElements(); ) {
			Object nextElem	= childIter.nextElement();
			if (!(nextElem instanceof FileAdapterTreeNode))
				continue;
			FileAdapterTreeNode childNode = (FileAdapterTreeNode) nextElem;
			if (file.equals(childNode.getFile())) {
				TreePath childDirPath = new TreePath(childNode.getPath());
				directoryTree.setSelectionPath(childDirPath);
				directoryTree.scrollPathToVisible(childDirPath);
				break;
			}
		}
	}

	/**
	 * Select the indicated directory in the tree.
	 */
	void selectDirectoryInTree(FileAdapter dir) {
		// Pushes dir and its ancestors up to rootDirectory, or up to the topmost parent if the
		// root is never met. Popping then walks down from the outermost one. For root /a and dir
		// /a/b/c the stack pops a, b, c. The a entry matches no child of the root and is skipped,
		// then b and c are selected in turn.
		Stack<FileAdapter> dirStack = new Stack<FileAdapter>();
		for (; dir != null; dir = dir.getParent()) {
			dirStack.push(dir);
			if (dir.equals(rootDirectory))
				break;
		}
		FileAdapterTreeNode node = rootDirectoryNode;
		TreePath						dirPath	= new TreePath(node.getPath());
		directoryTree.expandPath(dirPath);
		directoryTree.setSelectionPath(dirPath);
		// A level with no matching child leaves node unchanged, so the selection stops at the
		// deepest directory found.
		while (!dirStack.empty()) {
			dir = dirStack.pop();
			for (Enumeration children = node.children(); children.hasMoreElements(); ) {
				TreeNode childNode = (TreeNode) children.nextElement();
				if (!(childNode instanceof FileAdapterTreeNode))
					continue;
				FileAdapterTreeNode child = (FileAdapterTreeNode) childNode;
				if (child.getFile().equals(dir)) {
					TreePath path = new TreePath(child.getPath());
					directoryTree.scrollPathToVisible(path);
					directoryTree.setSelectionPath(path);
					node = child;
					break;
				}
			}
		}
	}

	/**
	 * Update the selection for the component that gained focus.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == directoryTree) {
			/* The tree's selected directory becomes the selection when
				 single directory selection is enabled. */
			if (directorySelectionEnabled && !multiSelectionEnabled) {
				TreePath selection = directoryTree.getSelectionPath();
				if (selection != null) {
					FileAdapterTreeNode dirNode = (FileAdapterTreeNode) selection.getLastPathComponent();
					FileAdapter directory = dirNode.getFile();
					selectionListModel.clear();
					selectionListModel.addElement(directory);
				}
			}
		} else if (e.getSource() == directoryTable) {
			setSelectionFromTable();
		}
	}

	/**
	 * Nothing to do when focus is lost.
	 */
	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Return true if navigation actions (such as double-clicking a folder icon) are allowed; false otherwise.
	 * @return True if navigation actions (such as double-clicking a folder icon) are allowed; false otherwise.
	 */
	@Override
	public boolean isNavigationAllowed() {
		return navigationAllowed;
	}

	/**
	 * Set a flag indicating if navigation actions (such as double-clicking a folder icon) are allowed.
	 * @param navigationAllowed True to allow navigation (the initial state);
	 * 	 false to prevent it.
	 */
	@Override
	public void setNavigationAllowed(boolean navigationAllowed) {
		this.navigationAllowed = navigationAllowed;
		// Disabling navigation also disables the tree, leaving only the current table to choose
		// from.
		directoryTree.setEnabled(navigationAllowed);
	}

	/**
	 * Return true if hidden file filtering is enabled.
	 * @return True if hidden file filtering is enabled.
	 */
	public boolean getFilterHiddenFiles() {
		return filterHiddenFiles;
	}

	/**
	 * Install a setting for hidden file filtering.
	 * @param filterHiddenFiles True to filter hidden files; false otherwise.
	 */
	public void setFilterHiddenFiles(boolean filterHiddenFiles) {
		this.filterHiddenFiles = filterHiddenFiles;
		directoryTable.setFilterHiddenFiles(filterHiddenFiles);
	}

	/**
	 * Respond to a double-click anywhere within the table pane.
	 */
	class TableDoubleClickHandler extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent event) {
			if (event.getClickCount() == 2) {
				// Uses the selected row rather than the clicked point. The first click of the pair
				// has already selected that row.
				int rowIndex = directoryTable.getSelectedRow();
				if (rowIndex != -1) {
					FileAdapter rowModel = (FileAdapter) tableModel.getRowModel(rowIndex);
					if (rowModel.isDirectory()) {
						doubleClickDirectory(rowModel);
					} else {
						doubleClickFile(rowModel);
					}
				}
			}
		}
	}

	/**
	 * Establish a test chooser.
	 */
	static FullFileAdapterChooser makeTestChooser(String dirName) {
		FullFileAdapterChooser chooser = new FullFileAdapterChooser(
		new DefaultFileAdapterFactory().getRootDirectory(),
		new DefaultFileAdapter(dirName),
		new DefaultFileAdapterFactory(),
		new DefaultFileAdapterTreeNodeFactory(),
		true);
		chooser.setFileSelectionEnabled(true);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDirectorySelectionEnabled(false);
		chooser.setTableColumns("File Name", "Type", "Owner", null, "Modified");
		chooser.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		return chooser;
	}

	/**
	 * Test driver.
	 */
	public static void main(String[] args) throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		String					 dirName       = args.length == 0 ? "." : args[0];
		FullFileAdapterChooser chooser			 = makeTestChooser(dirName);
		FileAdapterFilter			 filter  = new FileAdapterNameFilter("*.java", true, "Java Files");
		chooser.setFileAdapterFilter(filter);
		JFrame                 window  = new JFrame("Full FileAdapter Chooser Test");
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		FileAdapterPropertyEditor propertyEditor = new FileAdapterPropertyEditor(chooser, "Clear", "Browse...");
		window   .getContentPane().add(propertyEditor.getCustomEditor(), BorderLayout.NORTH);
		window.setBounds(200, 400, 700, 100);
		window.setVisible(true);
	}

	private boolean 							navigationAllowed		= true;
	private boolean								filterHiddenFiles		= true;
	private FileAdapter						rootDirectory;							// Directory tree's top node.
	private FileAdapter						currentDirectory;
	private ModelTree	directoryTree;							// Directory selection tree.
	private FileAdapterTreeNode		rootDirectoryNode;					// Top node in directory tree.
	private FileAdapterTable			directoryTable;							// Directories/files pane.
	private ModelListTableModel		tableModel;									//	Directories/files table model.
	private JSplitPane						treeTableSplitPane;					// Holds tree and table panes.
	private DefaultListModel<Object> selectionListModel;							// Selection: current or all.
	private JLabel									currentDirectoryLabel;			// Label for current directory.
	private JDialog									dialog;
	private JOptionPane							dialogPane;
	private static FileAdapter			lastDirectory;
	private static FileAdapter[]		EMPTY_SELECTION 		= new FileAdapter[0];
}
