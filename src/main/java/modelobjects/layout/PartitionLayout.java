package modelobjects.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *
 * <p> A "partition" layout manager -- i.e. the space is chopped up
 *                           into sections ("partitions") one for each
 *                           component */
public class PartitionLayout implements LayoutManager, Serializable
{
    private boolean    layoutVertically;
    private int []     sectionSizes;
    private String     instanceName;
    private transient Component [] savedInfo;

    private Orientation orientation;

    private int        tbEdgeGap;
    private int        lrEdgeGap;
    private int        sepGap;
    private int        splitterGap;
    private boolean    useSplitters;

    /** If a component is given a value of -1 in "sectionSizes" it shares the remaining room */
    public static final int REMAINDER = -1;

    /** If a component is given a value of -2 in "sectionSizes" it will be given
        the room it wants */
    public static final int PREFERRED = -2;

    /** Use this to specify that the layout goes from top to bottom */
    public static final boolean TOP_TO_BOTTOM = true;

    /** Use this to specify that the layout goes from left to right */
    public static final boolean LEFT_TO_RIGHT = false;

    /** Creates a HORIZONTAL partition; note that this should be followed
        by a call to "setPartitionSpecs()" */
    public PartitionLayout ()
    {
        // The empty spec leaves zero partitions until setPartitionSpecs is called.
        this (LEFT_TO_RIGHT, "", 0);
    }

    /** Like the more complex constructor but assumes a gap size of zero */
    public PartitionLayout (boolean layoutVertically, int [] sectionSizes)
    {
        this (layoutVertically, sectionSizes, 0);
    }

    /** Like the more complex constructor but assumes an instance name of "Unnamed" */
    public PartitionLayout (boolean layoutVertically, int [] sectionSizes, int gapSize)
    {
        this (layoutVertically, sectionSizes, gapSize, gapSize, gapSize, "Unnamed");
    }

    public PartitionLayout (boolean layoutVertically, int [] sectionSizes, int gapSize, String instanceName)
    {
        this (layoutVertically, sectionSizes, gapSize, gapSize, gapSize, instanceName);
    }

    /** Like the more complex constructor but  assumes an instance name of "Unnamed" */
    public PartitionLayout (boolean layoutVertically, String partitionSpecs, int gapSize)
    {
        this (layoutVertically, decodeSizes(partitionSpecs), gapSize, gapSize, gapSize, "Unnamed");
    }

    /** Like the more complex constructor but  assumes we are using an ASCII partition spec */
    public PartitionLayout (boolean layoutVertically, String partitionSpecs, int gapSize,
                            int tbEdgeGap, int lrEdgeGap, String instanceName)
    {
        this (layoutVertically, decodeSizes(partitionSpecs), gapSize, tbEdgeGap, lrEdgeGap, instanceName);
    }

    /** This is the master constructor -- it contains no new code; this just is here so
        this other constructors can be shorthands for it */
    public PartitionLayout (boolean layoutVertically, int [] sectionSizes,
                             int sepGap, int tbEdgeGap, int lrEdgeGap, String instanceName)
    {
        this.layoutVertically = layoutVertically;
        this.sectionSizes      = sectionSizes;
        this.sepGap               = sepGap;
        this.splitterGap          = 8;
        this.useSplitters         = false;
        this.tbEdgeGap            = tbEdgeGap;
        this.lrEdgeGap            = lrEdgeGap;
        this.instanceName         = instanceName;
        this.savedInfo            = null;

        orientation = new Orientation (layoutVertically);
    }

    /**
     * If every character is one of "|+.*pPrR", each character is one partition: "p*p" gives
     * {PREFERRED, REMAINDER, PREFERRED}, and "" gives no partitions. Any other spec goes to
     * decodeFancySpec.
     */
    public static int [] decodeSizes (String spec)  throws IllegalArgumentException
    {
        String  validChars = "|+.*pPrR";

        if (!checkSpec (spec, validChars)) return decodeFancySpec (spec);

        int     sz         = spec.length();
        int []  decoded    = new int [sz];

        for (int i=0; i<sz; i++)
            decoded[i] = translateSpecificationChar (spec.charAt(i));
        return decoded;
    }

