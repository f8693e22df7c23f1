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
 * JDesktop extended to incorporate features found in Windows MDI programs.
 *
 * Features included:
 * <DL><TT>
 *  <DT>Cascading
 *  <DD>Successive additions will be offset down and to the right of the previous component's bounds
 *
 *  <DT>Tiling
 *  <DD>Resets bounds on all FrameComponents to a tiled pattern
 *
 *  <DT>Scrollable
 *  <DD>Can grow as components are added beyond real bounds and can scroll large areas.
 *
 *  <DT>Menu
 *  <DD>Auto-updating Windows menu of all currently available internal frames. Includes menu items
 *      to Cascade and Tile all components.
 *</TT></DL>
 */
public class DesktopPane extends JDesktopPane implements ComponentListener, ContainerListener, Scrollable {

    /**
     * Class Constructor, initializes internal menu.
     */
    public DesktopPane() {
        super();
        // Listening to our own children keeps the Windows menu and the scrollable size in step
        // with additions and removals.
        addContainerListener(this);

        // Instantiate the storage list
        internalFrames = new ArrayList<JInternalFrame>();

        // Instantiate the JMenu.
        internalFramesMenu = new JMenu("Window");

        JMenuItem tileItem = new JMenuItem(new TileAction());
        JMenuItem cascadeItem = new JMenuItem(new CascadeAction());
        // The separator, Tile and Cascade items must stay last; frame items are inserted above
        // them using NON_WINDOW_ITEM_COUNT.
        internalFramesMenu.addSeparator();
        internalFramesMenu.add(tileItem);
        internalFramesMenu.add(cascadeItem);
        // Setup the listener that will maintain the JMenu.
        internalFramesWatcher = new InternalFramesWatcher();
        // Double buffering reduces flicker while frames are moved or resized.
        setDoubleBuffered(true);
    }

    /**
     * Returns the Windows menu. You still must add this to the
     * JMenuBar for your application's JFrame for it to appear.
     * This approach is chosen because it allows for flexibility
     * in your App's JMenuBar structure.
     */
    public JMenu getInternalFramesMenu() {
        return internalFramesMenu;
    }

    /**
     * Add a component and cascade it.
     * @param comp Component to add, and then cascade.
     */
    public void addCascaded(Component comp) {
        super.add(comp);
        if (comp instanceof JInternalFrame) {
            // Only internal frames are cascaded; other components keep the bounds they were given.
            cascade(comp);
        }
        moveToFront(comp);
    }

    /**
     * Iterate over all currently-visible internal frames,
     * placing them all in a cascading pattern.
     */
    public void cascadeAll() {
        // Start 0,0 from top left.
        Component[] comps = getComponents();
        int compCount = comps.length;
        // Restarting at the origin makes every cascade run begin in the top-left corner.
        nextX = 0;
        nextY = 0;

        // Reverse them
        for (int iX = compCount - 1; iX >= 0; --iX) {
            Component toCascade = comps[iX];
            if (toCascade instanceof JInternalFrame) {
                if (toCascade.isVisible()) {
                    cascade(toCascade);
                }
            }
        }

        // Record Windows Cascade as current setting.
        setCurrentLayoutSetting(CASCADE);
    }

