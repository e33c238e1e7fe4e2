/*
 * Checks PartitionLayout, which splits a container's main axis into sections sized from a spec
 * list: P takes a component's preferred size, R shares what is left, and a number is a fixed size.
 * The cases trace the bounds and preferred size of a horizontal layout with gaps, and of a
 * vertical one with a border and separate margins, before and after serialization. They also cover
 * components beyond the spec count wrapping into further rows, splitters widening gaps, and
 * decoding and printing of the specs.
 */
package modelobjects.layout;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.junit.Test;

public class PartitionLayoutTest {

    static JPanel comp(int w, int h) {
        JPanel c = new JPanel();
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    /**
     * The panel is sized without a frame, so the tests call doLayout by hand.
     */
    static JPanel container(PartitionLayout layout, int w, int h, Component... comps) {
        JPanel p = new JPanel(layout);
        for (Component c : comps) p.add(c);
        p.setSize(w, h);
        return p;
    }

    @Test
    public void preferredRemainderAndFixedSectionsFillTheWidth() {
        // The gap of 10 applies at both edges as well as between sections: 10+50+10+210+10+100+10
        // = 400 across, and 100 - 2*10 = 80 for every height.
        PartitionLayout layout = new PartitionLayout(false, "p,r,100", 10);
        JPanel a = comp(50, 20), b = comp(30, 40), c = comp(70, 30);
        JPanel p = container(layout, 400, 100, a, b, c);
        p.doLayout();
        assertEquals(new Rectangle(10, 10, 50, 80), a.getBounds());
        // The remainder takes what P and the fixed 100 leave: 400 - 50 - 100 - 4*10 = 210.
        assertEquals(new Rectangle(70, 10, 210, 80), b.getBounds());
        assertEquals(new Rectangle(290, 10, 100, 80), c.getBounds());
        // Preferred width counts the remainder at its own preferred 30: 10+50+10+30+10+100+10 =
        // 220; the height is the tallest, 40, plus 2*10.
        assertEquals(new Dimension(220, 60), p.getPreferredSize());
    }

    @Test
    public void verticalLayoutSwapsAxesAndInsetsAndSurvivesSerialization() throws Exception {
        // Traced through the bounds below, the arguments are a gap of 5 between sections, a margin
        // of 1 along the vertical axis and a margin of 2 across it.
        PartitionLayout layout = new PartitionLayout(PartitionLayout.TOP_TO_BOTTOM,
                PartitionLayout.decodeSizes("p,r"), 5, 1, 2, "v");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The deserialized copy must lay out exactly as the original does.
        new ObjectOutputStream(bytes).writeObject(layout);
        PartitionLayout copy = (PartitionLayout) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        for (PartitionLayout l : new PartitionLayout[] { layout, copy }) {
            JPanel a = comp(60, 40), b = comp(80, 50);
            JPanel p = container(l, 200, 300, a, b);
            p.setBorder(BorderFactory.createEmptyBorder(10, 20, 30, 40));
            p.doLayout();
            // x = left inset 20 + margin 2; y = top inset 10 + margin 1; width = 200 - 20 - 40 -
            // 2*2 = 136.
            assertEquals(new Rectangle(22, 11, 136, 40), a.getBounds());
            // b starts at 11 + 40 + 5 = 56 and runs to 300 - 30 - 1 = 269, so it is 213 high.
            assertEquals(new Rectangle(22, 56, 136, 213), b.getBounds());
            // height: 40 + 5 + 50 + 2*1 + 10 + 30; width: widest 80 + 2*2 + 20 + 40
            assertEquals(new Dimension(144, 137), p.getPreferredSize());
        }
    }

    @Test
    public void extraComponentsWrapIntoRowsAndHiddenRowsTakeNoSpace() {
        PartitionLayout layout = new PartitionLayout(false, "p,r", 0);
        JPanel a = comp(30, 10), b = comp(20, 10), c = comp(40, 30), d = comp(10, 30);
        JPanel p = container(layout, 200, 100, a, b, c, d);
        p.doLayout();
        // Two specs and four components make two rows; the P column is as wide as its widest
        // member, c's 40, while a keeps its own 30, and the rows split 100 in proportion to their
        // preferred heights 10 and 30, giving 25 and 75.
        assertEquals(new Rectangle(0, 0, 30, 25), a.getBounds());
        assertEquals(new Rectangle(40, 0, 160, 25), b.getBounds());
        assertEquals(new Rectangle(0, 25, 40, 75), c.getBounds());
        assertEquals(new Rectangle(40, 25, 160, 75), d.getBounds());
        // Width 40 + 20, the wider of b and d; height 10 + 30.
        assertEquals(new Dimension(60, 40), p.getPreferredSize());

        c.setVisible(false);
        d.setVisible(false);
        // With c and d hidden, the second row counts for nothing: 30 + 20 wide by 10 high.
        assertEquals(new Dimension(50, 10), p.getPreferredSize());

        // a hidden last section still ends its row
        b.setVisible(false);
        c.setVisible(true);
        p.doLayout();
        assertEquals(new Rectangle(0, 0, 30, 25), a.getBounds());
        // c stays in the second row at 0,25, 40 by 75, since the row heights are still 10 and 30.
        assertEquals(new Rectangle(0, 25, 40, 75), c.getBounds());
    }

    @Test
    public void splittersWidenTheGapsAroundRemainderSections() {
        // "*p*" decodes as remainder, preferred, remainder.
        PartitionLayout layout = new PartitionLayout(false, "*p*", 2, 0, 0, "s");
        layout.setUseSplitters(true);
        JPanel a = comp(50, 20), b = comp(40, 20), c = comp(50, 20);
        JPanel p = container(layout, 300, 20, a, b, c);
        p.doLayout();
        // With splitters on, the gaps beside the remainders grow from 2 to 8: 122 + 8 + 40 + 8 +
        // 122 = 300, and each remainder gets half of 300 - 40 - 16.
        assertEquals(new Rectangle(0, 0, 122, 20), a.getBounds());
        assertEquals(new Rectangle(130, 0, 40, 20), b.getBounds());
        assertEquals(new Rectangle(178, 0, 122, 20), c.getBounds());
        // Preferred width uses the widened gaps too: 50 + 8 + 40 + 8 + 50 = 156.
        assertEquals(new Dimension(156, 20), p.getPreferredSize());
    }

    @Test
    public void specsDecodeAndPrintBack() {
        int R = PartitionLayout.REMAINDER, P = PartitionLayout.PREFERRED;
        // '*' decodes as a remainder even with no separator around it.
        assertArrayEquals(new int[] { P, R, P }, PartitionLayout.decodeSizes("p*p"));
        // Commas, spaces and semicolons all separate specs, and letters are read in either case.
        assertArrayEquals(new int[] { 100, R, P }, PartitionLayout.decodeSizes("100, r;p"));
        assertArrayEquals(new int[] { R }, PartitionLayout.decodeSizes("Rest"));

        PartitionLayout layout = new PartitionLayout();
        layout.setPartitionSpecs(new int[] { 100, R, P });
        // Printing writes R and P in capitals, joined by a comma and a space, and that text
        // decodes back to the same three specs.
        assertEquals("100, R, P", layout.getPartitionSpecs());
        layout.setPartitionSpecs(layout.getPartitionSpecs());
        assertEquals(3, layout.getNumPartitions());
        assertEquals(100, layout.getPartitionSpec(0));

        // An unknown letter, a number with trailing letters, or a single bad item in a list each
        // makes decoding throw IllegalArgumentException.
        for (String bad : new String[] { "x", "12a", "p,q" }) {
            try {
                PartitionLayout.decodeSizes(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
