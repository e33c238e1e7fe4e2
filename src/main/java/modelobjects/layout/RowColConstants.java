package modelobjects.layout;

/**
 *
 * <p> The parts of a RowColLayout row or column spec.  Each ends in a dot,
 *     so parts can be concatenated into one spec, for example
 *     <code>ALIGN_NORTH + FILL_COMPONENT</code>.  The NORTH and SOUTH
 *     alignments are for rows, EAST and WEST for columns. */
public interface RowColConstants
{
    String ALIGN_NORTH    = "ALIGN_NORTH.";
    String ALIGN_SOUTH    = "ALIGN_SOUTH.";
    String ALIGN_CENTER   = "ALIGN_CENTER.";
    String ALIGN_EAST     = "ALIGN_EAST.";
    String ALIGN_WEST     = "ALIGN_WEST.";

    /** the row or column keeps its preferred size */
    String FIXED_SIZE     = "FIXED_SIZE.";
    /** the row or column takes a share of the extra space and the component is stretched over it */
    String FILL_COMPONENT = "FILL_COMPONENT.";
    /** the row or column takes a share of the extra space, the component keeps its size */
    String FILL_SPACE     = "FILL_SPACE.";
}
