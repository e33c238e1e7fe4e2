package modelobjects.framework.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultDesktopManager;
import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * JDesktopPane which scrolls properly and arranges internal frames properly.
 */

public class DesktopPane extends JDesktopPane
    implements ComponentListener, ContainerListener, Scrollable
{
    
    
    /** Set current layout setting: cascade all windows. */
    private static final int CASCADE = 1;

    /** Set current layout setting: tile all windows. */
    private static final int TILE = 2;

    /** Default (x, y) offset for cascading windows (i.e. distance between successive window titlebar
      * left ends) */
    private static final int DEFAULT_OFFSETX = 24, DEFAULT_OFFSETY = 24;

    private static final int UNUSED_HEIGHT = 48;

    private JScrollPane scrollpane;

    private int nextX, nextY, offsetX = DEFAULT_OFFSETX, offsetY = DEFAULT_OFFSETY;

    private int currentLayoutSetting = 0;

    private boolean recomputeSizeInhibited;

    /* An ArrayList to hold all of the frames that are open. */
    private ArrayList internalFrames;

    /* A menu holding all of the frame names. Each name, when selected, will open the corresponding frame. */
    private JMenu internalFramesMenu;

    /* The object that observes changes in internal frames. */
    private InternalFramesWatcher internalFramesWatcher;

    public DesktopPane() {
	addContainerListener(this);
        internalFrames = new ArrayList();
        internalFramesMenu = new JMenu("Windows");
        internalFramesWatcher = new InternalFramesWatcher();
        setDesktopManager(new ImprovedDesktopMgr());
	setDoubleBuffered(true);
    }

    /** Add a component to this desktop pane, and if it is a JInternalFrame, position the internal frame
      * according to the current cascading parameters.
      * @param comp The component to add. */
    public void addCascaded(Component comp) {
        super.add(comp);
        if (comp instanceof JInternalFrame) {
            cascade(comp);
        }

        // make sure the new component appears in front of the others
        moveToFront(comp);
    }

    /** Cascade all contained internal frames. */
    public void cascadeAll() {
        Component comps[] = getComponents();
        int i, count;
        count = comps.length;

        nextX = nextY = 0;
        // Rear frames are cascaded first, so the frontmost frame ends up furthest down and right,
        // and every title bar stays visible.
        for(i=count-1; i>=0; i--) {
            Component comp = comps [i];
            if (comp instanceof JInternalFrame) {
                if (comp.isVisible()) {
                    cascade(comp);
                }
            }
        } // end for

        setCurrentLayoutSetting(CASCADE);
    } // end method cascadeAll

    /** Tile all contained internal frames. */
    public void tileAll() {
        DesktopManager manager = getDesktopManager();
        if (manager == null) {
            return;
        }

        Component comps[] = getComponents();

        // count the number of open windows
        int visibleFrameCount = 0;
        for(int i=0; i<comps.length; i++) {
            Component comp = comps [i];
            if (comp instanceof JInternalFrame) {
                if (comp.isVisible()) {
                    visibleFrameCount++;
                }
            }
        }

        if (visibleFrameCount != 0) {
            // calculate the number of rows and columns
            double squareRootFrameCount = Math.sqrt(visibleFrameCount);
            int rows = (int) squareRootFrameCount;
            // Rows are the floor of the square root, and columns are how many full rows fit. For 5
            // frames: rows 2, quotient 2, remainder 1, cols 2. Both are at least 1 here because
            // visibleFrameCount is at least 1.
            int quotient = visibleFrameCount / rows;
            int remainder = visibleFrameCount - (quotient*rows);
            int cols = quotient;

            // figure out the default size of a window, and the 
            // size of a window in the columns holding an extra row
            Dimension dim = getSize();
            // Frames take the pane's current size, which may already exceed the viewport after
            // recomputeSize. UNUSED_HEIGHT is left uncovered at the bottom.
            int frameWidth = dim.width / cols;
            int frameHeight = (dim.height - UNUSED_HEIGHT) / rows;
            int lastIconHeight = (dim.height - UNUSED_HEIGHT) / (rows+1);

            // now go through the open windows and move them to their
            // rightful position.
            Dimension projectedDim = new Dimension(frameWidth, frameHeight);
            // k counts slots left in the current column, and k2 counts columns left before the
            // extra-row columns. For 5 frames, the first column holds 2 frames at full height,
            // then the last column holds 3 at lastIconHeight.
            int x=0, y=0, k=rows, k2=cols-remainder;
            // Walks from the last child to the first. In a layered pane lower indices paint on
            // top, so the rearmost frame is placed first.
            for (int i=comps.length-1; i >=0; i--) {
                Component comp = comps[i];
                if (comp instanceof JInternalFrame) {
                    if (comp.isVisible()) {

                        // move the window to the next position
                        manager.setBoundsForFrame((JComponent) comp, x, y, projectedDim.width, projectedDim.height);
                        y += projectedDim.height;
                        k--;

                        if (k==0) {
                            // go to the next column
                            y = 0;
                            x += projectedDim.width;
                            k2--;

                            if (k2==0) {
                                // remaining columns get one extra row
                                rows++;
                                projectedDim.height = lastIconHeight;
                            }
                            k = rows;
                        }
                    }
                }
            } // end for
        }

        setCurrentLayoutSetting(TILE);
    } // end method tileAll 

    /** Set the offsets that govern positions when windows are cascaded.
      * @param x The x offset (i.e. difference between left x position for successive windows.
      * @param y The y offset. */
    public void setCascadeOffsets(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Set cascade offsets to a particular (x, y).
      * @param pt The (x, y) offset (i.e. difference between window title upper left positions).
      *     This is a Point object. */
    public void setCascadeOffsets(Point pt) {
        offsetX = pt.x;
        offsetY = pt.y;
    }

    /** Get cascade offsets as a Point object. */
    public Point getCascadeOffsets() { return new Point(offsetX, offsetY); }

    protected void cascade(Component comp) {
        // Each window takes up three quarters of the total space available.
        // Whenever the next place to put a window would be off the visible
        // screen, we start again at the origin.
        Dimension dim = getSize();
        // Each frame is three quarters of the pane. For an 800x600 pane with 24 px offsets, frames
        // are 600x450, and y positions 0..144 fit. The eighth frame would reach past 600, so it
        // wraps to the origin.
        int width = (3*dim.width)/4;
        int height = (3*dim.height)/4;

        DesktopManager manager = getDesktopManager();

        if (manager == null) {
            // Maybe support windowing on non-desktop panes?
            comp.setBounds(0,0, width, height);
            return;
        }

        // start over at the origin when the window would not fit
        if ((nextX+width > dim.width) || (nextY+height > dim.height)) {
            nextX = nextY = 0;
        }
        manager.setBoundsForFrame((JComponent)comp, nextX, nextY, width, height);

        nextX += offsetX;
        nextY += offsetY;
    } // end method cascade


    void recomputeSize() {

        // Guards against re-entry: setSize below goes through the overridden setBounds, which
        // calls back here. The flag is cleared in finally, so an exception cannot leave it stuck.
        if (recomputeSizeInhibited) {
            return;
        }
        
        try {
            recomputeSizeInhibited = true;

            // The pane is never smaller than the viewport, and it grows to cover the right and
            // bottom edges of every visible child. Children at negative positions do not enlarge
            // it.
            Dimension s = (scrollpane == null) ? new Dimension(0, 0) : scrollpane.getViewport().getSize();
            int w = s.width, h = s.height;
            Component comps[] = getComponents();
            for (int i = 0, n = comps.length; i < n; i++) {
                Component comp = comps[i];
                if (comp.isVisible()) {
                    Rectangle r = comp.getBounds();
                    w = Math.max(w, r.x + r.width);
                    h = Math.max(h, r.y + r.height);
                }
            }
    
            /* Set the minimum pane size for scrolling */
            
            Dimension size = getSize();
            if (w != size.width || h != size.height) {
                Dimension newSize = new Dimension(w, h);
                setSize(newSize);
                setPreferredSize(newSize);
            }
            
            if (scrollpane != null) {
                scrollpane.invalidate();
                scrollpane.validate();
            }
        } finally {
            recomputeSizeInhibited = false;
        }
    }

    public void componentAdded(ContainerEvent evt) {
    	Component comp = evt.getChild();
    	comp.addComponentListener(this);
		// The contains check keeps a re-added frame from getting a second menu entry and a second
		// listener.
		if (comp instanceof JInternalFrame && !internalFrames.contains(comp)) {
			JInternalFrame iframe = (JInternalFrame) comp;
			internalFrames.add(iframe);
			internalFramesMenu.add(new OpenInternalFrameAction(iframe));
			// With null usedChars the menu itself gets no mnemonic, but its items get distinct
			// ones.
			assignMnemonics(internalFramesMenu, null);
			iframe.addInternalFrameListener(internalFramesWatcher);
		}     
    	recomputeSize();
    }

    public void componentRemoved(ContainerEvent evt) {
    	Component comp = evt.getChild();
        comp.removeComponentListener(this);
        recomputeSize();
    }

    public void componentMoved(ComponentEvent evt) { recomputeSize(); }
    public void componentResized(ComponentEvent evt) { recomputeSize(); } 
    public void componentShown(ComponentEvent evt) { recomputeSize(); }
    public void componentHidden(ComponentEvent evt) {recomputeSize(); }

    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(700, 500);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        boolean vert = (orientation == SwingConstants.VERTICAL);
        return vert ? 25 : 40;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        int fullSize = (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
        // A page is 90% of the visible extent, at least 10 px. A 500 px high view scrolls 450 px.
        return Math.max(10, (int) (fullSize * 0.90));
    }

    /**
     * Not tracking the viewport lets the pane grow past it, so frames beyond the edge can be
     * scrolled to.
     */
    public boolean getScrollableTracksViewportWidth() { return false; }
    public boolean getScrollableTracksViewportHeight() { return false; }
    public void setBounds(int x, int y, int w, int h) {
        // Only real changes trigger recomputeSize. This stops no-op setBounds calls from relayout
        // loops.
        if ((x != getX()) || (y != getY()) || (w != getWidth()) || (h != getHeight())) {
            super.setBounds(x, y, w, h);
            recomputeSize();
        }
    }

    private void refreshSettings() {
        if (getCurrentLayoutSetting() == CASCADE) {
            cascadeAll();
        }
        else if (getCurrentLayoutSetting() == TILE) {
            tileAll();
        }
    }
    private void setCurrentLayoutSetting(int layoutsetting) {
        currentLayoutSetting = layoutsetting;
    }
    private int getCurrentLayoutSetting() { return currentLayoutSetting; }

    public void addNotify() {
        super.addNotify();
        JScrollPane sp = (JScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        // The scroll pane is adopted only when this pane is its direct view (parent viewport,
        // grandparent scroll pane). Listening on the viewport makes viewport resizes recompute the
        // pane size.
        if (sp != null && getParent().getParent() == sp) {
            scrollpane = sp;
            scrollpane.getViewport().addComponentListener(this);
        }
    }

    public void removeNotify() {
        // addNotify listens again when the pane is shown again
        if (scrollpane != null) scrollpane.getViewport().removeComponentListener(this);
        super.removeNotify();
    }

    /**
     * Matches by the current title text and removes only the first item with that title. If two
     * frames share a title, the earlier entry goes.
     */
    void removeMenuItemFor(JInternalFrame internalFrame) {
        JMenu menu = internalFramesMenu;
	    String name = internalFrame.getTitle();
	    int itemCount = menu.getItemCount();
	    for (int i = 0; i < itemCount; i++) {
	        JMenuItem menuItem = menu.getItem(i);
	        if (name.equals(menuItem.getText())) {
	            menu.remove(menuItem);
	            break;
	        }
	    }
    }

    class InternalFramesWatcher extends InternalFrameAdapter {

        public void internalFrameClosed(InternalFrameEvent evt) {
            JInternalFrame iframe = evt.getInternalFrame();
            internalFrames.remove(iframe);
            removeMenuItemFor(iframe);
        }
    }

    /**
     * Use the characters in each item's text to assign unique mnemonics.
     */
    public static void assignMnemonics(JMenuBar menubar) {

		String usedChars = "";
		int count = menubar.getMenuCount();
		for (int i = 0; i < count; i++) {
		    JMenu menu = menubar.getMenu(i);
		    usedChars = assignMnemonics(menu, usedChars);
    	}
    }

    /**
     * Use the characters in the text of a menu item
     * to assign a unique mnemonic for that item.
     * Return an updated string of used characters for this menu item.
     * Recurse for submenus.
     */
    public static String assignMnemonics(JMenuItem menuItem, String usedChars) {
		if (menuItem instanceof JMenu) {
		    JMenu menu = (JMenu) menuItem;
		    // Each submenu starts a fresh set, so mnemonics are unique only among siblings, not
		    // across nesting levels.
		    String menuUsedChars = "";
		    int itemCount = menu.getItemCount();
		    for (int i = 0; i < itemCount; i++) {
		        JMenuItem item = menu.getItem(i);
		        // A menu listed as its own item would recurse forever, so it is skipped.
		        if (item == menuItem) {
        		    /* Submenu cycle -- don't trace into it */
        		    continue;
        		}    
		        menuUsedChars = assignMnemonics(item, menuUsedChars);
		    }
		}
		if (usedChars != null) {
		    String label = menuItem.getText();
		    int numChars = label == null ? 0 : label.length();
		    for (int i = 0; i < numChars; i++) {
		        char c = label.charAt(i);
		        // Used characters are kept in upper case, so 'f' and 'F' collide. "File" then
		        // "Format" yields F and then O.
		        char upper = Character.toUpperCase(c);
		        int pos = usedChars.indexOf(upper);
		        if (pos == -1) {
		            menuItem.setMnemonic(c);
		            return usedChars + upper;
		        }
    	    }
    	}
    	// Reached when the label is null, empty or fully used; the item keeps its mnemonic and the
    	// set is unchanged.
    	return usedChars;
    }
    
    public static void main(String args[]) {
        
        JFrame window = new JFrame("DesktopPane Test");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setBounds(300, 300, 700, 400);
        
        DesktopPane desktopPane = new DesktopPane();
        desktopPane.setSize(800, 600);
		JScrollPane desktopScroller = new JScrollPane(desktopPane);
        window.getContentPane().add(desktopScroller, BorderLayout.CENTER);
        
        JMenuBar menubar = new JMenuBar();
        JMenu windowsMenu = desktopPane.internalFramesMenu;
		windowsMenu.setMnemonic('w'); 
        menubar.add(windowsMenu);
        window.setJMenuBar(menubar);
        
    	window.validate();
    	window.setVisible(true);
        
        JInternalFrame f1 = new JInternalFrame("Fred", true, true, true, true);
        f1.setBounds(100, 100, 200, 200);
        desktopPane.add(f1);
        f1.setVisible(true);

        JInternalFrame f2 = new JInternalFrame("Barney", true, true, true, true);
        f2.setBounds(300, 300, 200, 200);
        desktopPane.add(f2);
        f2.setVisible(true);
    }

    /**
     * An action that opens an internal frame.
     */
    static class OpenInternalFrameAction extends AbstractAction implements PropertyChangeListener {
        
        private JInternalFrame internalFrame;
        
        OpenInternalFrameAction(JInternalFrame internalFrame) {
            super(internalFrame.getTitle());
            this.internalFrame = internalFrame;
            internalFrame.addPropertyChangeListener(this);
        }
        
        public void actionPerformed(ActionEvent evt) {
            try {
                // Deiconifies before showing and selecting. A vetoed change is ignored, leaving
                // the frame as it was.
                internalFrame.setIcon(false);
                internalFrame.show();
                internalFrame.setSelected(true);
            } catch (PropertyVetoException ex) {
            }
        }
        
        /** 
         * If the name of the frame changes, update the name in the menu.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if ("title".equals(evt.getPropertyName())) {
                // Keeps the menu label in step with the frame title, which removeMenuItemFor
                // relies on when matching.
                putValue(Action.NAME, evt.getNewValue());
            }
        }
        
    }

    /*
     * Extends DefaultDesktopManager to provide an interactive resize
     * behavior as often seen in native desktops (eg. Windows). That is,
     * during the resize operation, only an outline of the JInternalFrame
     * is visible until resizing has stopped.
     */

    static class ImprovedDesktopMgr extends DefaultDesktopManager {

        // hold current size and location for xor painting
        private transient JComponent modComp;
        private transient Rectangle modRect = null;
        private transient JDesktopPane desktop;
	    private transient Graphics graphics;
	 
	    /**
	     * Constructs a ImprovedDesktopMgr object.
	     */
	    public ImprovedDesktopMgr() {
	        modComp = null;
	        graphics = null;
	    }
	 
        // Some methods to handle resize of internal frame
        // in a less resource intensive manner.
	    /**
	     * Initiates dragging of a frame. Stores current size and location.
	     *
	     * @param f The JComponent to be dragged
	     */
	    public void beginDraggingFrame(JComponent f) {
	        startMods(f);
	        drawModBounds();
	    }

	    /**
	     * Handles the dragging of a frame. Stores current size and location.
	     *
	     * @param f The JComponent to be dragged
	     */
	    public void dragFrame(final JComponent f, final int newX, final int newY) {
	        // A call for a component other than the one from begin is reported and ignored.
	        if (modComp == f) {
	            // In XOR mode drawing the same outline twice erases it, so the old outline is
	            // drawn again before the new one.
	            drawModBounds();
	            modRect.x = newX;
	            modRect.y = newY;
	            drawModBounds();
	        }
	        else {
	            System.out.println("Wrong component!");
	        }
	    }

	    /**
	     * Terminates the dragging of a frame. Finalizes size and location.
	     *
	     * @param f The JComponent to be dragged
	     */
	    public void endDraggingFrame(JComponent f) {
	        if (modComp == f) {
	            drawModBounds();
	            // The frame's real bounds change only here. During the drag only the outline
	            // moves.
	            setBoundsForFrame(f, modRect.x, modRect.y, modRect.width, modRect.height);
	            modComp = null;
	            modRect = null;
	            // The Graphics from getGraphics must be disposed. The repaint clears any outline
	            // left on the desktop.
	            graphics.dispose();
	            graphics = null;
	            desktop.repaint();
	            desktop = null;
	        }
	        else {
	            System.out.println("Wrong component!");
	        }
	    }

	    /**
	     * Initiates resizing of a frame. Stores current size and location.
	     *
	     * @param f The JComponent to be resized
	     */
	    public void beginResizingFrame(JComponent f, int direction) {
	        startMods(f);
	        drawModBounds();
	    }

	    /**
	     * Handles the resizing of a frame. Stores current size and location.
	     *
	     * @param f The JComponent to be resized
	     */
	    public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
	        if (modComp == f) {
	            drawModBounds();
	            modRect.x = newX;
	            modRect.y = newY;
	            modRect.width = newWidth;
	            modRect.height = newHeight;
	            drawModBounds();
	        }
	        else {
	            System.out.println("Wrong component!");
	        }
	    }

	    /**
	     * Terminates the resizing of a frame. Finalizes size and location.
	     *
	     * @param f The JComponent to be resized
	     */
	    public void endResizingFrame(JComponent f) {
	        if (modComp == f) {
	            drawModBounds();
	            setBoundsForFrame(f, modRect.x, modRect.y,
	                modRect.width, modRect.height);
	            modComp = null;
	            modRect = null;
	            graphics.dispose();
	            graphics = null;
	            desktop.repaint();
	            desktop = null;
	        }
	        else {
	            System.out.println("Wrong component!");
	        }
	    }

	    private void startMods(JComponent f) {
	        // getBounds returns a fresh Rectangle, so modRect can be changed without moving the
	        // frame.
	        modRect = f.getBounds();
	        modComp = f;
	        desktop =
	            (JDesktopPane)javax.swing.SwingUtilities.getAncestorOfClass(
	                                    JDesktopPane.class, f);
	        graphics = desktop.getGraphics(); // must release when done
	        graphics.setXORMode(Color.white);
	    }

	    private void drawModBounds() {
	        Rectangle r = modRect;
	        // Four nested rectangles, each inset by 1 px, give a 4 px thick outline.
	        for(int i=0; i<4; i++)
	            graphics.drawRect(r.x+i, r.y+i, r.width-2*i, r.height-2*i);
	    }
	}
}
