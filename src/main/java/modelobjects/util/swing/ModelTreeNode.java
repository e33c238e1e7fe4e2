package modelobjects.util.swing;

import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node for presenting a model object as a node in a JTree.
 * The child nodes are computed lazily by {@link #computeChildren} the first
 * time they are needed, and can be brought up to date with {@link #refresh},
 * which matches the old and the newly computed child nodes using
 * {@link #equals}. Two nodes are equal if their user objects are equal.
 *
 * <p>{@link #isLeaf} reports a node as a leaf if its computed children are
 * empty, or, if the children have not been computed yet, if the node
 * doesn't allow children.</p>
 */
public abstract class ModelTreeNode extends DefaultMutableTreeNode {
    
    protected static boolean DEBUG_REFRESH = false;
    
    /**
     * Null until the children are first computed, and null again after releaseChildren. The same
     * node objects are also held in the superclass's child list, and refresh keeps the two in
     * step. refresh inserts into and removes from this list, so computeChildren must return a
     * modifiable list.
     */
    private List<ModelTreeNode> children;
    /**
     * Icons are fetched lazily, so after deserialization, or after a setter is given null, the
     * next getter fetches the look-and-feel default again.
     */
    private transient Icon leafIcon;
    private transient Icon openIcon;
    private transient Icon closedIcon;
    
    public ModelTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }
    
    /**
     * Returns the complete list of child nodes corresponding to this
     * node's model. It is called when the children are first needed and on
     * every {@link #refresh} of a node whose children have been computed.
     * It may return new node instances on each call; {@link #refresh}
     * matches them against the existing children using {@link #equals}.
     * Must not return null.
     */
    protected abstract List<ModelTreeNode> computeChildren();
    
    /**
     * refresh relies on this equality for contains and indexOf. A freshly computed node whose user
     * object equals an existing child's is treated as that child. Two nodes whose user objects are
     * both null are equal.
     */
    public boolean equals(Object other) {
        if (other instanceof ModelTreeNode) {
            ModelTreeNode that = (ModelTreeNode)other;
            Object thisUserObject = this.getUserObject();
            Object thatUserObject = that.getUserObject();
            if (thisUserObject == thatUserObject) {
                return true;
            }
            else if (
                (thisUserObject != null) 
                && (thatUserObject != null) 
                && thisUserObject.equals(thatUserObject)) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * @return the currently appropriate icon
     *
     */
    public Icon getNodeIcon(boolean isExpanded, boolean isSelected, boolean isLeaf, boolean hasFocus) {
        // The icon follows getAllowsChildren, not the isLeaf argument, so a node that allows
        // children but has none still gets the open or closed icon.
        return getAllowsChildren()
                    ? isExpanded ? getOpenIcon() : getClosedIcon()
                    : getLeafIcon();
    }
    
    /**
     * Returns the node's string presentation. This default implementation returns 
     * {@link #toString}. Subclasses may override to customize.
     * @param isExpanded
     *          true if the node is expanded
     * @param isSelected
     *          true if the node is selected, including being part of multiple 
     *          selection
     * @param isLeaf
     *          true if the node is a leaf
     * @param hasFocus
     *          true if the node has focus
     * @return the node's string presentation
     */
    public String getNodeString(boolean isExpanded, boolean isSelected, boolean isLeaf, boolean hasFocus) {
        return toString();
    }

    /**
     * Returns the tool tip text for the node. This default implementation
     * returns <em>null</em>. Subclasses may override to return text.
     */
    public String getToolTipText(boolean isExpanded, boolean isSelected, boolean isLeaf, boolean hasFocus) {
        return null;
    }
    
    /**
     * @return the popup menu for this node, or <em>null</em> if there is none
     * (the default)
     */
    public JPopupMenu getPopupMenu() {
        return null;
    }
    
    public Icon getLeafIcon() {
        if (leafIcon == null) {
            leafIcon = UIManager.getIcon("Tree.leafIcon");
        }
        return leafIcon;
    }
    
    public Icon getOpenIcon() {
        if (openIcon == null) {
            openIcon = UIManager.getIcon("Tree.openIcon");
        }
        return openIcon;
    }
    
    public Icon getClosedIcon() {
        if (closedIcon == null) {
            closedIcon = UIManager.getIcon("Tree.closedIcon");
        }
        return closedIcon;
    }
    
    public void setLeafIcon(Icon icon) {
        leafIcon = icon;
    }
    
    public void setOpenIcon(Icon icon) {
        openIcon = icon;
    }
    
    public void setClosedIcon(Icon icon) {
        closedIcon = icon;
    }
    
    /**
     * Drops both child lists and tells the model, so the next getChildCount or children call
     * recomputes them. Does nothing if the children were never computed.
     */
    protected void releaseChildren(DefaultTreeModel treeModel) {
        if (children != null) {
            removeAllChildren();
            children = null;
            treeModel.nodeStructureChanged(this);
        }
    }
    
    /**
     * Update this node and its descendants based on the current state of the
     * models they represent. The tree model is told that this node changed.
     * If the children of this node have been computed, they are recomputed
     * with {@link #computeChildren}; children no longer present are removed,
     * new ones are inserted, and those whose position changed are moved.
     * Finally the children are refreshed in turn.
     */
    public void refresh(JTree tree, DefaultTreeModel treeModel) {
        
        if (DEBUG_REFRESH) {
            System.out.println("REFRESH: updating "+this);
        }
        
        // This is sent before the early return, so label and icon changes show even for nodes that
        // were never expanded.
        treeModel.nodeChanged(this);
        
        /*
         * The children have never been computed, so there is nothing to merge.
         */
        if (children == null) {
            return;
        }
        
        /*
         * Compute the new list of children and then bring the existing
         * children into line with it.
         */
        List currentChildren = computeChildren();
        
        /*
         * First eliminate any old element that is not in the new list. This
         * process needs to be backwards so that indexes don't become skewed as
         * we remove nodes.
         */
        for (int i = children.size()-1; i >= 0; i--) {
            ModelTreeNode node = children.get(i);
            // When an equal node survives, the old instance is kept with its already computed
            // subtree, and the new instance from computeChildren is discarded.
            if (!currentChildren.contains(node)) {
                if (DEBUG_REFRESH) {
                    System.out.println("REFRESH: removing "+node+" from "+this);
                }
                // The node is looked up by user object in the superclass's list, because that list
                // is the one the tree model removes from. children.remove(i) then keeps this list
                // in step.
                ModelTreeNode actualChild = getChildByModel(node.getUserObject());
                treeModel.removeNodeFromParent(actualChild);
                children.remove(i);
            }
        }
        
        /*
         * Now fill up the children list in the same order as the new list.
         * "oldIndex == i" indicates that the elements are in the correct
         * order.
         */
        for (int i = 0; i < currentChildren.size(); i++) {
            ModelTreeNode node = (ModelTreeNode)currentChildren.get(i);
            // Removals are finished and positions before i already match currentChildren, so i is
            // always a valid index in both lists.
            int oldIndex = children.indexOf(node);
            
            if (oldIndex == -1) {
                /*
                 * This node wasn't in the old list.
                 */
                if (DEBUG_REFRESH) {
                    System.out.println("REFRESH: adding "+node+" to "+this);
                }
                // The list is updated first, so insert's computeChildrenIfNecessary is a no-op and
                // does not recompute.
                children.add(i, node);
                treeModel.insertNodeInto(node, this, i);
                
                if (tree instanceof ModelTree) {
                    ModelTree modelTree = (ModelTree)tree;
                    // Computing the new node's children here lets isLeaf give the right answer, so
                    // the expand handle is drawn correctly.
                    if (modelTree.getManageOneLevelDeepAccess()) {
                        /*
                         * Ensure one more level of descendants is built so the
                         * plus signs will be right.
                         */
                        node.getChildCount();
                    }
                }
            }
            
            else if (oldIndex != i) {
                /*
                 * Move the node to the correct position
                 */
                if (DEBUG_REFRESH) {
                    System.out.println("REFRESH: moving "+node+" in "+this);
                }
                // The node is removed from the model before being reinserted at i, so i counts
                // positions without it. For example, old [A,B,C] and new [C,A,B]: C moves from 2
                // to 0, and then A and B already match.
                ModelTreeNode actualChild = getChildByModel(node.getUserObject());
                treeModel.removeNodeFromParent(actualChild);
                children.remove(node);
                treeModel.insertNodeInto(actualChild, this, i);
                children.add(i, node);
            }
        }
        
        /*
         * (re)fresh the children.
         */
        refreshChildren(tree, treeModel);
    }

    /**
     * Get the child node whose user object equals the specified object,
     * or null if there is none.
     */
    public ModelTreeNode getChildByModel(Object obj) {
        Enumeration childEnum = children();
        while (childEnum.hasMoreElements()) {
            ModelTreeNode child = (ModelTreeNode)childEnum.nextElement();
            // Compared as equals compares nodes, so a null user object matches only null.
            if (Objects.equals(child.getUserObject(), obj)) {
                return child;
            }
        }
        return null;
    }
    
    /**
     * Refreshes each of the computed children. Subclasses may override to
     * customize the descending part of refreshing.
     */
    protected void refreshChildren(JTree tree, DefaultTreeModel treeModel) {
        // Children that were never computed are not descended into, so a refresh costs only as
        // much as the part of the tree that was built.
        int numChildren = children == null ? 0 : children.size();
        for (int i = 0; i < numChildren; i++) {
            ModelTreeNode child = children.get(i);
            child.refresh(tree, treeModel);
        }    
    }


    /**
     * Returns true if the computed children are empty, or, if the children
     * have not been computed, if the node can't have children.
     *
     */
    public boolean isLeaf() {
        // This never triggers computation, so an unexpanded node that allows children shows an
        // expand handle even if it will turn out empty.
        return children != null ? children.size() == 0 : !getAllowsChildren();
    }

    /**
     * Return children, possibly null, without triggering their computation.
     *
     */
    protected final List<ModelTreeNode> getChildren() { return children; }
    
    protected final void computeChildrenIfNecessary() {
        // Nodes that don't allow children never compute children, and their children field stays
        // null.
        if (!getAllowsChildren()) return;
        
        if (children == null) {
            // The field is assigned before the add loop because add calls back into this method,
            // and a null field there would recurse. If computeChildren returns null, the field is
            // left null and the next call tries again.
            children = computeChildren();
            if (children == null) {
                throw new IllegalStateException("computeChildren returned null");
            }
            int n = children.size();
            for (int i = 0; i < n; i++) {
                ModelTreeNode node = children.get(i);
                add(node);
            }                
        }
    }
    
    /**
     * This and children() are what JTree calls, so children are built only when the tree first
     * asks for them.
     */
    public final int getChildCount() {
        if (getAllowsChildren()) {
            computeChildrenIfNecessary();
        }
        return super.getChildCount();
    }

    public final Enumeration children() {
        if (getAllowsChildren()) {
            computeChildrenIfNecessary();
        }
        return super.children();
    }
    
    /**
     * This method will build the children list if necessary and then add
     * the specified child node at the end.
     *
     */
    public final void add(MutableTreeNode child) {
        // Computing first places a manually added child after the computed ones.
        computeChildrenIfNecessary();
        // Only ModelTreeNode children are accepted; any other node type causes a
        // ClassCastException.
        super.add((ModelTreeNode)child);
    }
    
    /**
     * This method will build the children list if necessary and then insert
     * the specified child node at the specified index.
     *
     */
    public final void insert(MutableTreeNode child, int childIndex) {
        computeChildrenIfNecessary();
        super.insert((ModelTreeNode)child, childIndex);
    }

}
