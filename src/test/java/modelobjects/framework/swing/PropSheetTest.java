/*
 * Runs PropSheet's main on a small bean and reads back the labels and editors the sheet builds,
 * then checks that editObject reports whether it could load a bean. Lamp provides a string, an
 * int, a boolean, a Color and a read-only property, and can be made to throw from a getter.
 */
package modelobjects.framework.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * PropSheet on a small bean: the sheet main shows, and editObject.
 */
public class PropSheetTest
{
    /**
     * Sample bean: watts throws while broken, color is a Color property, and serial has no setter.
     */
    public static class Lamp
    {
        private String name = "desk";
        private int watts = 40;
        private boolean on = true;
        private Color color = Color.white;
        /**
         * Package-private, so the tests can make the watts getter throw.
         */
        boolean broken;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getWatts()
        {
            if (broken) throw new IllegalStateException("broken");
            return watts;
        }
        public void setWatts(int watts) { this.watts = watts; }
        public boolean isOn() { return on; }
        public void setOn(boolean on) { this.on = on; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
        public String getSerial() { return "s1"; }
    }

    @Test
    public void sheetShowsAFieldPerWritablePropertyWithItsValue() throws Exception
    {
        // main takes the bean's class name as its argument.
        PropSheet.main(new String[] { Lamp.class.getName() });
        JFrame window = null;
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && "PropSheet Test".equals(f.getTitle())) window = (JFrame) f;
        try
        {
            PropSheet sheet = (PropSheet)
                ((JScrollPane) window.getContentPane().getComponent(0)).getViewport().getView();
            List shown = new ArrayList();
            // The sheet's children come in label and editor pairs: text fields for name and watts,
            // a combo box for the boolean.
            for (Component c : sheet.getComponents())
            {
                if (c instanceof JLabel) shown.add(((JLabel) c).getText());
                else if (c instanceof JTextField) shown.add(((JTextField) c).getText());
                else shown.add(((JComboBox) c).getSelectedItem());
            }
            // Color is skipped, serial is read-only
            assertEquals("[name, desk, on, True, watts, 40]", shown.toString());
        }
        finally
        {
            window.dispose();
        }
    }

    @Test
    public void editObjectSaysWhetherItLoadedTheObject()
    {
        // null loads nothing, and a getter that throws makes editObject return false; a sound Lamp
        // afterwards loads again.
        assertFalse(PropSheet.editObject(null));
        assertTrue(PropSheet.editObject(new Lamp()));
        Lamp broken = new Lamp();
        broken.broken = true;
        assertFalse(PropSheet.editObject(broken));
        assertTrue(PropSheet.editObject(new Lamp()));
    }
}