    /** called to decode a partition spec which was NOT a one-char-per-partition-spec thing */
    static int [] decodeFancySpec (String spec) throws IllegalArgumentException
    {
        // Tokens are split on commas, semicolons and spaces, and the string is tokenized twice,
        // the first time to size the array. Example: "100, r;p" gives {100, REMAINDER, PREFERRED}.
        StringTokenizer toks = new StringTokenizer (spec, ",; ", false);
        int             numToks = 0;

        while (toks.hasMoreTokens())
        {   toks.nextToken();
            numToks++;
        }

        int [] decoded = new int [numToks];

        toks = new StringTokenizer (spec, ",; ", false);

        for (int i=0; toks.hasMoreTokens(); i++)
        {   String tok = toks.nextToken();

            // Only the first character of a token decides. After a leading digit, Integer.parseInt
            // reads the whole token, so "12a" throws NumberFormatException, which is an
            // IllegalArgumentException. Otherwise the first character alone is translated, so
            // "Rest" counts as REMAINDER.
            char c = tok.charAt(0);

            if (Character.isDigit (c)) decoded[i] = Integer.parseInt (tok);
            else                       decoded[i] = translateSpecificationChar (c);
        }

        return decoded;
    }

    /**
     * Maps one spec character to REMAINDER or PREFERRED; any other character throws
     * IllegalArgumentException.
     */
    static int translateSpecificationChar (char c)
        throws IllegalArgumentException
    {
        switch (c)
        {   case '*':
            case 'r':
            case 'R':
            case '+':
                return REMAINDER;
            case 'P':
            case 'p':
            case '|':
            case '.':
                return PREFERRED;
            default:
                throw new IllegalArgumentException ("unrecognized partition-spec character: '" + c + "'");
        }
    }

    /** returns true iff the constituents of "toks" are permissible characters in "validChars" */
    static boolean checkSpec (String tok, String validChars)
    {
        for (int i=tok.length()-1; i>=0; i--)
            if (validChars.indexOf (tok.charAt (i)) == -1) return false;
        return true;
    }

    /** returns true iff the components are laid out vertically, ie the first layed out
        on the top and the each subsequent component is laid out below the previous one */
    public boolean isVertical ()
    {
        return layoutVertically;
    }

    /** sets the orientation of the layout
     * @param vertical true to layout vertically (top-to-bottom) or false to
     * layout horizontally (left-to-right)
     */
    public void setVertical (boolean vertical)
    {
        this.layoutVertically = vertical;
        // orientation is rebuilt together with the flag so the two always agree.
        this.orientation      = new Orientation (vertical);
    }

    /** Use this to set the section specs; this should consist of an ascii partition spec */
    public void setPartitionSpecs (String spec)
    {
        this.sectionSizes = decodeSizes (spec);
    }

    /** Use this to set the section specs; the caller is free to use PREFERRED and REMAINDER;
        NOTE: it is unchecked which means that this code will fail on an illegal value of the
              partition specs. */
    public void setPartitionSpecs (int [] partitionSpecs)
    {
        // The array is stored as given, not copied, so later changes to it by the caller change
        // the layout.
        this.sectionSizes = partitionSpecs;
    }

    /** returns a comma separated description of the partition specs;
        NOTE: REMAINDER is written as "R" and PREFERRED as "P" */
    public String getPartitionSpecs ()
    {
        // Values are joined with ", ", so {100, -1, -2} reads "100, R, P". decodeSizes reads this
        // form back through decodeFancySpec.
        int n = getNumPartitions ();
        StringBuffer buf = new StringBuffer ();

        for (int i=0; i<n; i++)
        {
            int spec = getPartitionSpec (i);

            switch (spec)
            {   case REMAINDER:
                    buf.append ("R");
                    break;
                case PREFERRED:
                    buf.append ("P");
                    break;
                default:
                    buf.append (spec);
                    break;
            }

            if (i < n - 1) buf.append (", ");
        }

        return new String (buf);
    }

