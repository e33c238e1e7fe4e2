package modelobjects.layout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 *
 * <p> Lets a layout manager work along one axis only: a horizontal
 *     orientation passes sizes, insets and bounds through unchanged, a
 *     vertical one swaps x with y, width with height and the matching
 *     insets.  Each transform is its own inverse, so the same call maps
 *     into the layout's axes and back out again. */
public class Orientation implements Serializable
{
    private boolean vertical;

    public Orientation (boolean vertical)
    {
        this.vertical = vertical;
    }

    public Dimension transform (Dimension d)
    {
        return vertical ? new Dimension (d.height, d.width) : new Dimension (d);
    }

    /** top swaps with left and bottom with right */
    public Insets transform (Insets i)
    {
        return vertical ? new Insets (i.left, i.top, i.right, i.bottom)
                        : new Insets (i.top, i.left, i.bottom, i.right);
    }

    public Rectangle transform (Rectangle r)
    {
        return vertical ? new Rectangle (r.y, r.x, r.height, r.width) : new Rectangle (r);
    }
}
