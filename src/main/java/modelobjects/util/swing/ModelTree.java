package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JTree whose nodes are {@link ModelTreeNode}s.
 */

public class ModelTree extends JTree implements
	TreeSelectionListener,
	TreeExpansionListener,
	IPopupMenuProvider
{
	// ------------------------------------------------------------------
	// Constructors :

	public ModelTree()
	{
		// An empty model, since JTree's sample nodes are no ModelTreeNodes for the renderer.
		super((TreeNode) null);
		defaultInitialize();
	}

	public ModelTree(ModelTreeNode rootNode)
	{
		// Passing false makes JTree decide leaves by child count rather than by allowsChildren.
		super(rootNode, false);
		defaultInitialize();
	}

	// ------------------------------------------------------------------
	// Public properties :

	/**
	 * Override of method in JTree to adjust the row height and the
	 * expansion of the root when the tree is first shown.
	 */
	@Override
	public void addNotify()
	{
		// Touch the selection paths before the tree is added.

		getSelectionPaths();

		super.addNotify();

		// With fixed height rows, make the row height fit the font
		// of the cell renderer.

		if (usesFixedHeightRows && getRowHeight() < 18) {
			// The cast assumes the renderer is a Component. The ModelTreeCellRenderer installed by
			// defaultInitialize is one.
			Font font = ((Component) getCellRenderer()).getFont();
			if (font == null) {
				font = getFont();
			}
			int fontHeight = Math.max(16, getFontMetrics(font).getHeight());
			setRowHeight(fontHeight + 2);
		}

		// force the expansions around the root to update when it is first used
		if (getModel().getRoot() != null) {
			// Row 0 is the root. The collapse and re-expand run treeExpanded, which marks
			// childless children of the root as collapsed.
			collapseRow(0);
			expandRow(0);
		}
	}

	/**
	 * Return true if the rows are considered to be of uniform height.
	 */
	public boolean getUsesFixedHeightRows()
	{
		return usesFixedHeightRows;
	}

	/**
	 * Specify whether the rows are uniform in height, default is false.
	 */
	public void setUsesFixedHeightRows(boolean usesFixedHeightRows)
	{
		this.usesFixedHeightRows = usesFixedHeightRows;
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		// The old bounds must be read before super.setBounds replaces them.
		Rectangle r = getBounds();

		super.setBounds(x, y, w, h);

		// Keep the lead selection visible when the height changes.
		if (h != r.height) {
			TreePath path = getLeadSelectionPath();
			// r is reused here to hold the lead path's bounds.
			if (path != null && (r = getPathBounds(path)) != null) {
				scrollRectToVisible(r);
			}
		}
	}

	/**
	 * Perform initialization unique to the ModelTree.
	 */
	protected void defaultInitialize()
	{

		getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		setShowsRootHandles(false);
		setCellRenderer(new ModelTreeCellRenderer());
		addTreeSelectionListener(this);
		addTreeExpansionListener(this);
		// Both flags start true. Clear them after construction to turn off the expansion and
		// collapse handling.
		setManageOneLevelDeepAccess(true);
		setDiscardChildrenOnCollapse(true);
		setUsesFixedHeightRows(false);

	}

	// ------------------------------------------------------------------
	// TreeSelectionListener and TreeExpansionListener implementation :

	public void valueChanged(TreeSelectionEvent e)
	{
		TreePath selection = getSelectionPath();

		// Cause a selected node without children to be opened
		// and immediately closed.

		if (selection != null) {
			ModelTreeNode node =
				(ModelTreeNode) selection.getLastPathComponent();
			if (node.getChildCount() == 0) {
				expandPath(selection);
				collapsePath(selection);
			}
		}
	}

	public void treeExpanded(TreeExpansionEvent event)
	{
		// Show the wait cursor while the children of the expanded node
		// are visited. When managing one level deep access, each child
		// without children of its own is marked as collapsed.
		//
		// The try makes sure the cursor is restored in any case.

		Window window = getWindow();
		// finally restores the cursor even if a node throws while counting children. The cursor
		// restored is always the default one, not whatever the window showed before.
		try {
			if (window != null) {
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			TreePath path = event.getPath();
			Object nodeObj = path.getLastPathComponent();
			if (nodeObj instanceof ModelTreeNode) {
				ModelTreeNode node = (ModelTreeNode) nodeObj;

				if (getManageOneLevelDeepAccess()) {
					int childCount = node.getChildCount();
					for (int i = 0; i < childCount; i++) {
						ModelTreeNode childNode = (ModelTreeNode) node.getChildAt(i);
						if (childNode.getChildCount() == 0) {
							setExpandedState(getNodePath(childNode), false);
						}
					}
				}
			}

		} finally {
			if (window != null) {
				window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public void treeCollapsed(TreeExpansionEvent event)
	{
		// When discarding children on collapse, each child of the
		// collapsed node releases its own children.

		if (getDiscardChildrenOnCollapse()) {
			Object nodeObj = event.getPath().getLastPathComponent();
			if (nodeObj instanceof ModelTreeNode) {
				ModelTreeNode node = (ModelTreeNode) nodeObj;

				if (node.getChildren() != null) {
					DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
					int childCount = node.getChildCount();
					for (int i = 0; i < childCount; i++) {
						ModelTreeNode childNode = (ModelTreeNode) node.getChildAt(i);
						// Only the grandchildren are released. The collapsed node keeps its direct
						// children.
						childNode.releaseChildren(treeModel);
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// Refresh entire tree :

	/**
	 * Refresh the tree from the root node.
	 * <p>
	 * If the root node had no children before, the root row is collapsed and
	 * expanded again.
	 */
	public void refresh()
	{
		DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
		ModelTreeNode rootNode = (ModelTreeNode) treeModel.getRoot();
		if (rootNode != null) {
			// Read before refreshing, since the refresh can change the root's children.
			boolean rootHadChildren = rootNode.getChildCount() > 0;
			rootNode.refresh(this, treeModel);

			// re-expand the root to give it the look matching
			// the initial form.

			if (!rootHadChildren) {
				// Row 0 is the root row. Re-expanding it also runs treeExpanded on it.
				collapseRow(0);
				expandRow(0);
			}
		}
		repaint();
	}

	/**
	 * Refresh the tree beneath the designated node, or beneath the root if the
	 * node is null.
	 */
	public void refresh(ModelTreeNode node)
	{
		DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
		if (node == null) {
			node = (ModelTreeNode) treeModel.getRoot();
		}
		// A model without a root leaves nothing to refresh. Unlike refresh(), this does not
		// repaint.
		if (node != null) {
			node.refresh(this, treeModel);
		}
	}

	/**
	 * Return the awt Window which contains this ModelTree.
	 * 
	 * @return null if not contained in a Window.
	 */
	public Window getWindow()
	{
		return SwingUtilities.getWindowAncestor(this);
	}

	/**
	 * True if this ModelTree does manage one level deep opening and closing of
	 * nodes.
	 */
	public boolean getManageOneLevelDeepAccess()
	{
		return manageOneLevelDeepAccess;
	}

	/**
	 * Inform this ModelTree if it is to manage one level deep opening and
	 * closing of nodes.
	 */
	public void setManageOneLevelDeepAccess(boolean manageOneLevelDeepAccess)
	{
		this.manageOneLevelDeepAccess = manageOneLevelDeepAccess;
	}

	/**
	 * True if this ModelTree discards children when a node is closed.
	 */
	public boolean getDiscardChildrenOnCollapse()
	{
		return discardChildrenOnCollapse;
	}

	/**
	 * Inform this ModelTree if it is to discard children when a node is closed.
	 */
	public void setDiscardChildrenOnCollapse(boolean discardChildrenOnCollapse)
	{
		this.discardChildrenOnCollapse = discardChildrenOnCollapse;
	}

	// ------------------------------------------------------------------
	// IPopupMenuProvider implementation :

	public JPopupMenu getPopupMenuForPoint(Point point)
	{
		TreePath treePath = getPathForLocation(point.x, point.y);
		if (treePath != null) {
			int count = getSelectionCount();
			// With two or more nodes selected the selection is kept. Otherwise the node under the
			// point becomes the selection.
			if (count < 2) {
				setSelectionPath(treePath);
			}
			ModelTreeNode node =
				(ModelTreeNode) treePath.getLastPathComponent();
			return node == null ? null : node.getPopupMenu();
		}
		else {
			return null;
		}
	}

	public void setPopupSelection(Point point)
	{
		// The selection is changed only when fewer than 2 nodes are
		// selected. When there are multiple selected objects
		// we do not know which one the popup refers to.

		int count = getSelectionCount();
		if (count < 2) {
			TreePath treePath = getPathForLocation(point.x, point.y);
			if (treePath != null) {
				setSelectionPath(treePath);
			}
		}
	}

	// ------------------------------------------------------------------
	// Node paths :

	/**
	 * Return the path from the root node to the designated node.
	 */
	public TreePath getNodePath(ModelTreeNode node)
	{
		DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
		return new TreePath(treeModel.getPathToRoot(node));
	}

	// ------------------------------------------------------------------
	// Serial :

	private static final long serialVersionUID = 6840622250481120488L;

	// ------------------------------------------------------------------
	// Slots and members :

	/**
	 * Flag: true - manage the single one level deep structure of the tree,
	 * false - DO NOT manage the single one level deep structure of the tree.
	 * Default is true.
	 */
	private boolean manageOneLevelDeepAccess;

	/**
	 * Flag: true - discard children when the node is collapsed. Default is
	 * true.
	 */
	private boolean discardChildrenOnCollapse;

	/**
	 * True if the rows are considered to be of constant height, false
	 * otherwise. Defaults to false;
	 */
	private boolean usesFixedHeightRows;

}
