package modelobjects.util.swing;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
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
 * Provides a Swing GUI for selecting one or several files or directories.
 * A directory tree is shown on the left; the contents of the directory selected
 * in the tree are shown in a table on the right, and a label above them shows
 * the current location.<p>
 * 
 * Most of the methods in this class have the same names as the methods
 * of the JFileChooser class and implement the FileAdapterChooser interface.
 */
public class AsyncFileAdapterChooser extends JPanel 
		implements FileAdapterChooser, TreeSelectionListener, ListSelectionListener, FocusListener {
	private static final long serialVersionUID = 1L;

	private FileAdapterTreeNodeFactory treeNodeFactory;
	private FileAdapterFactory fileAdapterFactory;
	private FileAdapterFilter fileAdapterFilter;

	/**
	 * constructor sets the root directory for the chooser, the
	 * initial current directory, the factory for generating file adapters corresponding to files
	 * and directories, and the factory for making tree nodes corresponding to directories and files.
	 * @param rootDir the root directory (the tree display shows children but not parents of rootDir)
	 * @param currentDir the initial current directory; if null, the last directory used
	 *        by any chooser, or else the root directory
	 * @param fileAdapterFactory factory for generating FileAdapter objects
	 * @param treeNodeFactory factory passed in to build tree nodes
	 * @param filterHiddenFiles flag true if hidden files/directories should not be shown
	 */
	public AsyncFileAdapterChooser(FileAdapter rootDir, FileAdapter currentDir,
			FileAdapterFactory fileAdapterFactory, 
			FileAdapterTreeNodeFactory treeNodeFactory,
			boolean filterHiddenFiles) {
		super();
		
		// Root, factory and tree node factory must be set before buildUI, which reads
		// rootDirectory and treeNodeFactory.
		setRootDirectory(rootDir);
		setFileAdapterFactory(fileAdapterFactory);
		this.treeNodeFactory = treeNodeFactory;
		
		// initialize style settings:
		
		fileSelectionEnabled = true;
		// These flags are set before buildUI because it picks the table selection mode from
		// multiSelectionEnabled.
		directorySelectionEnabled = false;
		multiSelectionEnabled = false;
		this.filterHiddenFiles = filterHiddenFiles;
		
		// build GUI
		
		buildUI();
		
		// select default directory:
		
		if (currentDir == null) {
			// lastDirectory is static, so a new chooser opens where any earlier chooser last was.
			if (lastDirectory != null) {
				currentDir = lastDirectory;
			} else {
				currentDir = rootDir;
			}
		}
		// Called after buildUI so the tree exists; before that the setter would only store the
		// field.
		setCurrentDirectory(currentDir);
	}
	
	/**
	 * add list data listener to selectionListModel -- holder for the current selection
	 * @param listener the list data listener
	 */
	public void addListDataListener (ListDataListener listener) {
		selectionListModel.addListDataListener(listener);
	}
	
	/**
	 * remove list data listener
	 * @param listener the list data listener
	 */
	public void removeListDataListener (ListDataListener listener) {
		selectionListModel.removeListDataListener(listener);
	}

	/**
	 * add tree selection listener for the directoryTree
	 * @param listener tree selection listener
	 */
	public void addTreeSelectionListener(TreeSelectionListener listener) {
		// Does nothing if the tree has not been built.
		if(directoryTree == null) return;
		directoryTree.getSelectionModel().addTreeSelectionListener(listener);
	}

	/**
	 * remove tree selection listener from the directoryTree
	 * @param listener tree selection listener
	 */
	public void removeTreeSelectionListener(TreeSelectionListener listener) {
		if(directoryTree == null) return;
		directoryTree.getSelectionModel().removeTreeSelectionListener(listener);
	}

	/**
	 * getter: If true, allow objects that are not DIRECTORIES to be selected
	 * @return if true, selectable
	 */
	public boolean isFileSelectionEnabled() {
		return fileSelectionEnabled;
	}

	/**
	 * setter: If true, allow objects that are not DIRECTORIES to be selected
	 * @param b if true, selectable
	 */
	public void setFileSelectionEnabled(boolean b) {
		fileSelectionEnabled = b;
	}

	/**
	 * getter: If true, allow DIRECTORIES to be selected
	 * @return if true, selectable
	 */
	public boolean isDirectorySelectionEnabled() {
		return directorySelectionEnabled;
	}

	/**
	 * setter: If true, allow DIRECTORIES to be selected
	 * @param b if true, selectable
	 */
	public void setDirectorySelectionEnabled(boolean b) {
		directorySelectionEnabled = b;
	}

	/**
	 * getter: If false, single-selection; if true multi-selection
	 * @return if true multi-selection
	 */
	public boolean isMultiSelectionEnabled() {
		return multiSelectionEnabled;
	}

	/**
	 * setter: If false, single-selection; if true multi-selection
	 * @param b multi-selection flag
	 */
	public void setMultiSelectionEnabled(boolean b) {
		// The table's selection mode is touched only when the flag actually changes.
		if(multiSelectionEnabled != b) {
			multiSelectionEnabled = b;
			directoryTable.setSelectionMode(
				b ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION				
			);
		}
	}

	/**
	 * getter: current directory
	 * @return current directory
	 */
	public FileAdapter getCurrentDirectory() {
		return currentDirectory;
	}

	/**
	 * setter: current directory
	 * @param currentDirectory current directory
	 */
	public void setCurrentDirectory(FileAdapter currentDirectory) {
		this.currentDirectory = currentDirectory;
		// The tree is updated, and lastDirectory recorded, only once the tree is built and only
		// for a non-null directory.
		if(directoryTree != null && rootDirectoryNode != null) {
			selectDirectoryInTree(currentDirectory);
			if(currentDirectory != null) lastDirectory = currentDirectory;
		}
	}

	/**
	 * getter: root directory
	 * @return root directory
	 */
	public FileAdapter getRootDirectory() {
		return rootDirectory;
	}

	/**
	 * setter: root directory
	 * @param rootDirectory root directory
	 */
	public void setRootDirectory(FileAdapter rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	/**
	 * getter: first selected file
	 * @return first selected file adapter, or null if nothing is selected
	 */
	public FileAdapter getSelectedFile() {
		// The list may hold the " " placeholder string, which is not a FileAdapter, so "no
		// selection" comes back as null.
		Object obj = (selectionListModel.size() == 0) ? null : selectionListModel.get(0); 
		return (obj instanceof FileAdapter ? (FileAdapter) obj : null);
	}

	/**
	 * setSelectedFile(FileAdapter) sets the selected file or clears the selection
	 * if the file adapter parameter is null; a non-null selected file
	 * changes the current directory to be the parent of the selected file
	 * @param fileAdapter -- file to be selected; null means select no file
	 */
	public void setSelectedFile(FileAdapter fileAdapter) {
		selectionListModel.clear();
		if(fileAdapter == null) {
			// The " " placeholder keeps the list non-empty for listeners while meaning "nothing
			// selected".
			selectionListModel.addElement(" ");
		} else {
			// Selecting a file also moves the tree to its parent directory, which may select that
			// directory, so the list is cleared again.
			setCurrentDirectory(fileAdapter.getParent());
			selectionListModel.clear();
			selectionListModel.addElement(fileAdapter);
		}
	}

	/**
	 * getter: selected files
	 * @return array of selected file adapters
	 */
	public FileAdapter[] getSelectedFiles() {
		// The placeholder only ever appears alone, because every path that adds adapters clears
		// the list first. So a FileAdapter in slot 0 means the whole list can be copied into a
		// FileAdapter array.
		if(getSelectedFile() == null) {
			return EMPTY_SELECTION;
		}
		FileAdapter[] result = new FileAdapter[selectionListModel.size()];
		selectionListModel.copyInto(result);
		return result;
	}

	/**
	 * setSelectedFiles(FileAdapter[]) changes the selection to the array of file adapters
	 * specified in the parameter; if the array is null or empty the selection
	 * is cleared
	 * @param fileAdapters -- selected files or empty array;
	 */
	public void setSelectedFiles(FileAdapter[] fileAdapters) {
		selectionListModel.clear();
		if(fileAdapters == null || fileAdapters.length == 0) {
			selectionListModel.addElement(" ");
		} else {
			// The current directory follows the parent of the first entry only.
			setCurrentDirectory(fileAdapters[0].getParent());
			selectionListModel.clear();
			for (int i = 0, n = fileAdapters.length; i < n; i++) {
				selectionListModel.addElement(fileAdapters[i]);
			}
		}
	}

	/**
	 * get file adapter for a file pathname
	 * @param filePathname
	 * @return adapter for file pathname
	 */
	public FileAdapter getFileByAbsolutePath(String filePathname) {
		return fileAdapterFactory.makeFileAdapter(filePathname);
	}

	/**
	 * get file selection (single file or multiple files depending on chooser state)
	 * in a modal dialog; returns true if the user hits the OK button or double-clicks
	 * on a selected item 
	 * @param fromComponent component for Swing JOptionPane dialog coordinates
	 * @param dialogTitle title for dialog window
	 * @return flag true if OK, false if cancelled
	 */
	public boolean getSelectionFromDialog(Component fromComponent, String dialogTitle) {
		// make sure we have an option pane to manage the dialog
		
		dialogPane = new JOptionPane(this,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION
			);
		
		// The dialog created by JOptionPane is modal, so setVisible(true) blocks until it is
		// closed.
		dialog = dialogPane.createDialog(
				fromComponent,
				dialogTitle
			);
		// Adding the tree to the dialog collapses its root and drops the selection, so the current
		// directory is selected again.
		setCurrentDirectory(currentDirectory);
		dialog.setSize(700, 500);
		dialog.validate();
		dialog.setResizable(true);
		dialog.setVisible(true);
		// Integer for a button press; closing the window gives a non-Integer value, which counts
		// as cancel.
		Object selectedValue = dialogPane.getValue();
		
		// clean up when dialog exits
		
		dialog.dispose();
		dialog = null;
		dialogPane = null;
		
		return ((selectedValue instanceof Integer) && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) ? true : false;
	}

	/**
	 * getter for factory for making FileAdapter objects
	 * @return factory
	 */
	public FileAdapterFactory  getFileAdapterFactory() {
		return fileAdapterFactory;
	}

	/**
	 * setter for factory for making FileAdapter objects
	 * @param fileAdapterFactory
	 */
	public void setFileAdapterFactory(FileAdapterFactory fileAdapterFactory) {
		this.fileAdapterFactory = fileAdapterFactory;
	}

	/**
	 * getter for filter for files to show in the table
	 * @return filter
	 */
	public FileAdapterFilter getFileAdapterFilter() {
		return fileAdapterFilter;
	}

	/**
	 * setter for filter for files to show in the table
	 * @param filter
	 */
	public void setFileAdapterFilter(FileAdapterFilter filter) {
		this.fileAdapterFilter = filter;
		directoryTable.setFileAdapterFilter(filter);
		// The tree handler ignores its event and rereads the tree selection, so a null event is
		// enough to reload the table under the new filter.
		valueChanged((TreeSelectionEvent) null); // force table to refresh
	}

	// **************** private methods ********************************************
	
	/**
	 * build user interface elements for the component
	 */
	void buildUI() {
		
		// directory table
		
		directoryTable = new FileAdapterTable();
		directoryTable.setFilterHiddenFiles(filterHiddenFiles);	// filter hidden files
		int origRowHeight = directoryTable.getRowHeight();
		// Adds 3 pixels to the look-and-feel row height.
		directoryTable.setRowHeight(origRowHeight + 3);
		directoryTable.getSelectionModel().addListSelectionListener(this);
		// Cached model reference; setTableColumns replaces the model, so it must refresh this
		// field.
		tableModel = directoryTable.getModelListTableModel();
		directoryTable.setSelectionMode(
				multiSelectionEnabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION				
				);
		directoryTable.addMouseListener(new TableDoubleClickHandler());
		
		// directory tree 
		
		directoryTree = new ModelTree();
		// The tree's hidden-file filtering is fixed here; setFilterHiddenFiles later changes only
		// the table.
		rootDirectoryNode = treeNodeFactory.makeFileAdapterTreeNode(
				directoryTree,
				rootDirectory,		// top directory in tree
				true,
				filterHiddenFiles	// filter hidden files
			);
		directoryTree.setModel(new DefaultTreeModel(rootDirectoryNode));
		directoryTree.addTreeSelectionListener(this);
		directoryTree.setManageOneLevelDeepAccess(true);
		directoryTree.setDiscardChildrenOnCollapse(true);
		directoryTree.addFocusListener(this);
		
		// focus listener on directory table
		
		directoryTable.addFocusListener(this);
		
		// scroller widgets for tree and table
		
		JScrollPane treeScroller = new JScrollPane(directoryTree);
		JScrollPane tableScroller = new JScrollPane(directoryTable);
		
		// set viewport background colors to match the tree and the table
		
		treeScroller.getViewport().setBackground(directoryTree.getBackground());
		tableScroller.getViewport().setBackground(directoryTable.getBackground());
		
		// split pane stores scroller widgets
		
		treeTableSplitPane = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				treeScroller,
				tableScroller
			);
		// The tree gets 200 pixels initially.
		treeTableSplitPane.setDividerLocation(200);
		
		// display of the current directory
		
		currentDirectoryLabel = new HeaderLabel(" ");
		
		// assemble components of the AsyncFileAdapterChooser:
		
		setLayout(new BorderLayout(8, 8));
		add(currentDirectoryLabel, BorderLayout.NORTH);
		add(treeTableSplitPane, BorderLayout.CENTER);
		
		//  set up the model for the selection lists:
		 
		selectionListModel = new DefaultListModel();
		// Starts with the placeholder, so the selection list is never empty.
		selectionListModel.addElement(" ");
	}

	/**
	 * set columns for the table and sort by the first column
	 * @param nameLabel label of the name column
	 * @param typeLabel label of the type column
	 * @param ownerLabel label of the owner column
	 * @param sizeLabel label of the size column
	 * @param dateLabel label of the date column
	 */
	public void setTableColumns(String nameLabel, String typeLabel, String ownerLabel, String sizeLabel, String dateLabel) {
		directoryTable.setTableColumns(nameLabel, typeLabel, ownerLabel, sizeLabel, dateLabel);
		// Reread after setTableColumns because the table's model has been replaced; the old one
		// would index the wrong rows.
		tableModel = directoryTable.getModelListTableModel();
		tableModel.sortByColumn(0);
	}
	/**
	 * valueChanged(TreeSelectionEvent) is called when there is new selection in the tree
	 * @param e TreeSelectionEvent
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// The event is not used; the current tree selection is what counts, which lets
		// setFileAdapterFilter pass null.
		TreePath selection = directoryTree.getSelectionPath();
		if (selection == null) {
			directoryTable.setDirectory(null);
			currentDirectoryLabel.setText(" ");
		} else {
			if(!(selection.getLastPathComponent() instanceof FileAdapterTreeNode)) return;
			FileAdapterTreeNode dirNode = (FileAdapterTreeNode) selection.getLastPathComponent();
			// A directory the user picks in the tree or opens in the table becomes the current one,
			// even while it is loading. The selections made by setCurrentDirectory and on a listing's
			// arrival leave it, so a directory not listed yet stays the one the dialog goes to.
			AWTEvent event = EventQueue.getCurrentEvent();
			if (event != null && (event.getSource() == directoryTree || event.getSource() == directoryTable)
					&& dirNode.getFile().isDirectory()) {
				currentDirectory = lastDirectory = dirNode.getFile();
			}
			// A lone non-FileAdapterTreeNode child means the children are not loaded yet. The
			// label and selection are left as they were.
			if (dirNode.getChildCount() == 1 && (!(dirNode.getChildAt(0) instanceof FileAdapterTreeNode))) {
				directoryTable.setDirectory(null); // clear table while the children are not loaded
				return;
			}
			if (dirNode.getChildCount() == 0) {
				directoryTree.expandPath(selection);
				directoryTree.collapsePath(selection);
			}
			FileAdapter file = dirNode.getFile();
			// A non-directory node empties the table but still shows its location.
			directoryTable.setDirectory(file.isDirectory() ? file : null);
			currentDirectoryLabel.setText(
					"Location: " + file.getPath());
			// The tree replaces the selection only in single-selection directory mode.
			if(file.isDirectory() && directorySelectionEnabled && !multiSelectionEnabled) {
				selectionListModel.clear();
				selectionListModel.addElement(file);
			}
		}
	}
	
	/**
	 * implement ListSelectionListener: valueChanged(ListSelectionEvent) takes
	 * the selection from the directory table when its selection changes
	 */
	public void valueChanged(ListSelectionEvent event) {
		if(event.getValueIsAdjusting()) return; // wait until the selection settles
		Object source = event.getSource();
		if(source == directoryTable.getSelectionModel()) {
			setSelectionFromTable();
		}
	}
	
	/**
	 * set the selected item(s) based on table selection
	 */
	void setSelectionFromTable() {
		boolean anyAcceptable = false;
		
		// If no selected row is acceptable the list is not cleared, so the previous selection (or
		// placeholder) stays.
		int[] selectedRows = directoryTable.getSelectedRows();
		for (int i = 0, n = selectedRows.length; i < n; i++) {
			int selectedRow = selectedRows[i];
			if(isSelectionAcceptable(selectedRow)) {
				if(!anyAcceptable) {
					selectionListModel.clear();  // replace the old selection
					anyAcceptable = true;
				}
				selectionListModel.addElement(tableModel.getRowModel(selectedRow));
			}
		}
	}

	/**
	 * clears the selection, leaving a blank placeholder
	 */
	void clearSelection() {
		selectionListModel.clear();
		selectionListModel.addElement(" "); // always show a selection string
	}

	/**
	 * isSelectionAcceptable(int) tells if a select option for the specified index is acceptable
	 * @param tableIndex index
	 * @return true if acceptable
	 */
	boolean isSelectionAcceptable(int tableIndex) {
		// Out-of-range indexes are rejected before the row model is fetched.
		if(tableIndex < 0 || tableIndex >= tableModel.getRowCount()) return false;
		FileAdapter fileAdapter = (FileAdapter) tableModel.getRowModel(tableIndex);
		if(fileAdapter.isDirectory()) {
			return directorySelectionEnabled;
		} else {
			return fileSelectionEnabled;
		}
	}

	/**
	 * called when the user has double-clicked on a selected item
	 * @param file -- double-clicked file
	 */
	void doubleClickFile(FileAdapter file) {
		// Approves only a single file that is already the current selection, and only while a
		// dialog is shown.
		if(!multiSelectionEnabled && // multi-selection is never auto-approved
				fileSelectionEnabled &&
				getSelectedFile().equals(file) &&
				dialog != null // if there's a dialog to approve the selected file
			) {
			// The value is set before hiding so getSelectionFromDialog reads OK_OPTION once
			// setVisible returns.
			dialogPane.setValue(new Integer(JOptionPane.OK_OPTION));
			dialog.setVisible(false);
		}
	}
	
	/**
	 * when user double-clicks on a directory, change the tree view to be the specified
	 * double-clicked position and display the directory contents in the table
	 * @param file the directory
	 */
	void doubleClickDirectory(FileAdapter file) {
		if (!navigationAllowed) return;
		// The double-clicked directory is looked for among the children of the directory selected
		// in the tree, which is the one the table shows. Expanding first gives that node its
		// children.
		TreePath dirPath = directoryTree.getSelectionPath();
		directoryTree.expandPath(dirPath);
		FileAdapterTreeNode dirNode = (FileAdapterTreeNode) dirPath.getLastPathComponent();
		Enumeration childIter = dirNode.children(); // change tree selection to match dir
		while (childIter.hasMoreElements()) {
			Object nextElem = childIter.nextElement();
			if (!(nextElem instanceof FileAdapterTreeNode))
				continue;
			FileAdapterTreeNode childNode = (FileAdapterTreeNode) nextElem;
			if (file.equals(childNode.getFile())) {
				TreePath childDirPath = new TreePath(childNode.getPath());
				// Changing the tree selection fires valueChanged, which reloads the table with the
				// new directory.
				directoryTree.setSelectionPath(childDirPath);
				directoryTree.scrollPathToVisible(childDirPath);
				break;
			}
		}
	}

	/**
	 * selectDirectoryInTree(FileAdapter) selects the specified dir in the directory tree
	 * @param dir
	 */
	void selectDirectoryInTree(FileAdapter dir) {
		
		// push successive parents of the specified directory onto a stack
		
		Stack<FileAdapter> dirStack = new Stack<FileAdapter>();
		// Pushes dir and its ancestors up to rootDirectory. If rootDirectory is not an ancestor,
		// the loop climbs until getParent returns null. The outermost ancestor ends up on top.
		while (true) {
			if (dir == null)
				break;
			dirStack.push(dir);
			if (dir.equals(rootDirectory))
				break;
			dir = dir.getParent();
		}
		
		// start the search at the root then navigate down to the specified node
		
		FileAdapterTreeNode node = rootDirectoryNode;
		// The root is selected first, so if no level matches the selection stays on the root.
		TreePath dirPath = new TreePath(node.getPath());
		directoryTree.expandPath(dirPath);
		directoryTree.setSelectionPath(dirPath);
		// Each popped directory is searched for among the current node's children. A miss leaves
		// the node unchanged, so the selection ends at the deepest match.
		while (!dirStack.empty()) {
			dir = dirStack.pop();
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				TreeNode childNode = (TreeNode) children.nextElement();
				if (!(childNode instanceof FileAdapterTreeNode))
					continue;
				FileAdapterTreeNode child = (FileAdapterTreeNode) childNode;
				if (child.getFile().equals(dir)) {
					TreePath path = new TreePath(child.getPath());
					directoryTree.scrollPathToVisible(path);
					// Each selection change fires valueChanged, so the table and label follow
					// every level down.
					directoryTree.setSelectionPath(path);
					node = child;
					break;
				}
			}
		}
	}
	
    /**
     * update the selection list when a component gains focus:
     * (1) for the tree, select the directory selected in the tree if single
     *     directory selection is enabled
     * (2) for the table, take the selection from the table
     */
    public void focusGained(FocusEvent e) {
		if(e.getSource() == directoryTree) {
			if(directorySelectionEnabled && !multiSelectionEnabled) {
				TreePath selection = directoryTree.getSelectionPath();
				// A "Loading..." node can be selected too, and it has no directory.
				if(selection != null && selection.getLastPathComponent() instanceof FileAdapterTreeNode) {
					FileAdapterTreeNode dirNode = (FileAdapterTreeNode) selection.getLastPathComponent();
					FileAdapter directory = dirNode.getFile();
					selectionListModel.clear();
					selectionListModel.addElement(directory);
				}
			}
		} else if(e.getSource() == directoryTable) {
			// Refocusing the table reapplies its row selection to the chosen list.
			setSelectionFromTable();
		}
    }

	public void focusLost(FocusEvent e) {
		// do nothing
	}
	
	/**
	 * If true, allow navigation by double-clicks and in the tree
	 * @return navigation flag
	 */
	public boolean isNavigationAllowed() {
		return navigationAllowed;
	}

	/**
	 * If true, allow navigation by double-clicks and in the tree
	 * @param navigationAllowed
	 */
	public void setNavigationAllowed(boolean navigationAllowed) {
		this.navigationAllowed = navigationAllowed;
		// Disabling the tree blocks tree navigation as well as double-click navigation.
		directoryTree.setEnabled(navigationAllowed);
	}
	
	/**
	 * If true, hidden files are not shown in the table
	 * @return filter flag
	 */
	public boolean getFilterHiddenFiles() {
		return filterHiddenFiles;
	}
	
	/**
	 * If true, hidden files are not shown in the table
	 * @param filterHiddenFiles filter flag
	 */
	public void setFilterHiddenFiles(boolean filterHiddenFiles) {
		this.filterHiddenFiles = filterHiddenFiles;
		// Only the table is refiltered; the tree keeps the setting it was built with.
		directoryTable.setFilterHiddenFiles(filterHiddenFiles);
	}

	// **************** inner classes **************************************************
	
	/**
	 * TableDoubleClickHandler handles double-clicks in the directory table:
	 * directories are opened, files are approved
	 */
	class TableDoubleClickHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			if(event.getClickCount() == 2) {
				// Uses the selected row, not the clicked point; the first click of the pair has
				// already selected the row.
				int rowIndex = directoryTable.getSelectedRow();
				if(rowIndex != -1) { // if a row is selected
					FileAdapter rowModel = (FileAdapter) tableModel.getRowModel(rowIndex);
					if(rowModel.isDirectory()) {
						doubleClickDirectory(rowModel);
					} else {
						doubleClickFile(rowModel);
					}
				}
			}
		}
	}

	// **************** private fields ****************************************
	
	private boolean navigationAllowed = true; // if false, double-clicking doesn't navigate into directory
	/**
	 * The default applies only to fields read before the constructor body; the constructor
	 * overwrites it.
	 */
	private boolean filterHiddenFiles = true; // if true, hidden files are excluded in the set of shown files 
	private FileAdapter rootDirectory; // root node of the directory tree
	private FileAdapter currentDirectory; // currently selected directory
	
	/**
	 * tree of directories; selecting a node shows its contents in the directory table
	 */
	private	ModelTree directoryTree;
	/**
	 * root node of the directory tree
	 */
	private FileAdapterTreeNode rootDirectoryNode;
	/**
	 * a FileAdapterTable provides a tabular view of directories and files in the current directory
	 */
	private FileAdapterTable directoryTable;	
	/**
	 * model of the directory table; replaced when the columns of the table change
	 */
	private ModelListTableModel tableModel;

	/**
	 * splitpane holding the directory tree and directory contents table
	 */
	private JSplitPane treeTableSplitPane;
	
	/**
	 * lastDirectory remembers the last current directory, across
	 * all instances of the AsyncFileAdapterChooser class
	 */
	private static FileAdapter lastDirectory;
	
	// **************Selection details (following Java JFileChooser paradigm) ***************************
	
	private DefaultListModel selectionListModel;
	private JLabel currentDirectoryLabel;
	private boolean fileSelectionEnabled; // may select files
	private boolean directorySelectionEnabled; // may select directories
	private boolean multiSelectionEnabled; // multiple selection allowed

	// **************Swing objects for dialog ********************************************************
	
	/**
	 * modal dialog shown by getSelectionFromDialog
	 */
	private JDialog dialog;
	/**
	 * the OptionPane for the dialog holds the OK and Cancel buttons
	 */
	private JOptionPane dialogPane;
	
	// *************** empty selection *****************************************************************

	private static FileAdapter[] EMPTY_SELECTION = new FileAdapter[0];
	
	// *************** test utilities ******************************************************************

	/**     
  	 * @param initialDir starting directory
	 * @return chooser for testing
	 */
	static AsyncFileAdapterChooser makeTestChooser(String initialDir) {
		
		// The test chooser is rooted at the file system's root.
		AsyncFileAdapterChooser chooser = new AsyncFileAdapterChooser(
				new DefaultFileAdapterFactory().getRootDirectory(), 
				new DefaultFileAdapter(initialDir), 
				new DefaultFileAdapterFactory(),
				new AsyncFileAdapterTreeNodeFactory(),
				true // filter hidden files
				);
		chooser.setFileSelectionEnabled(true); // enable document selection
		chooser.setMultiSelectionEnabled(false); // require single document selection
		chooser.setDirectorySelectionEnabled(false); // disable directory selection
		chooser.setTableColumns("File Name", // filenames
				"Type", // file types
				"Owner", // file owners
				null, // no size column
				"Modified"
		);
		chooser.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		return chooser;
	}
		
	/**     
  	 * @param args command-line arguments: starting directory
	 */
	public static void main(String args[]) throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// Without arguments the test starts in the working directory.
		String dirName = (args.length == 0) ? "." : args[0];
		AsyncFileAdapterChooser chooser1 = makeTestChooser(dirName);
		FileAdapterFilter filter = new FileAdapterNameFilter("*.java", true, "Java Files");
		chooser1.setFileAdapterFilter(filter);
		JFrame window = new JFrame("Async FileAdapter Chooser Test");
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		FileAdapterPropertyEditor propertyEditor = new FileAdapterPropertyEditor(chooser1, "Clear", "Browse...");
		window.getContentPane().add(propertyEditor.getCustomEditor(), BorderLayout.NORTH);
		window.setBounds(200, 400, 700, 100);
		window.setVisible(true);
	}
}