    /** returns the value specified for a given partition */
    public int getPartitionSpec (int comp)
    {
        return sectionSizes[comp];
    }

    /** gets the gap at the top and bottom edges.
        @return the gap at the top and bottom edges
    */
    public int getTbEdgeGap ()
    {
        return tbEdgeGap;
    }

    /** sets the gap at the top and bottom edges.
        @param s the gap at the top and bottom edges
    */
    public void setTbEdgeGap (int s)
    {
        tbEdgeGap = s;
    }

    /** gets the gap at the left and right edges.
        @return the gap at the left and right edges
    */
    public int getLrEdgeGap ()
    {
        return lrEdgeGap;
    }

    /** sets the gap at the left and right edges.
        @param s the gap at the left and right edges
    */
    public void setLrEdgeGap (int s)
    {
        lrEdgeGap = s;
    }

    /** gets the gap between components
     * @return the gap between components
     */
    public int getSepGap ()
    {
        return sepGap;
    }

    /** sets the gap between components.
     * @param sepGap the gap between components
    */
    public void setSepGap (int sepGap)
    {
        this.sepGap = sepGap;
    }

    /** The gap used next to splitters.  It only is used
        if "useSplitters" is set and REMAINDER (-1) is used in the partitions (the spec) */
    public int getSplitterGap ()
    {
        return splitterGap;
    }

    /** The gap used next to splitters.  It only is used
        if "useSplitters" is set and REMAINDER (-1) is used in the partitions (the spec) */
    public void setSplitterGap (int v)
    {
        splitterGap = v;
    }

    /** returns the number of partition this manager is managing */
    public int getNumPartitions ()
    {
        return (sectionSizes == null) ? 0 : sectionSizes.length;
    }

    public boolean getUseSplitters ()
    {
        return useSplitters;
    }

    public void setUseSplitters (boolean val)
    {
        useSplitters = val;
    }

    /** unnecessary for this layout manager */
    public void addLayoutComponent (String name, Component c)
    {
    }

    /** unnecessary for this layout manager */
    public void removeLayoutComponent (Component c)
    {
    }

    /** get the minimum size of the section. */
    public Dimension minimumLayoutSize (Container parent)
    {
        return computeLayoutSize (parent, true);
    }

    /** get the preferred size of the section. */
    public Dimension preferredLayoutSize (Container parent)
    {
        return computeLayoutSize (parent, false);
    }

