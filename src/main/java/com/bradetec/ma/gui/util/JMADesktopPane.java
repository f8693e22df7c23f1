/*
 * Extends the Swing desktop pane so it tracks its internal frames, keeps a Window menu in step
 * with them and lays them out inside an enclosing scroll pane. When a frame is added, the
 * container listener gives it a menu entry and a frame listener; that listener keeps the entry's
 * check mark on the active frame and drops the entry when the frame closes. Past ten frame
 * entries, further frames go only into a list shown by a dialog. Cascading, tiling, dragging and
 * self-sizing all measure the scroll pane's viewport, so they need addNotify to have found that
 * scroll pane first.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultDesktopManager;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DesktopManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JMADesktopPane
 * 
 * Purpose: Manages placement of internal frames
 * 
 */
public class JMADesktopPane extends JDesktopPane implements ComponentListener, ContainerListener, Scrollable 
{
    private static final int  LAYOUT_NONE              = 0;   // no manual layout performed
    private static final int  LAYOUT_CASCADE           = 1;   // set if the manager set the current layout to cascading
    private static final int  LAYOUT_TILE_HORIZONTAL   = 2;   // set if the manager set the current layout to tiling
    private static final int  LAYOUT_TILE_VERTICAL     = 3;   // set if the manager set the current layout to tiling
    /**
     * Step in pixels between one cascaded frame and the next, on each axis.
     */
    private static final int  DEFAULT_OFFSETX          = 24;
    private static final int  DEFAULT_OFFSETY          = 24;

    /**
     * Set by addNotify only when this pane sits directly in a scroll pane's viewport; cascade,
     * tileAll and dragFrame read it without a null check.
     */
    private JScrollPane       m_scrollpane;
    /**
     * Position where cascade places its next frame; cascadeAll resets it to the origin.
     */
    private int               nextX;
    private int               nextY;
    private int               currentLayoutSetting     = LAYOUT_NONE;
    /**
     * Set while recomputeSize runs, because its own setSize call leads back into setBounds and so
     * into recomputeSize.
     */
    private boolean           recomputeSizeInhibited   = false; 
    /**
     * Frames that already have a Window menu entry; componentAdded checks it so a frame added
     * again gets no second entry.
     */
    private ArrayList         internalFrames;
    private JMenu             m_menuWindow;
    /**
     * Holds the check box entry of every frame, both those shown in the menu and those that
     * overflowed, and backs the dialog's list.
     */
    private Vector            m_fileList               = new Vector();
    private TileHorizontalAction    m_tileHorizontalAction;
    private TileVerticalAction      m_tileVerticalAction;
    private CascadeAction      m_cascadeAction;
    /**
     * One watcher instance is shared by every frame that componentAdded registers.
     */
    private InternalFramesWatcher    internalFramesWatcher;

//////////////////////////////////////////////////////////////////////////////
//                            inner classes                                   
//////////////////////////////////////////////////////////////////////////////

    class FileNameRenderer extends DefaultListCellRenderer
    {
    /**
     * Draws each dialog list entry, which is a check box menu item, as its text plus an icon
     * column.
     */
    public Component getListCellRendererComponent( 
                                                  JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus)
        {
            // set coloring
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            } 
            // The check mark icon also fixes the icon size, so unchecked rows get a blank image of
            // the same size and their text lines up.
            Icon i = ResourceManager.getIcon(getClass(),"CheckMark");
            JBasicCheckBoxMenuItem cbMenuItem = (JBasicCheckBoxMenuItem)value;

            // With no frame selected on the desktop, no row shows an icon at all.
            if(getSelectedFrame()== null)
                this.setIcon(null);
            else
            {
                if(cbMenuItem.isSelected())
                {
                    setIcon(i);
                }
                else
                {
                    // The blank image is filled with the row's background colour, so an unchecked
                    // row looks empty but takes the same width as a checked one.
                    BufferedImage bi = new BufferedImage(i.getIconWidth(),i.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
                    Graphics g = bi.createGraphics();
                    g.setColor(getBackground());
                    g.fillRect(0,0,bi.getWidth(),(bi.getHeight()-1));
                    setIcon(new ImageIcon(bi));
                }
            }

            setText(cbMenuItem.getText());

            return this;
        }
    }


/////////////////////////////////////////////////////////////////////////////
//  WindowFileListDialog 
/////////////////////////////////////////////////////////////////////////////
    public class WindowFileListDialog extends JMADialog implements ListSelectionListener
    {
        /**
         *  Constructor: Dialog builder
         *  @param  frame - the owner frame of the dialog
         */
        public WindowFileListDialog(JMAFrame frame, String title) 
        {
            super(frame, title);
        }

        /**
         *  Constructor: Dialog builder
         *  @param  dialog - the owner dialog of the dialog
         */
        public WindowFileListDialog(JMADialog dialog, String title)
        {
            super(dialog, title);
        }
        
