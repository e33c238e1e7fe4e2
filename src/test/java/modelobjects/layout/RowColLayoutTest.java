/*
 * Checks RowColLayout on a JPanel with four components in two columns. Column and row spec strings
 * decide alignment and stretching, item and border insets add to the preferred size, and a spec
 * meant for the other axis is refused with IllegalArgumentException.
 */
package modelobjects.layout;

import static org.junit.Assert.*;
import static modelobjects.layout.PartitionLayoutTest.comp;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class RowColLayoutTest implements RowColConstants {

    JPanel a = comp(40, 20), b = comp(60, 20), c = comp(30, 20), d = comp(60, 30);

    /**
     * Adds a, b, c, d in that order; with two columns, a and b go in row 0 and c and d in row 1,
     * as the asserted bounds show.
     */
    JPanel grid(RowColLayout layout) {
        JPanel p = new JPanel(layout);
        p.add(a);
        p.add(b);
        p.add(c);
        p.add(d);
        return p;
    }

    @Test
    public void specsPlaceComponentsInTheGrid() {
        RowColLayout layout = new RowColLayout(2);
        layout.setColumnSpecs(new String[] { ALIGN_EAST, FILL_COMPONENT });
        layout.setRowSpecs(new String[] { FIXED_SIZE, ALIGN_NORTH + FILL_SPACE });
        JPanel p = grid(layout);
        p.setSize(300, 200);
        p.doLayout();
        assertEquals(new Rectangle(0, 0, 40, 20), a.getBounds());
        assertEquals(new Rectangle(40, 0, 260, 20), b.getBounds());
        // Column 0 is max(40, 30) = 40 wide and aligns east, so c, 30 wide, starts at 40 - 30 =
        // 10; row 0 is 20 high, so row 1 starts at y = 20.
        assertEquals(new Rectangle(10, 20, 30, 20), c.getBounds());
        assertEquals(new Rectangle(40, 20, 260, 30), d.getBounds());
    }

    @Test
    public void borderInsetsGoOnlyAroundTheOutside() {
        RowColLayout layout = new RowColLayout(2);
        layout.setItemInsets(new Insets(1, 1, 1, 1));
        layout.setBorderInsets(new Insets(5, 5, 5, 5));
        JPanel p = grid(layout);
        // Width is (40 + 2) + (60 + 2) + 5 + 5 = 114 and height is (20 + 2) + (30 + 2) + 5 + 5 =
        // 64; item insets count once per cell, the border only once.
        assertEquals(new Dimension(114, 64), p.getPreferredSize());
    }

    @Test
    public void alignmentsOfTheOtherAxisAreRefused() {
        RowColLayout layout = new RowColLayout(2);
        try {
            layout.setRowSpecs(new String[] { ALIGN_EAST });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            layout.setColumnSpecs(new String[] { FILL_SPACE + ALIGN_NORTH });
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
