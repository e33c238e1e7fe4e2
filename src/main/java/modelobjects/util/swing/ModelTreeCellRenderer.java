package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A cell renderer used to display a node in the tree.
 * <p>
 * This cell renderer establishes an appropriate set of colors for the
 * foreground and background based on whether the node is selected and whether
 * the node has the focus.
 * <p>
 * The node text and icon are determined by forwarding the request to the
 * {@link ModelTreeNode}, relying on subclasses to represent the nodes
 * appropriately.
 */

public class ModelTreeCellRenderer extends DefaultTreeCellRenderer
{

	// ------------------------------------------------------------------
	// Constructor :

	public ModelTreeCellRenderer()
	{
		// Opaque, so the backgrounds set below are actually painted.
		setOpaque(true);
	}

	// ------------------------------------------------------------------
	// TreeCellRenderer implementation :

	/**
	 * Return a renderer to paint the cell.
	 * <p>
	 * This implementation returns this renderer, with its colors set for the
	 * selection and focus state, and its text and icon taken from the
	 * {@link ModelTreeNode} which is the <code>value</code>.
	 *
	 * If the value is not a <code>ModelTreeNode</code> then the method shall
	 * fail.
	 */
	public Component getTreeCellRendererComponent(JTree tree,
		Object value,
		boolean selected,
		boolean expanded,
		boolean isLeaf,
		int rowNum,
		boolean hasFocus)
	{
		// Allow the base class to handle all of the basics

		ModelTreeCellRenderer result =
			(ModelTreeCellRenderer) super.getTreeCellRendererComponent(tree,
				value,
				selected,
				expanded,
				isLeaf,
				rowNum,
				hasFocus);
		if (!selected) {
			// Line is not selected, use the standard display colors
			result.setBackground(tree.getBackground());
			result.setForeground(tree.getForeground());
		}
		else if (!hasFocus) {
			// Line is selected but does not have the focus, use the
			// colors appropriate to a selected row which yet does not have the
			// focus.
			result.setBackground(nonFocusSelectionBackground);
			// Unfocused selection always uses black text, whatever the look and feel.
			result.setForeground(Color.black);
		}
		else {
			// The row is selected and does have the focus
			// use the selection colors.
			result.setBackground(selectionBackground);
			result.setForeground(selectionForeground);
		}

		// Get the node to provide the label and the icon for the row.

		ModelTreeNode node = (ModelTreeNode) value;
		// value must be a ModelTreeNode, or this cast throws ClassCastException.
		result.setText(node.getNodeString(expanded, selected, isLeaf, hasFocus));
		result.setIcon(node.getNodeIcon(expanded, selected, isLeaf, hasFocus));

		return result;
	}

	/**
	 * A light grey shown for a selection while the tree lacks focus.
	 */
	Color nonFocusSelectionBackground = new Color(0xD8, 0xD8, 0xD8);

	/**
	 * These are read once, when the renderer is built. The look and feel must define both keys or
	 * construction throws NullPointerException. Rebuilding from getRGB gives an opaque plain
	 * Color.
	 */
	Color selectionForeground =
		new Color(UIManager.getColor("Tree.selectionForeground").getRGB());

	Color selectionBackground =
		new Color(UIManager.getColor("Tree.selectionBackground").getRGB());

}