        /**
         * The list panel must be built first, because createButtonPanel returns null while m_list
         * is still unset.
         */
        protected void maInitialize()
        {   
            this.getContentPane().add(createListPanel(), BorderLayout.CENTER);
            super.getContentPane().add(createButtonPanel(getButtonActions()), BorderLayout.SOUTH);
        }

        protected JPanel createListPanel()
        {
            JPartitionPanel panel = new JPartitionPanel(true, "p,r", "");
            panel.add(new JLabel("Select a window to activate:"));
            
            // The list reads the shared m_fileList, so it shows every frame entry, including those
            // that never made it into the menu.
            m_list = new JList(m_fileList);
            m_list.setBorder(BorderFactory.createLoweredBevelBorder());
            m_list.setCellRenderer(new FileNameRenderer());
            ListSelectionModel lsm = m_list.getSelectionModel();
            lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            m_list.addListSelectionListener(this);
            
            // A double click presses the dialog's default OK button, so it behaves the same as
            // selecting a row and clicking OK.
            m_list.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e) 
                { 
                    if(e.getClickCount() == 2) // listen for doubleclicks 
                    {
                        Action a = getDefaultOKAction();
                        if(a != null) // is there a default action
                        {
                            JButtonPanel bp = (JButtonPanel)getButtonPanel();
                            JButton defaultButton = bp.getButton((String)a.getValue(Action.ACTION_COMMAND_KEY));
                            if(defaultButton != null) // get the button object
                            {
                                // simulate the button click
                                defaultButton.doClick();
                            }
                        }
                    }
                } 
            });
            
            panel.add(new ExtendedJScrollPane(m_list));
            // OK stays disabled until a row is selected; enableButtons turns it on and off as the
            // selection changes.
            getDefaultOKAction().setEnabled(false);

            return panel;
        }

        /**
         * Returns null when called before the list exists, such as a call from the dialog's own
         * setup before maInitialize.
         */
        protected JPanel createButtonPanel(Action[] buttonActions)
        {
            return (m_list != null) ? super.createButtonPanel(buttonActions): null;
        }

        /**
         * Only selection changes from this dialog's own list affect the OK button.
         */
        public void valueChanged(ListSelectionEvent e) 
        {
            if(e.getSource() == m_list)
            {
                enableButtons();
            }
        }
        
        protected void enableButtons()
        {
            getDefaultOKAction().setEnabled(!m_list.isSelectionEmpty());
        }

        protected void maCleanup()
        {
        }

        public JList getWindowFileList()
        {
            return m_list;
        }

        /**
         * Stays null until createListPanel runs; callers such as WindowFileListAction check for
         * that.
         */
        protected JList m_list;
    }
/////////////////////////////////////////////////////////////////////////////

    class WindowFileListAction extends BasicGuiAction 
    {
        public WindowFileListAction()
        {
            super("JMADesktopPane.WindowFileList");
        }
        
        /**
         * Shows the overflow dialog and, after setVisible returns, acts only if it was closed with
         * OK.
         */
        public void actionPerformed(ActionEvent e)
        {
            WindowFileListDialog windowfileDlg = new WindowFileListDialog(MgmtConsole.getMgmtConsole(), "WindowFileListDialog");
            
            windowfileDlg.setVisible(true);

            // return if cancel was pressed
            if(windowfileDlg.getCloseCommand() != JMADialog.CLOSE_OK) 
                return;
            JList fileList = windowfileDlg.getWindowFileList();
            if(fileList == null)
                return;
            
            // Clicking the chosen check box item runs its open-frame action, the same path as
            // choosing the frame from the menu.
            if(fileList.getSelectedValue() != null)
                ((JBasicCheckBoxMenuItem)fileList.getSelectedValue()).doClick();
            
    }

    }
    /**
     * One instance per frame; its name is the frame title, so the menu entry built from it shows
     * that title.
     */
    class OpenInternalFrameAction extends BasicGuiAction 
    {
        private JInternalFrame internalFrame;

        OpenInternalFrameAction(JInternalFrame internalFrame) 
        {
            super("JMADesktopPane.open");
            putValue(Action.NAME, internalFrame.getTitle());
            this.internalFrame = internalFrame;
        }

        /**
         * Restores the frame from an icon, shows it and selects it; a veto from the frame stops
         * the remaining steps and is ignored.
         */
        public void actionPerformed(ActionEvent e) 
        {
            try 
            {
                internalFrame.setIcon(false);
                internalFrame.show();
                internalFrame.setSelected(true);
            } 
            catch (PropertyVetoException pve) 
            {
            }
        }

        public JInternalFrame getInternalFrame() 
        {
            return internalFrame;
        }
    }

    /**
     * Bound to the Window menu's cascade command; disabled whenever the desktop has no frames.
     */
    class CascadeAction extends BasicGuiAction 
    {
        public CascadeAction() 
        {
            super("JMADesktopPane.cascade");
        }

        public void actionPerformed(ActionEvent e) 
        {
            cascadeAll();
        }
    }

    class TileVerticalAction extends BasicGuiAction 
    {
        public TileVerticalAction() 
        {
            super("JMADesktopPane.tile.vertical");
        }

        public void actionPerformed(ActionEvent e) 
        {
            tileAll(true);
        }
    }

    class TileHorizontalAction extends BasicGuiAction 
    {
        public TileHorizontalAction() 
        {
            super("JMADesktopPane.tile.horizontal");
        }

        public void actionPerformed(ActionEvent e) 
        {
            tileAll(false);
        }
    }

    /**
     * Keeps the menu check marks in step with frame activation and tears down a frame's
     * bookkeeping when it closes.
     */
    class InternalFramesWatcher extends InternalFrameAdapter 
    {
        public void internalFrameActivated(InternalFrameEvent e) 
        {
            // Goes through the management console's desktop pane rather than this instance, so the
            // check marks it updates are the ones in that pane's menu.
            MgmtConsole.getMgmtConsole().getDesktopPane().setActive(true,e.getInternalFrame());
        }
        public void internalFrameDeactivated(InternalFrameEvent e) 
        {
            MgmtConsole.getMgmtConsole().getDesktopPane().setActive(false,e.getInternalFrame());
        }
        public void internalFrameClosed(InternalFrameEvent e) 
        {
            JInternalFrame f = e.getInternalFrame();
            // Removes the frame from the tracking list, from the menu or overflow list, and from
            // this container, in that order.
            internalFrames.remove(f);
            removeMenuItemFor(f);
            remove(f);
        }
    }