    /** computes the layout size needed given the data, "parent", and a flag, "minSize",
        which is true to calc the "minSize" and false to calc the "preferredSize" */
    protected Dimension computeLayoutSize (Container parent, boolean minSize)
    {
        Insets    insets    = parent.getInsets ();
        int       numComps  = parent.getComponentCount ();
        // Components beyond the number of specs wrap into further rows of numSects each, and reuse
        // the specs by column. Example: 5 components and 2 specs give ceiling(5, 2) = 3 rows, and
        // component 4 sits in row 2, column 0.
        int       numSects  = Math.min (numComps, sectionSizes.length);
        int []    rowHeights = new int [ceiling (numComps, numSects)];
        int []    colWidths  = new int [     numSects];

        if ((savedInfo == null) || (savedInfo.length != numComps))
            savedInfo = new Component [numComps];

        Dimension [] subDims  = new Dimension [numComps];
        for (int i=0; i<numComps; i++)
        {
            int row = i / numSects;

            Component c  = parent.getComponent (i);
            if (c.isVisible())
            {   Dimension dim = minSize ? c.getMinimumSize() : c.getPreferredSize();
                // Sizes go through orientation.transform here and the total is transformed back at
                // the end. So below, widths run along the sections and heights along the rows.
                dim = orientation.transform (dim);
                subDims[i] = dim;
                rowHeights [row] = Math.max (rowHeights [row], dim.height);
            }
        }

        int totalHeight = 0;
        boolean haveVisibleRow = false;
        for (int i=0; i<rowHeights.length; i++)
        {   int rowHeight = rowHeights[i];
            // A row whose components are all hidden has height 0 and takes no gap, so it adds
            // nothing to the size.
            if (rowHeight > 0)
            {   totalHeight += rowHeights[i];
                if (haveVisibleRow) totalHeight += sepGap;
                haveVisibleRow = true;
            }
        }

        for (int i=0; i<numComps; i++)
        {   int col = i % numSects;

            Component c = parent.getComponent (i);
            if (c.isVisible())
            {   int sz    = sectionSizes[col];
                // A fixed size (0 or more) sets the column width directly. REMAINDER and PREFERRED
                // both report the component's own minimum or preferred width.
                int width = (sz < 0)? subDims[i].width : sz;
                colWidths[col] = Math.max (colWidths [col], width);
            }
        }

        int totalWidth = 0;
        boolean haveFirstVisible = false;
        for (int i=0; i<colWidths.length; i++)
            if (colWidths[i] > 0)
            {   totalWidth += colWidths[i];
                if (haveFirstVisible) totalWidth += sepGap;
                haveFirstVisible = true;
            }

        // Each splitter adds splitterGap - sepGap, so splitters only change the size when the two
        // gaps differ.
        if (useSplitters && (splitterGap != sepGap))
            totalWidth += adjustForSplitterGaps (parent, numSects);

        // The edge gaps and insets are added after the transform, as plain left/right and
        // top/bottom amounts.
        Dimension result = orientation.transform (new Dimension (totalWidth, totalHeight));
        result.width  += (lrEdgeGap * 2) + insets.left + insets.right;
        result.height += (tbEdgeGap * 2) + insets.top  + insets.bottom;
        return result;
    }

