package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import modelobjects.util.FileAdapter;
import modelobjects.util.SortedArrayList;

/**
 * A file tree node class that fetches directory listings in the background,
 * instead of on the event-dispatching thread.
 * <p>
 * The slow listing is simulated.
 */
public class AsyncFileAdapterTreeNode extends FileAdapterTreeNode {

  private static final long serialVersionUID = 1L;

  protected ModelTree modelTree;
  protected FileAdapter[] asyncAssignedChildren = null;

  public AsyncFileAdapterTreeNode(ModelTree modelTree, FileAdapter file, boolean dirsOnly) {
    this(modelTree, file, dirsOnly, true);
  }

  public AsyncFileAdapterTreeNode(ModelTree modelTree, FileAdapter file, boolean dirsOnly,
      boolean filterHiddenFiles) {
    super(file, dirsOnly, filterHiddenFiles);
    this.modelTree = modelTree;
    // Every node built, including each child from computeChildren, reconfigures the shared tree
    // with these same settings.
    modelTree.setDiscardChildrenOnCollapse(true);
    modelTree.setManageOneLevelDeepAccess(false);
    TreeCellRenderer cellRenderer = modelTree.getCellRenderer();
    // The renderer is wrapped only once. Later nodes find the wrapper already installed, so
    // wrappers never nest.
    if (!(cellRenderer instanceof PlaceHolderTreeNodeRenderer)) {
      modelTree.setCellRenderer(new PlaceHolderTreeNodeRenderer(cellRenderer));
    }
  }

  protected void asyncSetChildren(FileAdapter[] children) {

    // A null listing is treated as empty, so the node still takes the assigned branch in
    // computeChildren instead of fetching again.
    if (children == null) {
      children = new FileAdapter[0];
    }
    // This must be set before the children are released. Otherwise recomputing would start another
    // fetch instead of building real nodes.
    asyncAssignedChildren = children;

    // Read before the children are released, which for the root clears the selection.
    TreePath selectionPath = modelTree.getSelectionPath();

    // Drop the current children (the place-holder node) so they get
    // recomputed from the assigned children.
    releaseChildren((DefaultTreeModel) modelTree.getModel());

    modelTree.refresh(this);

    // If this node was the selected one, re-select its path after the
    // children have been replaced.
    if (selectionPath != null) {
      TreePath thisPath = modelTree.getNodePath(this);
      if (thisPath.equals(selectionPath)) {
        // Clearing first turns the re-selection into a real change, so selection listeners hear
        // about it again.
        modelTree.clearSelection();
        modelTree.setSelectionPath(thisPath);
      }
    }
  }

  protected List<ModelTreeNode> computeChildren() {

    // This sorts with asyncComparator because the list may hold the place-holder node, which is
    // not a file node.
    SortedArrayList childrenNodes = new SortedArrayList(asyncComparator);

    // Until the fetch completes, each call reaching the code below starts a new fetch thread.
    if (asyncAssignedChildren != null) {

      // Children have been assigned. Just make nodes for them and throw
      // them in.

      FileAdapter[] childFileAdapters = asyncAssignedChildren;
      int numFiles = (childFileAdapters == null ? 0 : childFileAdapters.length);
      for (int i = 0; i < numFiles; i++) {
        if (!dirsOnly || childFileAdapters[i].isDirectory()) {
          FileAdapterTreeNode childNode = //
              new AsyncFileAdapterTreeNode(modelTree, //
                  childFileAdapters[i], //
                  dirsOnly, //
                  filterHiddenFiles);
          childrenNodes.add(childNode);
        }
      }
      return childrenNodes;
    }

    // Children have not been assigned. Launch the background fetch.

    (new SimulatedAsyncFileFetcher()).start();

    // Return a placeholder for the list. It will be replaced by the results
    // of the background fetch when it is complete.

    ModelTreeNode placeHolderNode = new PlaceHolderTreeNode();
    childrenNodes.add(placeHolderNode);

    return childrenNodes;
  }

  /**
   * This runs off the event-dispatching thread. The listing is done here and the result is handed
   * back through invokeLater.
   */
  private class SimulatedAsyncFileFetcher extends Thread {

    @Override
    public void run() {
      try {
        // Simulate that listing the children takes some time
        sleep(2500);
      } catch (InterruptedException ex) {
      }
      // An interrupt only cuts the delay short. The listing still runs.
      FileAdapter[] childFileAdapters = file.listChildren(filterHiddenFiles);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // This must get called on the dispatching thread.
          asyncSetChildren(childFileAdapters);
        }
      });
    }
  }

  protected class PlaceHolderTreeNode extends ModelTreeLeafNode {

    private static final long serialVersionUID = 1L;

    public PlaceHolderTreeNode() {
      super("Loading...");
    }
  }

  /**
   * This draws place-holder nodes in red using the DefaultTreeCellRenderer base. Every other node
   * goes to the renderer it wraps.
   */
  protected static class PlaceHolderTreeNodeRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    private TreeCellRenderer defaultRenderer;

    public PlaceHolderTreeNodeRenderer(TreeCellRenderer defaultRenderer) {
      this.defaultRenderer = defaultRenderer;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (value instanceof PlaceHolderTreeNode) {
        Component result = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
            hasFocus);
        result.setForeground(Color.RED);
        return result;
      } else {
        return defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
            hasFocus);
      }
    }
  }

  // Comparator that's tolerant of FileAdapterTreeNodes and PlaceHolderTreeNodes
  protected static class AsyncFileComparator extends FileComparator {
    /**
     * File nodes sort before anything else. For example, [place-holder, fileA] orders as [fileA,
     * place-holder]. Two non-file nodes are ordered by toString.
     */
    public int compare(Object obj1, Object obj2) {
      if (obj1 instanceof FileAdapterTreeNode && obj2 instanceof FileAdapterTreeNode) {
        return super.compare(obj1, obj2);
      } else {
        // Place the FileAdapterTreeNodes first.
        if (obj1 instanceof FileAdapterTreeNode) {
          return -1;
        } else if (obj2 instanceof FileAdapterTreeNode) {
          return 1;
        } else {
          return obj1.toString().compareTo(obj2.toString());
        }
      }
    }
  }

  protected static FileComparator asyncComparator = new AsyncFileComparator();
}