///////////////////////////////////////////////////////////////////////////
    
    public JMADesktopPane() 
    {
        super();

        // Registered before anything is added, so every later child passes through componentAdded.
        this.addContainerListener(this);

        internalFrames = new ArrayList();
        // Can this get color from LAF?
        this.setBackground((Color) Toolkit.getDefaultToolkit().getDesktopProperty("win.mdi.backgroundColor") );
        
        //////////////////////////////////////////////////////////////
        m_menuWindow = new JMenu("Window")
        {
            // Receives every frame entry, because componentAdded calls JMenu.add(Action), which
            // builds a menu item and passes it here. The three layout commands take item counts 0
            // to 2, a separator is added at count 3, and frame entries fill counts 4 to 13, so at
            // most ten frames show in the menu.
            public JMenuItem add(JMenuItem item) 
            {
                // the menu should only have a limited number of items
                if (getItemCount() < 14)
                {
                    // The separator goes in once, just before the first frame entry, so an empty
                    // desktop shows only the three layout commands.
                    if(getItemCount() == 3)
                    {
                        addSeparator();
                    }
                    
                    if (item.getAction() != null)
                    {
                        // Frame actions are wrapped in a check box whose user object is the frame
                        // itself; setActive and removeMenuItemFor match entries by that object.
                        if(item.getAction() instanceof OpenInternalFrameAction)
                        {
                            OpenInternalFrameAction iFAction = (OpenInternalFrameAction)(item.getAction());
                            JBasicCheckBoxMenuItem chkbox = new JBasicCheckBoxMenuItem(iFAction);
                            chkbox.setUserObject(iFAction.getInternalFrame());
                            chkbox.setIcon(iFAction.getInternalFrame().getFrameIcon());

                            // Keeps the active frame's entry checked: choosing it again would
                            // clear the check box, so the listener sets it back while the frame is
                            // still selected.
                            chkbox.addItemListener(new ItemListener()
                            {
                                public void itemStateChanged(ItemEvent ie) 
                                {
                                    JBasicCheckBoxMenuItem cb = (JBasicCheckBoxMenuItem)ie.getItem();
                                    if(((JInternalFrame)cb.getUserObject()).isSelected() && ie.getStateChange() == ItemEvent.DESELECTED)
                                        cb.setSelected(true);
                                } 
                            });

                            // Every frame entry also goes into m_fileList, so the overflow dialog
                            // lists all frames, not only the extra ones.
                            m_fileList.add(chkbox);
                            return super.add(chkbox);
                        }
                        else
                            return super.add(item);
                    }
                    else
                        return super.add(item);
                }
                else 
                {
                    // At 14 or more items the menu is full, and this branch assumes the item
                    // carries an open-frame action. The new check box goes only into m_fileList.
                    OpenInternalFrameAction iFAction = (OpenInternalFrameAction)(item.getAction());
                    JBasicCheckBoxMenuItem chkbox = new JBasicCheckBoxMenuItem(iFAction);
                    chkbox.setUserObject(iFAction.getInternalFrame());
                    chkbox.addItemListener(new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent ie) 
                        {
                            JBasicCheckBoxMenuItem cb = (JBasicCheckBoxMenuItem)ie.getItem();
                            if( ((JInternalFrame)cb.getUserObject()).isSelected() && ie.getStateChange() == ItemEvent.DESELECTED )
                                cb.setSelected(true);
                        } 
                    });
                    m_fileList.add(chkbox);
                    // The first overflow frame, at exactly 14 items, adds the one entry that opens
                    // the window list dialog; later overflows return null and add nothing to the
                    // menu.
                    if(getItemCount() == 14)
                        return super.add(new JBasicMenuItem(new WindowFileListAction()));
                    return null;
                }
            } 

            // Removes an entry from the menu, if shown, and from m_fileList, then rebuilds the
            // frame part of the menu. Example: with three frames the menu has 7 components;
            // removing one leaves 6, which is under 15, so the separator and frame entries are
            // stripped and the two remaining entries are added back through add.
            public void remove(JMenuItem item) 
            {
                if(isMenuComponent(item))
                    super.remove(item);
                m_fileList.remove(item);

                // A size of 10 means the overflow is gone, for instance after an overflow-only
                // frame was removed while the menu still had 15 components; the rebuild then also
                // drops the window list entry.
                if(m_fileList.size() == 10 || getMenuComponents().length < 15)
                {
                    // Strips separators, frame check boxes and the window list entry, leaving only
                    // the three layout commands at counts 0 to 2 so add can place everything
                    // again.
                    Component [] c = getMenuComponents();
                    for (int i = 0; i < c.length; i++) 
                    {
                        if(c[i] instanceof JPopupMenu.Separator || c[i] instanceof JBasicCheckBoxMenuItem)
                            super.remove(c[i]);
                        else
                        {
                            Action a = ((JMenuItem)c[i]).getAction();
                            if(a != null)
                            {
                                String s = (String)a.getValue(Action.ACTION_COMMAND_KEY);
                                if(s!= null && s.equals("JMADesktopPane.WindowFileList"))
                                        super.remove(c[i]);
                            }
                        }
                    } 

                    // A copy is taken because add refills m_fileList while the loop reads the
                    // saved entries.
                    Vector v = (Vector)m_fileList.clone();
                    m_fileList.removeAllElements();
                    for (int i = 0; i < v.size(); i++) 
                    {
                        add((JCheckBoxMenuItem)v.get(i));
                    } 
                }   
                else if(getItemCount() == 4)
                {
                    // look for and remove the separator
                    Component [] c = getMenuComponents();
                    // Scans backwards so that removing a separator does not shift the indexes
                    // still to be visited.
                    for (int i = c.length-1; i >= 0; i--) 
                    {
                        if(c[i] instanceof JPopupMenu.Separator)
                            super.remove(c[i]);
                    } 
                }
            }
        };
        //////////////////////////////////////////////////////////////
        m_tileHorizontalAction = new TileHorizontalAction();
        // The layout commands start disabled; componentAdded turns them on once the desktop has a
        // child.
        m_tileHorizontalAction.setEnabled(false);
        m_menuWindow.add(new JBasicMenuItem(m_tileHorizontalAction));

        m_tileVerticalAction = new TileVerticalAction();
        m_tileVerticalAction.setEnabled(false);
        m_menuWindow.add(new JBasicMenuItem(m_tileVerticalAction));

        m_cascadeAction = new CascadeAction();
        m_cascadeAction.setEnabled(false);
        m_menuWindow.add(new JBasicMenuItem(m_cascadeAction));

        //////////////////////////////////////////////////////////////
        internalFramesWatcher = new InternalFramesWatcher();

        setDoubleBuffered(true);
        
        // Hook for subclasses; this class's own version does nothing.
        maInitialize();

        //////////////////////////////////////////////////////////////
        setDesktopManager(new DefaultDesktopManager(){
            
            // Clamps each drag so that at least 22 pixels of the frame stay within the viewport
            // bounds. Example with viewport bounds 0,0,800,600 and a frame 300 wide: x of 790
            // becomes 778, and x of -290 becomes -278, leaving the right edge at 22.
            public void dragFrame(JComponent f,int x, int y)
            {
                Rectangle r =  m_scrollpane.getViewport().getBounds();
                
                // there must be some part of the frame visible, completely in view, or
                // off the view (some part on view) 
                Dimension size = f.getSize();

                if(x > (r.x + r.width - 22))
                    x = r.x + r.width - 22;
                else if((x + size.width) < (r.x + 22))
                    x = x + (r.x + 22) - (x + size.width);
                // Vertically the frame may not move below 22 pixels above the bottom, nor more
                // than 22 pixels above the top.
                if(y > (r.y + r.height - 22))
                    y = r.y + r.height - 22;
                else if(y < (r.y -22))
                    y = r.y - 22;


                super.dragFrame(f,x,y);
                return;
            }

            }
        );
    }
    
    public void updateWindowMenuFileList()
    {
    }

    public void maInitialize()
    {
    }
    
    /**
     * Passes a null event to the close handler of every frame that is a JMAInternalFrame.
     */
    public void maCleanup()
    {
        JInternalFrame [] infr = getAllFrames();
        for(int i=0; i<infr.length; i++)
        {
            if(infr[i] instanceof JMAInternalFrame)
                ((JMAInternalFrame)infr[i]).internalFrameClosed(null);
        }
    }
    
    /**
     *  Returns the iternal frame with the given title
     */
    public JInternalFrame getFrameWithTitle(String title)
    {
        JInternalFrame iframe;
        // Returns the first frame in getAllFrames order whose title equals the given one, or null
        // when none matches.
        JInternalFrame [] infArray = this.getAllFrames();
        
        // find the iframe with title == to the param Title
        for (int i = 0; i < infArray.length; i++) 
        {
            iframe = infArray[i];
            if (iframe.getTitle().equals(title)) 
                return iframe;
        }
        
        return null;
    }

    /**
     *  Returns the menu in which the internal frames, and commands for 
     *  layout desktop behavior exist
     */
    public JMenu getInternalFramesMenu()
    {
        return m_menuWindow;
    }


    /**
     * setActive
     */
    public void setActive(boolean flag, JInternalFrame f)
    {
        // Sets the check box of frame f to flag. In the menu it stops at the first match; in
        // m_fileList it updates every match, which covers overflow entries that are not in the
        // menu.
        for (int i = 0; i < m_menuWindow.getItemCount(); i++) 
        {
            if(m_menuWindow.getItem(i) instanceof JBasicCheckBoxMenuItem)
            {
                JBasicCheckBoxMenuItem cbMenuItem = (JBasicCheckBoxMenuItem)m_menuWindow.getItem(i);
                JInternalFrame f1 = (JInternalFrame)cbMenuItem.getUserObject();
                if(f1 != null)
                {
                    if(f1 == f)
                    {
                        cbMenuItem.setSelected(flag);
                        break;
                    }
                }
            }
        } 

        // Menu entries are also in m_fileList, so a shown entry may be set twice with the same
        // value.
        for (int i = 0; i < m_fileList.size(); i++) 
        {
            if(m_fileList.get(i) instanceof JBasicCheckBoxMenuItem)
            {
                JBasicCheckBoxMenuItem cbMenuItem = (JBasicCheckBoxMenuItem)m_fileList.get(i);
                JInternalFrame f1 = (JInternalFrame)cbMenuItem.getUserObject();
                if(f1 != null)
                {
                    if(f1 == f)
                    {
                        cbMenuItem.setSelected(flag);
                    }
                }
            } 
        } 
    }
    
    //  ADDING SELF OBJECTS TO DESKTOP

    public void addCascaded(Component c)
    {
        // super.add fires componentAdded first, so the frame is registered and has its menu entry
        // before cascade positions it.
        super.add(c);

        if (c instanceof JInternalFrame)
            cascade(c);

        moveToFront(c);
    }
    
    //  LAYOUT BEHAVIOR
    
    /**
     *  Cascade all Internal Frames
     */
    public void cascadeAll()
    {
        // Children are visited from last to first, and the placement cursor is reset so the first
        // frame placed starts at the origin.
        Component[] components = this.getComponents();
        int componentCount = components.length;

        // reset to top left
        nextX = 0;
        nextY = 0;

        // cascade the frames in reverse order
        for (int i = componentCount-1; i >= 0; i--)
        {
            Component comp = components[i];
            if (comp instanceof JInternalFrame && comp.isVisible())
            {
                try
                {
                    // Maximized or iconified frames are restored first so that the bounds set by
                    // cascade take effect.
                    if (((JInternalFrame)comp).isMaximum())
                        ((JInternalFrame)comp).setMaximum(false);

                    if (((JInternalFrame)comp).isIcon())
                        ((JInternalFrame)comp).setIcon(false);

                    cascade(comp);
                }
                catch (PropertyVetoException pve)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "Error while cascading components.", pve, true);
                }
            }
        }

        // Recorded so refreshSettings can repeat the same layout later.
        setCurrentLayoutSetting(LAYOUT_CASCADE);
    }

    /**
     *  Tile all IternalFrames
     */ 
    public void tileAll(boolean vert)
    {
        // Visible frames are restored in a first pass because tile sizes depend on how many there
        // are; the second pass then sets their bounds.
        DesktopManager dm = getDesktopManager();
        if (dm == null)
            return;

        Component[] components = this.getComponents();

        // count the number of JInternalFrame objects and restore the
        // current ones to correctly compute tile size
        int componentCount = 0;
        for (int i = 0; i < components.length; i++)
        {
            Component comp = components[i];
            if (comp instanceof JInternalFrame && comp.isVisible())
            {
                try
                {
                    if (((JInternalFrame)comp).isMaximum())
                        ((JInternalFrame)comp).setMaximum(false);

                    if (((JInternalFrame)comp).isIcon())
                        ((JInternalFrame)comp).setIcon(false);
                }
                catch (PropertyVetoException pve)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "Error while tiling components.", pve, true);
                }

                componentCount++;
            }
        }
        // Returning here also avoids a division by zero, since zero frames give zero columns.
        if(componentCount == 0)
        {
            setCurrentLayoutSetting(vert ? LAYOUT_TILE_VERTICAL : LAYOUT_TILE_HORIZONTAL);
            return;
        }

        // calc rows and columns
        int columns = (int)Math.sqrt(componentCount); 
        // columns is the floor of the square root, so rows is at least columns and rem, which is
        // the count modulo columns, is below rows. Example: 5 frames give 2 columns, 2 rows and a
        // remainder of 1.
        int rows    = componentCount / columns;
        int rem     = componentCount - (rows * columns);  

        // use a row-wise layout
        if (!vert)
        {
            //  size components 
            Dimension dim = m_scrollpane.getViewport().getSize();
            // Example in an 800 by 600 viewport with 5 frames: full rows are 300 high with frames
            // 400 wide, and wider rows use frames 266 wide.
            int h       = dim.height / rows;
            int w       = dim.width / columns;
            int wSmaller = (dim.width / (columns+1)); 
            
            // resize the components within the desktop
            int xNext = 0;
            int yNext = 0;
            int wCurr = w;
            int cCurr = columns;
            // The first rows minus rem rows hold columns frames; every later row holds one more at
            // the smaller width. With 5 frames the first row holds 2 frames and the second holds
            // 3, which places all five.
            int rCurr = rows - rem;

            // Frames are placed from the last child to the first, filling each row left to right.
            for (int i=components.length-1; i>=0; i--)
            {
                Component comp = components[i];
                if (comp instanceof JInternalFrame && comp.isVisible())
                {
                    dm.setBoundsForFrame((JComponent)comp, xNext, yNext, wCurr, h);

                    xNext += wCurr;
                    cCurr--;
                    if (cCurr == 0)
                    {
                        yNext += h;
                        xNext = 0;
                        
                        rCurr--;
                        // Once the full rows are used up, every later row gets columns+1 frames at
                        // the narrower width.
                        if (rCurr <= 0)
                        {
                            cCurr = columns+1;
                            wCurr = wSmaller;
                        }
                        else
                            cCurr = columns;
                    }
                }
            }
        } 
        else // use a vertical layout
        {
            //  size components
            Dimension dim = m_scrollpane.getViewport().getSize();
            // Vertical tiling swaps the roles: each column strip holds up to columns frames
            // stacked, and the last rem strips hold one more, each at the hSmaller height.
            int w       = dim.width / rows;
            // With 5 frames in 800 by 600, strips are 400 wide; the first holds 2 frames 300 high
            // and the second holds 3 frames 200 high.
            int h       = dim.height / columns;
            int hSmaller = (dim.height / (columns+1));

            // resize the components within the desktop
            int xNext = 0;
            int yNext = 0;
            int hCurr = h;
            int cCurr = columns;
            int rCurr = rows  - rem;

            for (int i=components.length-1; i>=0; i--)
            {
                Component comp = components[i];
                if (comp instanceof JInternalFrame && comp.isVisible())
                {
                    dm.setBoundsForFrame((JComponent)comp, xNext, yNext, w, hCurr);

                    yNext += hCurr;
                    cCurr--;
                    // When a strip is full, placement returns to the top of the next strip to the
                    // right.
                    if (cCurr == 0)
                    {
                        yNext = 0;
                        xNext += w;
                        
                        rCurr--;
                        if (rCurr <= 0)
                        {
                            cCurr = columns+1;
                            hCurr = hSmaller;
                        } 
                        else 
                            cCurr = columns;
                    }
                }
            }
        } 

        setCurrentLayoutSetting(vert ? LAYOUT_TILE_VERTICAL : LAYOUT_TILE_HORIZONTAL);
    }

    public void cascade(Component comp)
    {
        // Each cascaded frame gets three quarters of the viewport size. Example: an 800 by 600
        // viewport gives 600 by 450 frames.
        Dimension size = m_scrollpane.getViewport().getSize();

        int w = 3 * size.width/4;
        int h = 3 * size.height/4; 

        DesktopManager dm = getDesktopManager();
        // Without a desktop manager the frame goes to the origin and the cascade position is left
        // unchanged.
        if (dm == null)
        {
            comp.setBounds(0, 0, w, h);
            return;
        }

        // check if outside desktop
        if (nextX + w > size.width || nextY + h > size.height)
        {
            // Wraps back to the origin once the next frame would cross the viewport edge. In the
            // 800 by 600 example, y wraps first: placements run from offset 0 to 144, and 168 plus
            // 450 exceeds 600.
            nextX = 0;
            nextY = 0;
        } 

        // The frame is placed through the desktop manager rather than by setting its bounds
        // directly.
        dm.setBoundsForFrame((JComponent)comp, nextX, nextY, w, h);

        nextX += DEFAULT_OFFSETX;
        nextY += DEFAULT_OFFSETY;
    }
    
    /**
     *  This refreash methods essentially refreshes the layout of the desktop in
     *  the event that something changed (tabbed pane hidden as example)
     *
     */
    private void refreshSettings()
    {
        // Repeats whichever layout cascadeAll or tileAll last recorded; with LAYOUT_NONE it does
        // nothing.
        if (getCurrentLayoutSetting() == LAYOUT_CASCADE)
        {
            cascadeAll();
        }
        else if (getCurrentLayoutSetting() == LAYOUT_TILE_HORIZONTAL)
        {
            tileAll(false);
        }
        else if (getCurrentLayoutSetting() == LAYOUT_TILE_VERTICAL)
        {
            tileAll(true);
        }
    }
    
    /**
     *  setCurrentLayoutSetting
     */
    private void setCurrentLayoutSetting(int setting)
    {
        this.currentLayoutSetting = setting;
    }

    /**
     *  getCurrentLayoutSetting
     */
    private int getCurrentLayoutSetting()
    {
        return this.currentLayoutSetting;
    }

    /**
     * Resizes the desktop to the viewport size or larger, so that it also covers frames placed
     * outside it; it sets both size and preferred size.
     */
    protected void recomputeSize()
    {
        if (!this.recomputeSizeInhibited)
        {
            // setSize below calls the overridden setBounds, which calls back in here; this flag
            // turns that inner call into a no-op.
            this.recomputeSizeInhibited = true; // prevent recursion
            boolean delay = false;
            // Before a scroll pane is attached, the minimum is 0 by 0, so only the children's
            // bounds set the size.
            Dimension minDimension = m_scrollpane == null ? new Dimension(0,0) : m_scrollpane.getViewport().getSize();
            int width = minDimension.width;
            int height = minDimension.height;
    
            Component[] components = this.getComponents();
            for (int i = 0; i < components.length; i++)
            {
                Component comp = components[i];
                if (comp.isVisible())
                {
                    // A visible maximized frame fixes the size to the viewport, and delay forces
                    // that size to be applied even if it equals the current one.
                    if (comp instanceof JInternalFrame && ((JInternalFrame)comp).isMaximum())
                    {
                        width = minDimension.width;
                        height = minDimension.height;
                        delay = true;
                        break;
                    }
    
                    Rectangle rectComponent = comp.getBounds();
                    int x1 = rectComponent.x + rectComponent.width;
                    int y1 = rectComponent.y + rectComponent.height;
    
                    // check desktop rect
                    Rectangle rectDesktop = this.getBounds();
                    // The desktop rectangle comes from getBounds, while each child's bounds are
                    // relative to this pane; the test below sets delay only when the child lies
                    // inside that rectangle and both its width and height differ from getSize.
                    int x2 = rectDesktop.x + rectDesktop.width;
                    int y2 = rectDesktop.y + rectDesktop.height;
    
                    // get new dimension
                    if (rectDesktop.contains(rectComponent) && (rectDesktop.width != this.getSize().width) && (rectDesktop.height != this.getSize().height))
                    {
                        delay = true;
                    }
                    else
                    {
                        // Example: viewport 800 by 600, desktop bounds 0,0,800,600 and a frame at
                        // 700,100 sized 300 by 200. Its right edge, 1000, passes 800, so width
                        // grows by 200 to 1000, while height stays at the larger of 600 and 300.
                        if (x1 > x2)
                            width=width + (x1-x2);
                        else if (rectComponent.x < rectDesktop.x)
                            width=width + (rectDesktop.x - rectComponent.x);
                        else
                            width = Math.max(width, (rectComponent.x + rectComponent.width));
    
                        if (y1 > y2)
                            height=height + (y1 - y2);
                        else if (rectComponent.y < rectDesktop.y)
                            height=height + (rectDesktop.y - rectComponent.y);
                        else
                            height = Math.max(height, (rectComponent.y + rectComponent.height));
                    }
                }
            }
    
            // get new size
            Dimension dim = this.getSize();
            // Resizes when delay was set or the size changed; setting the preferred size as well
            // lets the scroll pane's layout use the new size.
            if (delay || width != dim.width || height != dim.height)
            {
                Dimension newDim = new Dimension(width, height);
                this.setSize(newDim);
                this.setPreferredSize(newDim);
            }
    
            this.recomputeSizeInhibited = false; // enable recursion
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public void componentAdded(ContainerEvent e) 
    {
        // Every child, not only frames, gets this pane as its component listener; componentRemoved
        // takes it off again.
        Component comp = e.getChild();
        comp.addComponentListener(this);

        if (comp instanceof JInternalFrame)
        {
            // The contains check keeps a frame that is added again from getting a second menu
            // entry and a second watcher.
            if (!internalFrames.contains(comp))
            {
                JInternalFrame f = (JInternalFrame)comp;
                internalFrames.add(f);
                OpenInternalFrameAction action = new OpenInternalFrameAction(f);
                // JMenu.add(Action) passes through the overridden add(JMenuItem) of m_menuWindow,
                // which wraps the action in a check box.
                m_menuWindow.add(action);
                f.addInternalFrameListener(internalFramesWatcher);
            }
        }
        recomputeSize();

        // Any added child enables the layout commands; they are disabled again only when
        // getAllFrames becomes empty.
        m_tileHorizontalAction.setEnabled(true);
        m_tileVerticalAction.setEnabled(true);
        m_cascadeAction.setEnabled(true);
    }

    public void componentRemoved(ContainerEvent e) 
    {
        Component comp = e.getChild();
        comp.removeComponentListener(this);
        recomputeSize();

        JInternalFrame[] frames = getAllFrames();
        
        // The commands are disabled only when getAllFrames is empty, so other children that remain
        // do not keep them enabled.
        if (frames.length < 1)  {
            m_tileHorizontalAction.setEnabled(false);
            m_tileVerticalAction.setEnabled(false);
            m_cascadeAction.setEnabled(false);
        }
    }

    public void componentResized(ComponentEvent e) 
    {
        // A viewport resize changes the minimum size, so the desktop is recomputed.
        Component comp = e.getComponent();
        if (comp instanceof JViewport)
        {
            recomputeSize();
        }
        if (comp instanceof JInternalFrame)
        {
            // Caps a maximized frame's maximum size at the viewport size when the frame has grown
            // larger than the viewport.
            if (((JInternalFrame)comp).isMaximum() && (m_scrollpane != null))
            {
                Dimension d = m_scrollpane.getViewport().getSize();
                Dimension sz = comp.getSize();
                if(sz.width > d.width || sz.height > d.height)
                    ((JInternalFrame)comp).setMaximumSize(d);
            }
        }
    }
    
    public void componentMoved(ComponentEvent e)
    {
        // Moves and shows share componentHidden's handling, which acts only on the viewport.
        componentHidden(e);
    }

    public void componentShown(ComponentEvent e)
    {
        componentHidden(e);
    }

    public void componentHidden(ComponentEvent e)
    {
        Component comp = e.getComponent();
        if (comp instanceof JViewport)
        {
            recomputeSize();
        }
    }
    
    public Dimension getPreferredScrollableViewportSize()
    {
        // The preferred viewport size is fixed at 700 by 500 and does not depend on the frames.
        return new Dimension(700,500);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        boolean isVertical = (orientation == SwingConstants.VERTICAL);
        // Scrolls 25 pixels per unit vertically and 40 horizontally, whatever the position or
        // direction.
        return isVertical ? 25 : 40;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        int  retInc = 10;
        boolean isVertical = (orientation == SwingConstants.VERTICAL);
        // A block is 90 percent of the visible extent, with a floor of 10. Example: a visible
        // height of 600 scrolls 540, and a height of 5 gives 4, raised to 10.
        retInc = (int) ((isVertical ? visibleRect.height : visibleRect.width) * .9);
        return Math.max(10, retInc);
    }

    public boolean getScrollableTracksViewportWidth()
    {
        // Not tracking the viewport lets recomputeSize make the desktop larger than the viewport.
        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        // Applies and recomputes only when the bounds actually change, so repeated calls with the
        // same bounds do no work.
        if (x != this.getX() || y != this.getY() || width != this.getWidth() || height != this.getHeight())
        {
            super.setBounds(x, y, width, height);
            recomputeSize();
        }
    }

    public void addNotify()
    {
        super.addNotify();

        // Attaches only when the scroll pane is this pane's grandparent, which means its viewport
        // is the direct parent; otherwise m_scrollpane stays null.
        JScrollPane scrollpane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        // The viewport listener makes viewport resizes reach componentResized and so
        // recomputeSize.
        if ((scrollpane != null) && getParent().getParent() == scrollpane)
        {
            m_scrollpane =  scrollpane;
            m_scrollpane.getViewport().addComponentListener(this);
            // Both scroll bars are turned off, so the desktop's size does not bring up scroll
            // bars.
            m_scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            m_scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    private void removeMenuItemFor(JInternalFrame f)
    {
        // Finds the check box whose user object is f, first in the menu and then in m_fileList,
        // and removes it through the menu's overridden remove. That call also updates m_fileList
        // and rebuilds the menu.
        boolean done = false;

         // getItem returns null for a separator, which the instanceof test skips.
         for (int i = 0; i < m_menuWindow.getItemCount(); i++) 
         {
             if(m_menuWindow.getItem(i) instanceof JBasicCheckBoxMenuItem)
             {
                 JBasicCheckBoxMenuItem cbMenuItem = (JBasicCheckBoxMenuItem)m_menuWindow.getItem(i);
                 JInternalFrame f1 = (JInternalFrame)cbMenuItem.getUserObject();
                 if(f1 != null)
                 {
                     if(f1 == f)
                     {
                         m_menuWindow.remove(cbMenuItem);
                         done = true;
                         break;
                     }
                 }
             }
         } 

         // not in the menu itself, look in the overflow file list
         if(!done)
         {
             // Overflow entries are not menu components, so the menu's remove only takes them out
             // of m_fileList and does not call JMenu's remove for them.
             for (int i = 0; i < m_fileList.size(); i++) 
             {
                 if(m_fileList.get(i) instanceof JBasicCheckBoxMenuItem)
                 {
                     JBasicCheckBoxMenuItem cbMenuItem = (JBasicCheckBoxMenuItem)m_fileList.get(i);
                     JInternalFrame f1 = (JInternalFrame)cbMenuItem.getUserObject();
                     if(f1 != null)
                     {
                         if(f1 == f)
                         {
                             m_menuWindow.remove(cbMenuItem);
                             done = true;
                             break;
                         }
                     }
                 }
             } 
          }
    }
}