    /**
     * Sets bounds on all currently visible internal frames,
     * so they are nicely tiled.
     */
    public void tileAll() {
        DesktopManager desktopMgr = getDesktopManager();
        if (desktopMgr == null) {
            // Without a desktop manager no frame can be placed, and the layout setting is left
            // unchanged.
            return;
        }
        Component[] comps = getComponents();

        // First count the total number of visible internal frames.
        int validComps = 0;
        for (int iX = 0; iX < comps.length; ++iX) {
            Component comp = comps[iX];
            if ((comp instanceof JInternalFrame) && comp.isVisible()) {
                ++validComps;
            }
        }
        if (validComps == 0) {
            setCurrentLayoutSetting(TILE);
            return; // Nothing to do.
        }

        // Now do the math.
        int rows = (int)Math.sqrt(validComps);
        int columns = validComps / rows;
        int extra = validComps - (rows * columns);

        Dimension mySize = getSize();

        int mySlotWidth = mySize.width / columns;
        // UNUSED_HEIGHT is kept free for the title bar and status bar.
        int myHeight = mySize.height - UNUSED_HEIGHT;
        int mySlotHeight = myHeight / rows;
        // Columns holding an extra frame have rows + 1 slots, so their slots are shorter.
        int myLongSlotHeight = myHeight / (1 + rows);

        int myCurrentSlotHeight = mySlotHeight;
        int myCurrentX = 0;
        int myCurrentY = 0;
        int myCurrentRow = rows;
        // Only the first columns - extra columns use the normal row count; the rest take one extra
        // frame each.
        int myCurrentColumn = columns - extra;

        // Go through the frames, resizing each when appropriate.
        for (int iX = comps.length - 1; iX >= 0; --iX) {
            Component comp = comps[iX];
            if ((comp instanceof JInternalFrame) && comp.isVisible()) {
                JComponent fc = (JComponent)comp;

                // Set the bounds.
                desktopMgr.setBoundsForFrame(fc, myCurrentX, myCurrentY, mySlotWidth, myCurrentSlotHeight);

                // 'Iterate over.'
                myCurrentY += myCurrentSlotHeight;

                // If this frame is the last in the current column...
                if (--myCurrentRow == 0) {
                    // Change to the next column and reset appropriate values.
                    myCurrentY = 0;
                    myCurrentX += mySlotWidth;

                    // Once the normal columns are used up, the following columns switch to the
                    // long slot height.
                    if (--myCurrentColumn <= 0) {
                        // The remaining columns take the extra frames, one more row each.
                        myCurrentSlotHeight = myLongSlotHeight;
                        myCurrentRow = rows + 1;
                    } else {
                        myCurrentRow = rows;
                    }
                }
            }
        }

        //Record Windows Tile as current setting.
        setCurrentLayoutSetting(TILE);
    }

