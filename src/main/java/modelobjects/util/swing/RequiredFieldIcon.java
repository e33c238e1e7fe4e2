/*
 * Paints a short marker string, by default a red bold "*", in an 8-by-8 icon, switching to gray
 * when the component is disabled. Colors, font and marker are static, so any setter changes every
 * instance at its next paint.
 */
package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon marking a required field, drawn as a marker string in a color
 * depending on whether the component is enabled.
 *
 */
public class RequiredFieldIcon implements Icon {

    public int getIconWidth() {
        // The size is fixed whatever the font or marker, so a larger marker may draw outside it.
        return 8;
    }
    public int getIconHeight() {
        return 8;
    }
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(c.isEnabled() ? enabledColor : disabledColor);
        g.setFont(markerFont);
        // drawString takes a baseline, so y + 8 puts the baseline at the icon's bottom edge.
        g.drawString(markerString, x, y + 8);
        // Restores the component's font for the painting that follows.
        g.setFont(c.getFont());
    }

    public static Color getEnabledColor() { return enabledColor; }
    public static void setEnabledColor(Color color) { enabledColor = color; }
    
    public static Color getDisabledColor() { return disabledColor; }
    public static void setDisabledColor(Color color) { disabledColor = color; }
    
    public static Font getMarkerFont() { return markerFont; }
    public static void setMarkerFont(Font f) { markerFont = f; }
    
    public static String getMarkerString() { return markerString; }
    public static void setMarkerString(String text) { markerString = text; }
    
    static Color enabledColor = Color.red;
    static Color disabledColor = Color.gray;    
    static Font markerFont = new Font("Monospaced", Font.BOLD, 14);
    static String markerString = "*";
}
