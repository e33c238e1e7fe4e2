package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon painting a swatch of one color, optionally outlined in black. The color can be changed
 * later; the new color shows at the next paint.
 */
public class ColorIcon implements Icon {

    public ColorIcon(Color color, boolean outlined) {
        this.color = color;
        this.outlined = outlined;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 12;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
        if (outlined) {
            g.setColor(Color.black);
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }
    }

    private Color color;
    private boolean outlined;
}