    /**
     * Sets the offset amount for cascading (default is 24x24).
     */
    public void setCascadeOffsets(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Sets the offset amount for cascading (default is 24x24).
     */
    public void setCascadeOffsets(Point offsets) {
        offsetX = offsets.x;
        offsetY = offsets.y;
    }

    /**
     * Returns the offset amount for cascading (default is 24x24).
     */
    public Point getCascadeOffsets() {
        return new Point(offsetX, offsetY);
    }

    /**
     * Cascade the passed component
     */
    protected void cascade(Component c) {
        Dimension mySize = getSize();
        // A cascaded frame always takes three quarters of the desktop width and height, whatever
        // its previous size.
        int componentWidth = mySize.width * 3 / 4;
        int componentHeight = mySize.height * 3 / 4;

        // The DesktopManager will not be present before this component's
        //containing JInternalFrame has been added to the JDesktopPane.
        DesktopManager desktopMgr = getDesktopManager();
        if (desktopMgr == null) {
            // Without a desktop manager the frame is put at the origin and the cascade position
            // does not advance.
            c.setBounds(0, 0, componentWidth, componentHeight);
            return;
        }
        // Wrap to the corner when the next frame would spill past the right or bottom edge.
        if (nextX + componentWidth > mySize.width || nextY + componentHeight > mySize.height) {
            nextX = 0;
            nextY = 0;
        }

        // Reshape the component.
        desktopMgr.setBoundsForFrame((JComponent)c, nextX, nextY, componentWidth, componentHeight);

        // Bump the offsets.
        nextX += offsetX;
        nextY += offsetY;
    }

    /**
     * Recompute size when this is in ScrollPane and provide a preferred scrollable
     */
    void recomputeSize() {
        // setSize below and the validate call can fire resize events that re-enter here; this flag
        // stops the recursion.
        if (recomputeSizeInhibited) {
            return;
        }
        try {
            recomputeSizeInhibited = true;

            // The desktop grows to at least the viewport size so it fills the visible area of the
            // scroll pane.
            Dimension psize = scrollpane == null ? new Dimension(0, 0) : scrollpane.getViewport().getSize();
            int newWidth = psize.width;
            int newHeight = psize.height;
            Component[] comps = getComponents();
            for (Component c : comps) {
                if (c.isVisible()) {
                    Rectangle rect = c.getBounds();
                    // The size reaches the far edge of each visible child so the scroll pane can
                    // scroll to any frame dragged off the edge.
                    newWidth = Math.max(newWidth, rect.x + rect.width);
                    newHeight = Math.max(newHeight, rect.y + rect.height);
                }
            }
            Dimension size = getSize();
            if ((newWidth != size.width) || (newHeight != size.height)) {
                Dimension newSize = new Dimension(newWidth, newHeight);
                setSize(newSize);
                // The preferred size is set too, because the viewport sizes its view from the
                // preferred size.
                setPreferredSize(newSize);
            }
            if (scrollpane != null) {
                scrollpane.invalidate();
                scrollpane.validate();
            }
        } finally {
            // Cleared in finally so an exception during layout cannot leave resizing disabled for
            // good.
            recomputeSizeInhibited = false;
        }
    }

    /**
     * Method implementing the <I>ContainerListener</I> interface, allowing this
     * class to listen for any additions or removals from this JDesktopPane.
     */
    public void componentAdded(ContainerEvent e) {
        Component c = e.getChild();
        // Every child is watched for move, resize, show and hide, so any of these can resize the
        // scrollable area.
        c.addComponentListener(this);

        // The contains check stops a frame that is re-added from getting a second menu item.
        if (c instanceof JInternalFrame && !internalFrames.contains(c)) {
            // Add the new child to the list
            // and to the JMenu.
            JInternalFrame jInternalFrame = (JInternalFrame)c;
            internalFrames.add(jInternalFrame);
            // New frame items go just above the separator, Tile and Cascade, so they keep the
            // order in which frames were added.
            internalFramesMenu.insert(new OpenInternalFrameAction(jInternalFrame), internalFramesMenu.getItemCount()
                    - NON_WINDOW_ITEM_COUNT);
            assignMnemonics(internalFramesMenu, null);
            // The closed-frame listener removes the menu item again; removing a frame without
            // closing it keeps its item.
            jInternalFrame.addInternalFrameListener(internalFramesWatcher);
        }

        recomputeSize();
    }

    /**
     * Method implementing the <I>ContainerListener</I> interface, allowing this
     * class to listen for any additions or removals from this JDesktopPane.
     */
    public void componentRemoved(ContainerEvent e) {
        e.getChild().removeComponentListener(this);
        recomputeSize();
    }

    public void componentMoved(ComponentEvent e) {
        recomputeSize();
    }

    public void componentResized(ComponentEvent e) {
        recomputeSize();
    }

    public void componentShown(ComponentEvent e) {
        recomputeSize();
    }

    public void componentHidden(ComponentEvent e) {
        recomputeSize();
    }

    /**
     * As per recommendation for a scrollable.
     *
     * Determines the preferred size of the viewport for this view. It is
     * recommended that this be implemented "reasonably" but the scrollPanes UI
     * implementation will change this if not set by the developer.
     *
     * @return The preferredScrollableViewPortSize value
     */
    public Dimension getPreferredScrollableViewportSize() {
        // Fixed 700 by 500 viewport request, whatever the desktop's content.
        return new Dimension(700, 500);
    }

    /**
     * As per recommendation for a scrollable.
     *
     * Calculates the value to be added to the current scrolling location when
     * scrolling by "unitIncrements". This is a preset value.
     *
     * @param visibleRect
     *            The 'view' the user currently sees.
     * @param orientation
     *            Whether the component is scrolling vertically or horizontally
     *            (HORIZONTAL=0; VERTICAL=1)
     * @param direction
     *            Direction of scrolling, -1 is leftward/up, +1 is
     *            rightward/down.
     * @return The value to be added to current scroll amount.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        boolean vertical = orientation == SwingConstants.VERTICAL;
        return vertical ? 25 : 40;
    }

    /**
     * As per recommendation for a scrollable.
     *
     * Calculates the value to be added to the current scrolling location when
     * scrolling by blockIncrement. This is 90% of the visible extent, but at
     * least 10.
     *
     * @param visibleRect
     *            The 'view' the user currently sees.
     * @param orientation
     *            Whether the component is scrolling vertically or horizontally
     *            (HORIZONTAL=0; VERTICAL=1)
     * @param direction
     *            Direction of scrolling, -1 is leftward/up, +1 is
     *            rightward/down.
     * @return The value to be added to current scroll amount.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        double rat = 0.9;
        int v = orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
        // Example: a 300 pixel high view scrolls 270 pixels per block; very small views still
        // scroll at least 10.
        return Math.max(10, (int)(v * rat));
    }

    /**
     * As per recommendation for a scrollable.
     *
     * Determines whether the view should force the scrollPane to use the
     * view's minimum width.
     *
     * @return The scrollableTracksViewPortWidth value
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    /**
     * As per recommendation for a scrollable.
     *
     * Determines whether the view should force the scrollPane to use the
     * view's minimum height.
     *
     * @return The scrollableTracksViewPortHeight value.
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /** Recomputes the size only when the bounds actually change. */
    public void setBounds(int x, int y, int w, int h) {
        // Skipping unchanged bounds avoids a size recomputation loop, since recomputeSize itself
        // calls setSize.
        if ((x != getX()) || (y != getY()) || (w != getWidth()) || (h != getHeight())) {
            super.setBounds(x, y, w, h);
            recomputeSize();
        }
    }

    /**
     * Private method to handle Re-displaying of Components, based upon
     * the value of currentLayoutSetting.
     */
    private void refreshSettings() {
        if (getCurrentLayoutSetting() == CASCADE) {
            cascadeAll();
        } else if (getCurrentLayoutSetting() == TILE) {
            tileAll();
        }
    }

    /**
     * Private method to set the new Layout Setting type.
     */
    private void setCurrentLayoutSetting(int newSetting) {
        currentLayoutSetting = newSetting;
    }

    /**
     * Private method to retrieve the current Layout Setting.
     */
    private int getCurrentLayoutSetting() {
        return currentLayoutSetting;
    }

    /**
     * Tracks the viewport of the enclosing scroll pane, if this is its view.
     */
    public void addNotify() {
        super.addNotify();
        JScrollPane jScrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        // Only a scroll pane whose viewport is our direct parent counts; being nested deeper
        // inside one is ignored.
        if (jScrollPane != null && getParent().getParent() == jScrollPane) {
            scrollpane = jScrollPane;
            // Viewport resizes are watched so the desktop keeps filling the viewport as it grows.
            jScrollPane.getViewport().addComponentListener(this);
        }
    }

    /**
     * Adapter class for providing 'tile' capabilities to DesktopPane.
     */
    class TileAction extends AbstractAction {
        // Default constructor.
        public TileAction() {
            putValue(Action.NAME, "Tile");
            putValue(Action.SHORT_DESCRIPTION, "Tile Windows");
            putValue(Action.LONG_DESCRIPTION, "Tile Windows");
            putValue(Action.MNEMONIC_KEY, new Integer('T'));
            putValue(Action.ACTION_COMMAND_KEY, "tile-command");
        }

        /**
         * Tiles the windows of the the parent JDesktopPane.
         */
        public void actionPerformed(ActionEvent e) {
            tileAll();
        }
    }

    /**
     * Support class for cascading the internal frames.
     */
    class CascadeAction extends AbstractAction {

        public CascadeAction() {
            putValue(Action.NAME, "Cascade");
            putValue(Action.SHORT_DESCRIPTION, "Cascade windows");
            putValue(Action.LONG_DESCRIPTION, "Cascade windows");
            putValue(Action.MNEMONIC_KEY, new Integer('C'));
            putValue(Action.ACTION_COMMAND_KEY, "cascade-command");
        }

        /**
         * Cascades the windows of the the parent JDesktopPane.
         */
        public void actionPerformed(ActionEvent e) {
            cascadeAll();
        }
    }

    /**
     * Keeps the Windows menu up to date when internal frames are closed.
     */
    class InternalFramesWatcher extends InternalFrameAdapter {
        public void internalFrameClosed(InternalFrameEvent ife) {
            JInternalFrame jInternalFrame = ife.getInternalFrame();
            // Frames are matched by identity in the list, but their menu items are removed by
            // title.
            internalFrames.remove(jInternalFrame);
            removeMenuItemFor(jInternalFrame);
        }
    }

    /**
     * Removes the MenuItem from the Windows JMenu in DesktopPane.
     *
     * @param jInternalFrame
     *            internal frame for which to remove menu item
     */
    void removeMenuItemFor(JInternalFrame jInternalFrame) {
        JMenu windowMenu = internalFramesMenu;
        String title = jInternalFrame.getTitle();
        // The last NON_WINDOW_ITEM_COUNT items are separator, Tile and Cascade and are never
        // searched.
        int menuItemCount = windowMenu.getItemCount() - NON_WINDOW_ITEM_COUNT;

        for (int iX = 0; iX < menuItemCount; ++iX) {
            JMenuItem jMenuItem = windowMenu.getItem(iX);
            // When two frames share a title, the first matching item is removed, which may belong
            // to the other frame.
            if (title.equals(jMenuItem.getText())) {
                windowMenu.remove(jMenuItem);
                break;
            }
        }
    }

    /**
     * Somewhat flaky algorithms for assigning mnemonics in a menu hierarchy.
     * It tries to make it so that every menu has unique mnemonics.
     */
    public static void assignMnemonics(JMenuBar bar) {
        // Top-level menus in a menu bar share one running set of mnemonics, so each gets a
        // different letter.
        String mnemonics = "";
        int count = bar.getMenuCount();
        for (int iX = 0; iX < count; ++iX) {
            JMenu menu = bar.getMenu(iX);
            mnemonics = assignMnemonics(menu, mnemonics);
        }
    }

    /**
     * @return a running list of the mnemonics
     */
    public static String assignMnemonics(JMenuItem jmenuitem, String mnemonics) {

        if (jmenuitem instanceof JMenu) {
            JMenu jmenu = (JMenu)jmenuitem;
            // The items of each menu get their own set of mnemonics.
            String childMnemonics = "";
            // The last three items of every menu are skipped, as if each had the separator, Tile
            // and Cascade at the end.
            int itemCount = jmenu.getItemCount() - NON_WINDOW_ITEM_COUNT;
            for (int iX = 0; iX < itemCount; ++iX) {
                JMenuItem item = jmenu.getItem(iX);
                // skip separators and guard against infinite recursion
                if (item != null && item != jmenuitem) {
                    childMnemonics = assignMnemonics(item, childMnemonics);
                }
            }
        }

        // Assign a mnemonic to me if I don't have one.
        if (mnemonics != null) {
            String text = jmenuitem.getText();
            int len = text == null ? 0 : text.length();
            for (int iX = 0; iX < len; ++iX) {
                char c = text.charAt(iX);
                char upper = Character.toUpperCase(c);

                // Look for upper-cased mnemonics as we want to use them.
                if (mnemonics.indexOf(upper) == -1) {
                    jmenuitem.setMnemonic(c);
                    mnemonics += upper;
                    break;
                }
            }
        }
        return mnemonics;
    }

    /**
     * Test method to pop up a JFrame with this desktop pane and its menu
     */
    public static void main(String args[]) {
        JFrame jframe = new JFrame("DesktopPane Test");
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jframe.setBounds(300, 300, 700, 400);

        DesktopPane jdp = new DesktopPane();
        jdp.setSize(800, 600);

        JScrollPane jsp = new JScrollPane(jdp);
        jframe.getContentPane().add(jsp, BorderLayout.CENTER);

        JMenuBar jmbar = new JMenuBar();
        JMenu jmenu = jdp.internalFramesMenu;
        jmenu.setMnemonic('w');
        jmbar.add(jmenu);
        jframe.setJMenuBar(jmbar);
        jframe.validate();
        jframe.setVisible(true);

        JInternalFrame jif = new JInternalFrame("Fred", true, true, true, true);
        jif.setBounds(100, 100, 200, 200);
        jdp.add(jif);
        jif.setVisible(true);

        jif = new JInternalFrame("Barney", true, true, true, true);
        jif.setBounds(300, 300, 200, 200);
        jdp.add(jif);
        jif.setVisible(true);
    }

    private JScrollPane scrollpane;
    private int nextX; // The next X position for cascading.
    private int nextY; // The next y position for cascading.
    private int offsetX = DEFAULT_OFFSETX; // The offset amount (cascade only).
    private int offsetY = DEFAULT_OFFSETY; // The offset amount (cascade only).
    private int currentLayoutSetting = 0; // Current layout setting
    private boolean recomputeSizeInhibited;

    /**
     * Default offset using Windows 95 type model is to place all frames
     * in upper left corner per every increment.
     */
    private static final int DEFAULT_OFFSETX = 24; // Offset value. Horizontal.
    private static final int DEFAULT_OFFSETY = 24; // Offset value. Vertical.

    private static final int CASCADE = 1; // Value indicating Cascade layout.
    private static final int TILE = 2; // Value indicating Tiled layout.

    /**
     * Unused Height allocation.
     * This value will be sutracted from the parent available
     * getHeight() call to leave room for the title bar and status bar
     */
    private static final int UNUSED_HEIGHT = 48;

    /**
     * The number of menu items that are not actually JInternalFrames,
     * i.e. separator, Tile and Cascade.
     */
    private static final int NON_WINDOW_ITEM_COUNT = 3;

    private ArrayList internalFrames; // The list of internalFrames there are.
    private JMenu internalFramesMenu; // The menu for the JDesktop.
    private InternalFramesWatcher internalFramesWatcher; // Listener for JInternalFrame instances.

    /**
     * Internal frame to peform open.
     */
    static class OpenInternalFrameAction extends AbstractAction implements PropertyChangeListener {

        OpenInternalFrameAction(JInternalFrame internalFrame) {
            super(internalFrame.getTitle());
            this.internalFrame = internalFrame;
            internalFrame.addPropertyChangeListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // A minimized frame is restored before it is shown and selected; a veto at any
                // step leaves later steps undone.
                internalFrame.setIcon(false);
                internalFrame.show();
                internalFrame.setSelected(true);
            } catch (PropertyVetoException pveex) {
            }
        }

        /**
         * PropertyChangeListener Interface Method Implementation. Detects any property
         * changes in JInternalFrames for which this instance manages the
         * Window menu.
         */
        public void propertyChange(PropertyChangeEvent pce) {
            String propertyName = pce.getPropertyName();

            // Keeps the menu item text in step with the frame title.
            if (JInternalFrame.TITLE_PROPERTY.equals(propertyName)) {
                // The title was changed on the JInternalFrame.
                // Reflect this visually in the menu.
                putValue(NAME, (String)pce.getNewValue());
            }
        }

        private JInternalFrame internalFrame;
    }

