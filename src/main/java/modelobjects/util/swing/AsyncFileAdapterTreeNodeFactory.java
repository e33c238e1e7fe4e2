package modelobjects.util.swing;

import modelobjects.util.FileAdapter;

/**
 * A FileAdapterTreeNodeFactory that makes nodes with asynchronous fetching
 * of the subdirectories.
 */
public class AsyncFileAdapterTreeNodeFactory implements FileAdapterTreeNodeFactory {

  /**
   * The node reconfigures the given tree and starts a background listing when its children are
   * first computed.
   */
  @Override
  public FileAdapterTreeNode makeFileAdapterTreeNode(ModelTree modelTree, FileAdapter fileAdapter,
      boolean directoriesOnly, boolean filterHiddenFiles) {
    return new AsyncFileAdapterTreeNode(modelTree, fileAdapter, directoriesOnly, filterHiddenFiles);
  }
}
