package modelobjects.util.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel that lays out elements in a GridBagLayout with a fixed number of columns. Rows are not
 * set, so GridBagLayout places each element by its column and the order it is added.
 */
public class FormPanel extends JPanel {

	/**
	Creates a two-column panel.
	*/
	
	public FormPanel () {
		this (2);
		}

	/**
	Creates a panel with <i>numColumns</i>.
	*/
	
	public FormPanel (int numColumns) {
		this.numColumns = numColumns;
		layout = new GridBagLayout ();
		setLayout (layout);
		// JPanel's constructor calls setLayout before layout is assigned. The flag lets that call
		// pass silently, while any later change of layout throws.
		doneWithConstructor = true;
		}

	/**
	 * Only the GridBagLayout made here is installed. Any other manager is ignored during
	 * construction and rejected afterwards.
	 */
	public void setLayout (LayoutManager layoutManager) {
		if (layoutManager == layout) super.setLayout (layoutManager);
		else if (doneWithConstructor) throw new IllegalArgumentException ("can't change layout manager");
		}

	public void addElement (Component elem, int startCol) {
		// Only an element in the last column stretches. With 2 columns, an element at startCol 1
		// gets width and fill, and one at startCol 0 gets neither.
		addElement (elem,
							startCol,
							startCol == numColumns - 1, // last column takes the extra width
							startCol == numColumns - 1
							);
		}

	public void addElement (Component elem, int startCol, boolean variableWidth, boolean fillWidth) {
		addElement (elem, startCol, 1, variableWidth, fillWidth);
		}

	public void addElement (Component elem, int startCol, int numCols, boolean variableWidth, boolean fillWidth) {
		// Anchored WEST, with no vertical weight or fill.
		addElement (elem, startCol, numCols, WEST, variableWidth, false, fillWidth, false);
		}

	public void addElement (Component elem, int startCol, int numCols, int gravity, boolean variableWidth, boolean fillWidth) {
		addElement (elem, startCol, numCols, gravity, variableWidth, false, fillWidth, false);
		}

	public void addElement (
		Component elem,					// component added to the form panel
		int startCol,
		int numCols,
		int gravity,						// where the component is attached in its area
		boolean variableWidth,			// full width will be used up if true
		boolean variableHeight,
		boolean fillWidth,				// the component's width will be expanded to fill its display area
		boolean fillHeight
		) {
		GridBagConstraints c = new GridBagConstraints ();
		c.gridx = startCol;
		c.gridwidth = numCols;
		c.anchor = gravity;
		c.weightx = variableWidth ? 1.0 : 0.0;
		c.weighty = variableHeight ? 1.0 : 0.0;
		c.fill =
			fillWidth && fillHeight ? GridBagConstraints.BOTH :
			fillWidth ? GridBagConstraints.HORIZONTAL :
			fillHeight ? GridBagConstraints.VERTICAL :
			GridBagConstraints.NONE;
		// Each element gets its own copy, so changing the insets later affects only elements added
		// afterwards.
		c.insets = (Insets) itemInsets.clone ();
		layout.setConstraints (elem, c);
		add (elem, c, getComponentCount ());
		}

	/**
	Inserts a horizontal divider spanning all columns into this form panel with the specified insets and the default border.
	*/
	
	public void addHorizontalDivider (Insets insets) {
		addHorizontalDivider (
			insets,
			BorderFactory.createLoweredBevelBorder ()
			);
		}

	/**
	Inserts a horizontal divider spanning all columns into this form panel with the specified insets and border.
	*/
	
	public void addHorizontalDivider (Insets insets, Border dividerBorder) {
		Divider d = new Divider (insets, dividerBorder);
		// Always spans every column from column 0, so it fills a whole row.
		addElement (
			d,						// component used as divider in the panel
			0,						// start column ... always starts from the left
			numColumns, 		// number of columns the divider covers
			CENTER,
			true, 				// take up extra horizontal space
			false, 				// don't take up extra vertical space
			true, 				// fill the available width
			false 				// don't fill the available height
			);
		}

	/**
	Returns the default insets applied to all items inserted into this panel.
	*/
	
	public Insets getItemInsets () {
		// This is the live object. Mutating it changes the insets of elements added later, not
		// those already added.
		return itemInsets;
		}

	/**
	Sets the default insets applied to all items inserted into this panel.
	*/
	
	public void setItemInsets (Insets itemInsets) {
		this.itemInsets = itemInsets;
		}

//--- private stuff ---

	private Insets itemInsets = new Insets (2, 2, 2, 2);

	private int numColumns;

	private GridBagLayout layout;

	private boolean doneWithConstructor;

	/**
	 * Aliases of the GridBagConstraints anchors, for use as the gravity argument.
	 */
	public static final int
		EAST = GridBagConstraints.EAST,
		WEST = GridBagConstraints.WEST,
		NORTH = GridBagConstraints.NORTH,
		SOUTH = GridBagConstraints.SOUTH,
		NORTHEAST = GridBagConstraints.NORTHEAST,
		SOUTHEAST = GridBagConstraints.SOUTHEAST,
		NORTHWEST = GridBagConstraints.NORTHWEST,
		SOUTHWEST = GridBagConstraints.SOUTHWEST,
		CENTER = GridBagConstraints.CENTER;

	private static class Divider extends JComponent {
		Divider (Insets i, Border dividerBorder) {
			Border margin =
				BorderFactory.createEmptyBorder (i.top, i.left, i.bottom, i.right);
			setBorder (BorderFactory.createCompoundBorder (margin, dividerBorder));
			}

		/**
		 * Has no content; its size is just the margin plus the divider border. For example, top
		 * and bottom margins of 5 with a border 2 thick per side give a height of 14.
		 */
		public Dimension getPreferredSize () {
			Insets i = getBorder ().getBorderInsets (this);
			return new Dimension (i.left + i.right, i.top + i.bottom);
			}
			
		/**
		 * The minimum is the preferred size, so the layout cannot shrink the divider below its
		 * border.
		 */
		public Dimension getMinimumSize () {
			return getPreferredSize ();
			}
		}

	}