    /** do all the layout work when the parent's window is opened or resized */
    public void layoutContainer (Container parent)
    {
        int      numComps  = parent.getComponentCount ();
        int      numSects  = Math.min (numComps, sectionSizes.length);
        if (numComps < numSects) System.out.println ("ERROR: too few components in " + instanceName);

        Dimension size     = parent.getSize ();
        Insets    insets   = parent.getInsets ();

        int []    rowHeights = new int [ceiling (numComps, numSects)];
        int []    colWidths  = new int [     numSects];

        // savedInfo is transient and so null after deserialization; it is rebuilt here. A change
        // in component count discards every remembered entry.
        if ((savedInfo == null) || (savedInfo.length != numComps))
            savedInfo = new Component [numComps];

        // The edge gaps are combined with the insets first and then transformed together with the
        // size.
        Dimension dims    = orientation.transform (size);
        Insets    margins = orientation.transform (new Insets (insets.top    + tbEdgeGap,
                                                               insets.left   + lrEdgeGap,
                                                               insets.bottom + tbEdgeGap,
                                                               insets.right  + lrEdgeGap));

        int xPos   = margins.left;
        int yPos   = margins.top;

        Dimension insideDimensions = new Dimension (dims.width  - margins.left - margins.right,
                                                    dims.height - margins.top  - margins.bottom);

        int     remainderHeight         = insideDimensions.height; // these will be decreased below ...
        int     remainderWidth          = insideDimensions.width;

        /* Count the visible REMAINDER ("resizeable") sections of the first row; splitters are
           placed between resizeable sections */
        int totalResizeable = 0;
        // Logs this layout's instanceName so the failing layout can be told apart, then rethrows
        // so the exception still propagates.
        for (int i=0; i<numSects; i++)
        {   try
            {   Component comp = parent.getComponent (i);
                if (comp.isVisible())
                    if (getPartitionSpec (i) == REMAINDER) totalResizeable++;
            }
            catch (ArrayIndexOutOfBoundsException e)
            {   System.out.println ("Error in " + instanceName + ": " + e);
                throw e;
            }
        }

        Dimension [] subDims  = new Dimension [numComps];
        for (int i=0; i<numComps; i++)
        {
            int row = i / numSects;

            Component comp  = parent.getComponent (i);
            if (comp.isVisible())
            {   Dimension dim = ((savedInfo[i] == comp) && comp.isValid()) ? comp.getSize() : comp.getPreferredSize();
                dim = orientation.transform (dim);
                subDims[i] = dim;
                rowHeights [row] = Math.max (rowHeights [row], dim.height);
            }
        }

        int totalHeight = 0;
        int numVisibleRows = 0;
        for (int i=0; i<rowHeights.length; i++)
        {   int rowHeight = rowHeights[i];
            if (rowHeight > 0)
            {   totalHeight += rowHeights[i];
                if (numVisibleRows++ > 0) totalHeight += sepGap;
            }
        }

        // compute heights that are proportionate to the human designers intentions
        for (int i=0; i<rowHeights.length; i++)
        {   float portion = (float) (remainderHeight * rowHeights[i]) / (float) totalHeight;
            // Rows are scaled to the inside height in proportion to their natural heights, and
            // totalHeight includes the gaps. Example: two rows of 50, sepGap 10 and inside height
            // 220 give totalHeight 110, and each row becomes 100. Math.max keeps every row, even
            // an empty one, at least 1 pixel high. If totalHeight is 0 the float division gives
            // NaN, which rounds to 0 and then becomes 1.
            rowHeights[i] = Math.max (1, Math.round (portion));
        }

        for (int i=0; i<numComps; i++)
        {   int col = i % numSects;

            java.awt.Component c = parent.getComponent (i);
            if (c.isVisible())
            {   int width = subDims[i].width;
                colWidths[col] = Math.max (colWidths [col], width);
            }
        }

        int remainderComponentsCombinedWidth        = 0;  // used for computing remainders
        int numVisible                              = 0;
        Component prevComp                          = null;
        boolean prevResizeable                      = false;
        int numResizeable                           = 0;
        int numSplitters = 0;
        // Only the first numSects components are read here, and the same split is used for every
        // later row. Fixed sections subtract their spec value and PREFERRED sections their
        // column's widest width. REMAINDER columns add their width to the shared total they are
        // divided by.
        for (int i=0; i<numSects; i++)
        {
            java.awt.Component comp = parent.getComponent (i);
            if (comp.isVisible())
            {
                boolean resizeable = (getPartitionSpec (i) == REMAINDER);
                if (resizeable) numResizeable++;

                // Counts the places where splitterGap replaces sepGap. One is after every visible
                // REMAINDER section except the last. Another is before a REMAINDER section that
                // follows a non-REMAINDER one, unless it is the first. Example: spec "*p*" with
                // sepGap 2 and splitterGap 8 gives two splitters, taking 12 more pixels from
                // remainderWidth.
                if (useSplitters)
                {   if (resizeable && (numResizeable < totalResizeable)) numSplitters++;
                    if (resizeable && !prevResizeable && (numResizeable > 1)) numSplitters++;
                }

                prevComp = comp;
                prevResizeable = resizeable;

                numVisible++;
                if (sectionSizes[i] == REMAINDER)                    remainderComponentsCombinedWidth += colWidths[i];
                else if (sectionSizes[i] == PREFERRED)               remainderWidth -= colWidths[i];
                else                                                 remainderWidth -= sectionSizes[i];
            }
        }

        // One sepGap for each pair of neighbouring visible sections in the first row.
        remainderWidth -= sepGap * Math.max (0, numVisible - 1); // subtract the gaps

        // subtract the extra room taken by the splitters
        remainderWidth -= numSplitters * (splitterGap - sepGap);

        // now do all the work
        prevComp = null;
        numResizeable   = 0;
        prevResizeable = false;
        for (int i=0; i<numComps; i++)
        {   int col = i % numSects;

            java.awt.Component comp = parent.getComponent (i);
            if (! comp.isVisible()) savedInfo[i] = null;
            else
            {   boolean resizeable = (getPartitionSpec (col) == REMAINDER);
                if (resizeable) numResizeable++;

                // Bump over in order to make room for a splitter before this resizeable section
                if (useSplitters && resizeable && (! prevResizeable) && (numResizeable > 1))
                    xPos += splitterGap - sepGap;

                int width = sectionSizes[col];
                int compWidth = width;

                int    preferredColumnWidth = colWidths[col];

                // Only components that are showing and valid are remembered. Hidden ones are
                // cleared above, so they are measured at preferred size when they come back.
                savedInfo[i] = (comp.isShowing() && comp.isValid()) ? comp : null;

                // REMAINDER sections split remainderWidth in proportion to their column's widest
                // width. Example: inside width 400, specs {100, R, R}, sepGap 0, and REMAINDER
                // columns 60 and 140 wide give remainderWidth 300, split into 90 and 210. Integer
                // division can leave a few pixels unused at the far edge.
                if (width == REMAINDER)
                {   if (remainderComponentsCombinedWidth == 0) width = Math.max (50, preferredColumnWidth); // better a 50-pixel hack than a divide by 0
                    else                                        width = (remainderWidth * preferredColumnWidth)/remainderComponentsCombinedWidth;
                    compWidth = width;
                }
                else if (width == PREFERRED) // then use the preferred WIDTH
                {   width = preferredColumnWidth;
                    compWidth = subDims[i].width;
                }

                Rectangle r =  orientation.transform (new Rectangle (xPos, yPos, compWidth, rowHeights [i/numSects]));
                if (! r.equals (comp.getBounds()))
                    comp.setBounds (r.x, r.y, r.width, r.height);

                int gap = sepGap;

                // use "splitterGap" after a resizeable section that is not the last one
                if (useSplitters && resizeable && (numResizeable < totalResizeable))
                {   gap = splitterGap;
                }

                prevComp = comp;
                prevResizeable = resizeable;

                xPos += width + gap;
            }
            // Every numSects components the splitter state resets and the position returns to
            // the left margin, also when the row's last component is hidden. With 2 sections,
            // component index 4 starts row 2.
            if ((i+1)%numSects == 0)
            {
				prevResizeable = false;
				numResizeable = 0;
				prevComp = null;
                xPos  = margins.left;
                yPos += rowHeights [i/numSects] + sepGap;
            }
        }
    }

