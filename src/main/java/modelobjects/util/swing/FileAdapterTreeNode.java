package modelobjects.util.swing;

import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import modelobjects.util.FileAdapter;
import modelobjects.util.SortedArrayList;

/**
 * Tree node wrapping one FileAdapter. Its children are built from the file's listing in
 * computeChildren.
 */
public class FileAdapterTreeNode extends ModelTreeNode {

	/**
	Constructs a FileAdapterTreeNode with the specified FileAdapter instance
	*/
	
	public FileAdapterTreeNode (FileAdapter file, boolean dirsOnly) {
		// Hidden files are filtered by default.
		this (file, dirsOnly, true);
		}

	public FileAdapterTreeNode (FileAdapter file, boolean dirsOnly, boolean filterHiddenFiles) {
		super (file, file.isDirectory ());
		this.file = file;
		this.dirsOnly = dirsOnly;
		this.filterHiddenFiles = filterHiddenFiles;
		}

	protected List<ModelTreeNode> computeChildren () {
		// Children are kept sorted with folders first, then by path.
		SortedArrayList childrenNodes = new SortedArrayList (fileComparator);
		FileAdapter[] files = file.listChildren (filterHiddenFiles);
		int numFiles = files == null ? 0 : files.length;
		for (int i = 0; i < numFiles; i++) {
			// With dirsOnly, plain files are skipped. Each child inherits dirsOnly and
			// filterHiddenFiles.
			if (!dirsOnly || files[i].isDirectory ()) {
				FileAdapterTreeNode childNode = new FileAdapterTreeNode (files[i], dirsOnly, filterHiddenFiles);
				childrenNodes.add (childNode);
				}
			}

		return childrenNodes;
		}

	protected void releaseChildren (DefaultTreeModel treeModel) {
		super.releaseChildren (treeModel);
		}

	/**
	Returns the file wrapped by this node.
	*/
	
	public FileAdapter getFile () {
		return file;
		}

	/**
	Returns the string rendering of the directory or file name without path except for root node which displays the full name.
	@see modelobjects.util.swing.ModelTable
	*/
	
	public String toString () {
		String name = file.getName ();
		// A node named "." shows its absolute path, so the top node names a real location.
		if (name.equals (".")) {
			return file.getAbsolutePath ();
			}
		else {
			return name;
			}
		}

	private static final long serialVersionUID = 1L;

	/**
	The file wrapped by this tree node.
	*/
	
	protected FileAdapter file;

	/**
	Set to true if children nodes should be limited to directories (no files) only.
	*/
	
	protected boolean dirsOnly;
	
	/**
	If true, listChildren files get filtered with respect to the hidden attribute of their files.
	*/
	
	protected boolean filterHiddenFiles;

	protected static class FileComparator implements Comparator {
		public boolean equals (Object obj) {
			if (obj == this) return true;
			return false;
			}
			
		/**
		 * Compares nodes by their files, in the same order as the table's name column.
		 */
		public int compare (Object obj1, Object obj2) {
			FileAdapterTreeNode node1 = (FileAdapterTreeNode) obj1;
			FileAdapterTreeNode node2 = (FileAdapterTreeNode) obj2;
			
			FileAdapter file1 = node1.getFile ();
			FileAdapter file2 = node2.getFile ();
			
		// if same file, obviously equal
			if (file1 == file2 || file1.equals (file2)) return 0;
			
		// if one is folder and other is file
			if (file1.isDirectory () != file2.isDirectory ()) return file1.isDirectory () ? -1 : 1;
			
			return file1.getPath ().compareTo (file2.getPath ());
			}
		}

	protected static Comparator fileComparator = new FileComparator ();

	}
