/*
 * Declares one factory method that builds a FileAdapterTreeNode for a ModelTree from a file and
 * its listing flags.
 */
package modelobjects.util.swing;

import modelobjects.util.FileAdapter;

public interface FileAdapterTreeNodeFactory {
	/**
	 * dirsOnly and filterHiddenFiles match the FileAdapterTreeNode constructor arguments of the
	 * same names.
	 */
	public FileAdapterTreeNode makeFileAdapterTreeNode (ModelTree tree, FileAdapter file, boolean dirsOnly, boolean filterHiddenFiles);
	}
