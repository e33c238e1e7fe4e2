/*
 * Starts the DesktopPane demo through its main method, finds its window by title, and checks on
 * the Swing event thread its Windows menu, how a frame is raised from that menu, that an outline
 * drag moves a frame only when the drag ends, and the bounds that cascade and tile give. The
 * window is disposed however the checks end.
 */
package modelobjects.framework.swing;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.DesktopManager;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The DesktopPane program: its Windows menu, outline dragging, cascade and tile.
 */
public class DesktopPaneTest
{
    @Test
    public void desktopPaneTestWindow() throws Exception
    {
        // main opens the window; the loop picks it out by title among the visible frames.
        DesktopPane.main(new String[0]);
        JFrame window = null;
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && "DesktopPane Test".equals(f.getTitle())) window = (JFrame) f;
        try
        {
            final JFrame w = window;
            // invokeAndWait runs the checks on the event thread and waits, so a failed assertion
            // surfaces in this test.
            SwingUtilities.invokeAndWait(() -> check(w));
        }
        finally
        {
            window.dispose();
        }
    }

    static void check(JFrame window)
    {
        DesktopPane pane = (DesktopPane)
            ((JScrollPane) window.getContentPane().getComponent(0)).getViewport().getView();
        // At start, the frames come back with Barney first and then Fred.
        JInternalFrame fred = (JInternalFrame) pane.getAllFrames()[1];
        JInternalFrame barney = (JInternalFrame) pane.getAllFrames()[0];
        assertEquals("Fred", fred.getTitle());
        JMenu windows = window.getJMenuBar().getMenu(0);
        assertEquals("Windows", windows.getText());
        assertEquals(2, windows.getItemCount());
        // Each menu item uses the first letter of its frame's title as its mnemonic.
        assertEquals('F', windows.getItem(0).getMnemonic());
        assertEquals('B', windows.getItem(1).getMnemonic());

        // Choosing Fred from the menu selects him and moves him to the front, index 0.
        windows.getItem(0).doClick();
        assertTrue(fred.isSelected());
        assertEquals(0, pane.getIndexOf(fred));

        // the frame moves only when the outline drag ends
        DesktopManager mgr = pane.getDesktopManager();
        mgr.beginDraggingFrame(fred);
        mgr.dragFrame(fred, 10, 20);
        // During the drag, Fred still sits at x = 100.
        assertEquals(100, fred.getX());
        mgr.endDraggingFrame(fred);
        // The 200 by 200 size is kept; only the position changes, to 10,20.
        assertEquals(new Rectangle(10, 20, 200, 200), fred.getBounds());

        // Cascade gives the first frame the origin and three quarters of the pane in each
        // direction; the next frame is offset by 24.
        pane.cascadeAll();
        assertEquals(new Rectangle(0, 0, pane.getWidth() * 3 / 4, pane.getHeight() * 3 / 4),
                     barney.getBounds());
        assertEquals(24, fred.getX());
        // Tiling two frames puts them side by side, each half the pane's width and of equal
        // height.
        pane.tileAll();
        assertEquals(0, barney.getX());
        assertEquals(pane.getWidth() / 2, fred.getX());
        assertEquals(barney.getHeight(), fred.getHeight());
    }
}