    /**
     * Desktop manager that draws an outline while frames are dragged or resized.
     */
    static class ImprovedDesktopMgr extends DefaultDesktopManager {
        public ImprovedDesktopMgr() {
            modComp = null;
            g = null;
        }

        /**
         * Used to initialise things.
         */
        public void beginDraggingFrame(JComponent f) {
            startMods(f);
            // The outline is drawn in XOR mode, so drawing the same rectangle twice erases it.
            drawModBounds();
        }

        /**
         * Used to track changes.
         */
        public void dragFrame(JComponent f, int newX, int newY) {
            if (modComp == f) {
                // The old outline is erased first, then the outline is redrawn at the new
                // position.
                drawModBounds();
                modRect.x = newX;
                modRect.y = newY;
                drawModBounds();
            } else
                System.out.println("Wrong component!");
        }

        /**
         * Used to free up resources.
         */
        public void endDraggingFrame(JComponent f) {
            if (modComp == f) {
                drawModBounds();
                // The real frame is moved only once, when the drag ends.
                setBoundsForFrame(f, modRect.x, modRect.y, modRect.width, modRect.height);
                modComp = null;
                modRect = null;
                // The graphics object comes from getGraphics and must be disposed here, since a
                // new one is made for each drag.
                g.dispose();
                g = null;
                desktop.repaint();
                desktop = null;
            } else
                System.out.println("Wrong component!");
        }

