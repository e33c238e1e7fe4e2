/*
 * Builds a plain FileAdapterTreeNode for each request, passing on the file and both filter flags
 * while leaving the ModelTree argument unused.
 */
package modelobjects.util.swing;

import modelobjects.util.FileAdapter;

/**
 * Makes regular, straight-forward FileAdapterTreeNodes.
 */
public class DefaultFileAdapterTreeNodeFactory implements FileAdapterTreeNodeFactory {

  @Override
  public FileAdapterTreeNode makeFileAdapterTreeNode(ModelTree modelTree, FileAdapter fileAdapter,
      boolean directoriesOnly, boolean filterHiddenFiles) {
    return new FileAdapterTreeNode(fileAdapter, directoriesOnly, filterHiddenFiles);
  }

}
