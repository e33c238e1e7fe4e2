/*
 * Checks that ComputedImageIcon calls makeImage once, either in a constructor that takes a
 * component or on first paint, and sizes itself from that image.
 */
package modelobjects.util.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

public class ComputedImageIconTest {

    static class Swatch extends ComputedImageIcon {
        /**
         * Counts makeImage calls so the test can see when, and how often, the image is made.
         */
        int made;
        Swatch() { }
        Swatch(Component c) { super(c); }
        protected Image makeImage(Component c) {
            made++;
            return new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        }
    }

    @Test
    public void imageIsMadeOnceAtConstructionOrFirstPaint() {
        JLabel label = new JLabel();
        BufferedImage canvas = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);

        Swatch lazy = new Swatch();
        assertEquals(0, lazy.made);
        lazy.paintIcon(label, canvas.getGraphics(), 0, 0);
        lazy.paintIcon(label, canvas.getGraphics(), 0, 0);
        assertEquals(1, lazy.made);
        assertEquals(5, lazy.getIconWidth());

        Swatch eager = new Swatch(label);
        assertEquals(3, eager.getIconHeight());
        eager.paintIcon(label, canvas.getGraphics(), 0, 0);
        // Built with a component, it made its image in the constructor, and painting did not make
        // another.
        assertEquals(1, eager.made);
    }
}
