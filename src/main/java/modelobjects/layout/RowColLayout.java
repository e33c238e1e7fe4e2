/*
 * Translates per-row and per-column text specs into GridBagConstraints and lets the inherited
 * GridBagLayout do the sizing and placement. Components fill the grid in container order, left to
 * right, wrapping every nCols components. The spec setters decode strings into packed bytes. Each
 * layout or size request first runs fillInConstraints, which gives constraints only to components
 * that have none yet, then defers to the superclass.
 */
package modelobjects.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

/**
 *
 * <p> A layout manager designed to lay out components in Rows and Columns;
 *     it translates row-col specs into grid bag constraints. */

public class RowColLayout extends GridBagLayout implements RowColConstants
{
    private GridBagLayout gridbag;
    private int           nCols;
    /**
     * May stay null; when set, it is cloned for each component so that adding border insets never
     * changes the shared object.
     */
    private Insets        itemInsets;
    private Insets        borderInsets;
    
    /**
     * One byte per column: the low nibble holds the alignment code and the high nibble holds the
     * size flag; null means every column uses DEFAULT_COL_SPEC.
     */
    private byte []       colSpecs;    
    private byte []       rowSpecs;    
    
    /**
     * Alignment codes live in the low nibble; EAST and NORTH can both be 1 because column and row
     * bytes are decoded by separate switches.
     */
    private static final byte CENTER     =  0;
    private static final byte NORTH      =  1;
    private static final byte SOUTH      =  2;
    
    private static final byte EAST       =  1;
    private static final byte WEST       =  2;
    
    /**
     * Size flags live in the high nibble and are tested by equality after masking with 0xf0, so
     * only one may be set.
     */
    private static final byte FIXED      = 0x10; // one bit
    private static final byte VCOMP      = 0x20; // one bit
    private static final byte VSPACE     = 0x40; // one bit
    
    private static final byte DEFAULT_COL_SPEC = WEST | FIXED;
    private static final byte DEFAULT_ROW_SPEC = SOUTH | FIXED;
    
    /**
     * Creates a new layout with the given number of columns */
    public RowColLayout (int numColumns)
    {
        this.nCols = numColumns;
        gridbag = new GridBagLayout ();
        borderInsets = new Insets (0,0,0,0);
    }
    
    public void setItemInsets (Insets itemInsets)
    {   this.itemInsets = itemInsets;
    }

    public void setBorderInsets (Insets borderInsets)
    {   this.borderInsets = borderInsets;
    }
    
    /**
     * Decodes every spec before assigning, so a bad string throws IllegalArgumentException and
     * leaves the previous row specs in place.
     */
    public void setRowSpecs (String [] rowSpecs)
    {
        byte [] specs = new byte [rowSpecs.length];
        for (int i=0; i<rowSpecs.length; i++)
            specs[i] = translateRowSpec (rowSpecs[i]);
        this.rowSpecs = specs;
    }
    
    public void setColumnSpecs (String [] colSpecs)
    {
        byte [] specs = new byte [colSpecs.length];
        for (int i=0; i<colSpecs.length; i++)
            specs[i] = translateColSpec (colSpecs[i]);
        this.colSpecs = specs;
    }
    
    /**
     * Constraints are filled in first so that components added since the last call are known to
     * GridBagLayout before it measures.
     */
    public Dimension preferredLayoutSize (Container container)
    {
        fillInConstraints (container);
        return super.preferredLayoutSize (container);
    }
    
    public Dimension minimumLayoutSize (Container container)
    {
        fillInConstraints (container);
        return super.minimumLayoutSize (container);
    }
    
    public void layoutContainer (Container container)
    {
        fillInConstraints (container);
        super.layoutContainer (container);
    }
    
    public void fillInConstraints (Container container)
    {
        int numComps = container.getComponentCount();
        // The last row index decides which components get the bottom border inset; with 7
        // components and 3 columns it is 2.
        int lastRow  = (numComps-1) / nCols;
        
        for (int i=0; i<numComps; i++)
        {
            Component comp = container.getComponent (i);
            // Reads the inherited constraint table directly, so a component that already has
            // constraints keeps them even if the specs change later.
            GridBagConstraints gbc = (GridBagConstraints) this.comptable.get (comp);
            if (gbc == null)
            {
                gbc = rowColConstraints (comp, i, lastRow);
                setConstraints (comp, gbc);
            }
        }
    }
    
