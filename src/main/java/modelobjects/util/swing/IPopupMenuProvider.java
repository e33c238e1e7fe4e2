package modelobjects.util.swing;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * A component that offers a popup menu for a point within itself.
 */

public interface IPopupMenuProvider
{
	/**
	 * Return the popup menu for the given point, or null if there is none.
	 */
	JPopupMenu getPopupMenuForPoint(Point point);

	/**
	 * Select the item under the given point, as the one the popup refers to.
	 */
	void setPopupSelection(Point point);
}