    /** called by computeLayoutSize to figure out how much wider
        the section is because of the splitter gaps put between some of the
        "Resizeable" components ... for more documentation on this see
        the comments in "layoutContainer()".

        returns how much wider the parent should be expanded in width
                only needs to be called if "useSplitters" */
    int adjustForSplitterGaps (Container parent, int numSects)
    {
        int      numSplitters  = 0;

        int totalResizeable    = 0; // visible REMAINDER sections in the first row
        for (int i=0; i<numSects; i++)
        {   java.awt.Component comp = parent.getComponent (i);
            if (comp.isVisible())
                if (getPartitionSpec (i) == REMAINDER)
                    totalResizeable++;
        }

        Component  prevComp           = null;
        boolean    prevResizeable     = false;
        int        numResizeable      = 0;
        for (int i=0; i<numSects; i++)
        {
            java.awt.Component comp = parent.getComponent (i);
            if (comp.isVisible())
            {
                boolean resizeable = (getPartitionSpec (i) == REMAINDER);
                if (resizeable) numResizeable++;

                // These are the same two counting rules as the splitter count in layoutContainer.
                // The two must stay in step, or the computed size will not match the laid-out
                // width.
                if (resizeable && (numResizeable < totalResizeable)) numSplitters++;
                if (resizeable && !prevResizeable && (numResizeable > 1)) numSplitters++;

                prevComp = comp;
                prevResizeable = resizeable;
            }
        }

        return numSplitters * (splitterGap - sepGap);
    }

    /** integer division rounded up; 0 if either argument is 0 */
    final static int ceiling (int a, int b)
    {   if ((a == 0) || (b == 0)) return 0;

        int quot = a/b;
        int rem  = a%b;
        return quot + (rem == 0 ? 0 : 1);
    }
}