    protected GridBagConstraints rowColConstraints (Component comp, int pos, int lastRow)
    {
        // Index 7 with 3 columns gives column 1 and row 2.
        int col     = pos % nCols;
        int row     = pos / nCols;
        
        // A column past the end of colSpecs reuses the last entry, so a single spec applies to
        // every column.
        int colSpec = colSpecs == null ? DEFAULT_COL_SPEC : 
                            col >= colSpecs.length ? (int) colSpecs [colSpecs.length-1] : (int) colSpecs [col];
        
        int rowSpec = rowSpecs == null ? DEFAULT_ROW_SPEC : 
                            row >= rowSpecs.length ? (int) rowSpecs [rowSpecs.length-1] : (int) rowSpecs [row];
        
        GridBagConstraints result = new GridBagConstraints ();
        result.gridx = col;
        result.gridy = row;
        
        // The column alignment picks east, west or center, and the row alignment then refines it
        // to a corner or edge anchor.
        switch (colSpec & 0x0f)
        {   case CENTER:
                switch (rowSpec & 0x0f)
                {    case CENTER: result.anchor = GridBagConstraints.CENTER; break;
                     case NORTH:  result.anchor = GridBagConstraints.NORTH;  break;
                     case SOUTH:  result.anchor = GridBagConstraints.SOUTH;  break;
                }
                break;
            case EAST:
                switch (rowSpec & 0x0f)
                {    case CENTER: result.anchor = GridBagConstraints.EAST;   break;
                     case NORTH:  result.anchor = GridBagConstraints.NORTHEAST; break;
                     case SOUTH:  result.anchor = GridBagConstraints.SOUTHEAST; break;
                }    
                break;
            case WEST:
                switch (rowSpec & 0x0f)
                {    case CENTER: result.anchor = GridBagConstraints.WEST;   break;
                     case NORTH:  result.anchor = GridBagConstraints.NORTHWEST; break;
                     case SOUTH:  result.anchor = GridBagConstraints.SOUTHWEST; break;
                }
                break;
        }
         
        // For example, a column byte of EAST|VCOMP (0x21) masks to 0x20, which is not FIXED, so
        // weightx becomes 1.0; VSPACE also gets weight but no fill.
        result.weightx = (colSpec & 0xf0) == FIXED ? 0.0 : 1.0;
        result.weighty = (rowSpec & 0xf0) == FIXED ? 0.0 : 1.0;
        
        // Only VCOMP stretches the component itself: VCOMP on both axes gives BOTH, and VCOMP on
        // one axis gives HORIZONTAL or VERTICAL.
        if ((colSpec & 0xf0) == VCOMP)
            if ((rowSpec & 0xf0) == VCOMP) result.fill = GridBagConstraints.BOTH; 
            else                           result.fill = GridBagConstraints.HORIZONTAL;
        else
            if ((rowSpec & 0xf0) == VCOMP) result.fill = GridBagConstraints.VERTICAL; 
            else                           result.fill = GridBagConstraints.NONE; 
        
        // Border insets are added only on the outer edges of the grid, so inner cells keep just
        // the item insets.
        if ((itemInsets != null) || (borderInsets != null))
        {   result.insets = (itemInsets == null) ? new Insets (0, 0, 0, 0) : (Insets) itemInsets.clone ();
            if (row == 0)        result.insets.top    += borderInsets.top;
            if (row == lastRow)  result.insets.bottom += borderInsets.bottom;
            if (col == 0)        result.insets.left   += borderInsets.left;
            if (col == nCols-1)  result.insets.right  += borderInsets.right;
        }
        
        return result;
    }
    
    private byte translateRowSpec (String spec)
    {   byte alignSpec = SOUTH;
        byte sizeSpec  = FIXED;
        // Each dot-separated token gets its dot back before it is compared with the
        // RowColConstants names; a later token of the same kind overrides an earlier one.
        StringTokenizer toks = new StringTokenizer (spec, ".", false);
        while (toks.hasMoreTokens())
        {   String tok = toks.nextToken() + ".";
            
            if      (tok.equals (ALIGN_NORTH))  alignSpec = NORTH;
            else if (tok.equals (ALIGN_SOUTH))  alignSpec = SOUTH;
            else if (tok.equals (ALIGN_CENTER))  alignSpec = CENTER;
            else if (tok.equals (FIXED_SIZE))    sizeSpec  = FIXED;
            else if (tok.equals (FILL_COMPONENT)) sizeSpec  = VCOMP;
            else if (tok.equals (FILL_SPACE))    sizeSpec  = VSPACE;
            else    throw new IllegalArgumentException ("Bad row/col spec " + tok);
        }
        // Alignment and size flag occupy separate nibbles, so OR-ing them packs both into one
        // byte.
        return (byte) (alignSpec | sizeSpec);
    }
    
    /**
     * Works like translateRowSpec, but with east and west alignment and WEST as the default.
     */
    private byte translateColSpec (String spec)
    {   byte alignSpec = WEST;
        byte sizeSpec  = FIXED;
        StringTokenizer toks = new StringTokenizer (spec, ".", false);
        while (toks.hasMoreTokens())
        {   String tok = toks.nextToken() + ".";
            
            if      (tok.equals (ALIGN_WEST))  alignSpec = WEST;
            else if (tok.equals (ALIGN_EAST))  alignSpec = EAST;
            else if (tok.equals (ALIGN_CENTER))  alignSpec = CENTER;
            else if (tok.equals (FIXED_SIZE))    sizeSpec  = FIXED;
            else if (tok.equals (FILL_COMPONENT)) sizeSpec  = VCOMP;
            else if (tok.equals (FILL_SPACE))    sizeSpec  = VSPACE;
            else    throw new IllegalArgumentException ("Bad row/col spec " + tok);
        }
        return (byte) (alignSpec | sizeSpec);
    }    
}