        /** Used to initialise things. */
        public void beginResizingFrame(JComponent f, int direction) {
            startMods(f);
            drawModBounds();
        }

        /**
         * Used to track changes.
         */
        public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
            if (modComp == f) {
                drawModBounds();
                modRect.x = newX;
                modRect.y = newY;
                modRect.width = newWidth;
                modRect.height = newHeight;
                drawModBounds();
            } else
                System.out.println("Wrong component!");
        }

        /** Used to free up resources. */
        public void endResizingFrame(JComponent f) {
            if (modComp == f) {
                drawModBounds();
                setBoundsForFrame(f, modRect.x, modRect.y, modRect.width, modRect.height);
                modComp = null;
                modRect = null;
                g.dispose();
                g = null;
                desktop.repaint();
                desktop = null;
            } else
                System.out.println("Wrong component!");
        }

        private void startMods(JComponent f) {
            modRect = f.getBounds();
            modComp = f;

            desktop = (JDesktopPane)SwingUtilities.getAncestorOfClass(JDesktopPane.class, f);
            g = desktop.getGraphics();
            // XOR with white lets the outline be removed by drawing it again, without repainting
            // the desktop.
            g.setXORMode(Color.white);
        }

        /** Used to draw all updates. */
        private void drawModBounds() {
            Rectangle r = modRect;
            for (int i = 0; i < 4; i++) {
                // Four nested rectangles, one pixel apart, give an outline four pixels thick.
                g.drawRect(r.x + i, r.y + i, r.width - 2 * i, r.height - 2 * i);
            }
        }

        private transient JComponent modComp;
        private transient Rectangle modRect = null;
        private transient JDesktopPane desktop;
        private transient Graphics g;
    }
}
