/*
 * Shows the message log in an internal frame: a row table over a MessageTableModel, with a popup
 * menu offering Clear All, Clear Selected and Properties. The constructor builds the table and
 * registers the frame as its mouse listener, so double-clicks open the detail dialog; maInitialize
 * then adds the scroll pane and the popup. Before each popup is shown, every menu item takes its
 * enabled state from its action's current isEnabled, which is computed from the table selection.
 * maCleanup releases the table and clears m_table, so it must be the last call, because the other
 * members all use m_table.
 */
package com.bradetec.ma.gui.messagelog;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import modelobjects.util.swing.PopupMenuShower;

public class JMessageInternalFrame extends JMAInternalFrame implements MouseListener
{
    /**
     * Set in the constructor, used by every listener and inner action, and cleared to null by
     * maCleanup.
     */
    private JRowTable         m_table;

    
    public JMessageInternalFrame(MessageTableModel model)
    {
        super("message.viewer");

        // Set Icon
        setFrameIcon(ResourceManager.getIcon(getClass(), "MessageLog"));

        // Create Table
        m_table = new JRowTable(model, getClass().getName());
        // Registered here so that mouseClicked below sees double-clicks; the popup trigger
        // listener is added separately in maInitialize.
        m_table.addMouseListener(this);
    }


    /**
     * Puts the table in the content pane and adds the popup, so it must run after the constructor
     * has created m_table.
     */
    public void maInitialize()
    {
        // Add Table
        getContentPane().add(new ExtendedJScrollPane(m_table));

        // Set Popup Menu
        JPopupMenu menu = new JPopupMenu();

        // Add items
        menu.add(new JBasicMenuItem(new ClearAllAction()));
        menu.add(new JBasicMenuItem(new ClearSelectedAction()));
        menu.add(new JBasicMenuItem(new PropertiesAction()));

        // The actions compute isEnabled from the current selection instead of storing a flag, so
        // the menu items are updated here each time just before they appear.
        menu.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent event)
            {
                JPopupMenu  popupMenu = (JPopupMenu)event.getSource();
                Component[] comps     = popupMenu.getComponents();

                for (int i = 0; i < comps.length; i++)
                {
                    // Only button-type items carry an Action; other components in the menu are
                    // left as they are.
                    if (comps[i] instanceof AbstractButton)
                    {
                        Action action = ((AbstractButton)comps[i]).getAction();

                        if (action != null)
                        {
                            comps[i].setEnabled(action.isEnabled());
                        }
                    }
                }
            }


            public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
            {
            }


            public void popupMenuCanceled(PopupMenuEvent event)
            {
            }
        });

        // PopupMenuShower takes care of the platform popup trigger on the table.
        m_table.addMouseListener(new PopupMenuShower(m_table, menu));
    }


    public void maCleanup()
    {
        if (m_table != null)
        {
            m_table.cleanup();
        }
        // Set to null after cleanup, so any later mouse event or action would fail on m_table.
        m_table = null;
    }


    public void mouseClicked(MouseEvent event)
    {
        // Only a double-click opens details; single clicks are left to the table's selection
        // handling.
        if (event.getClickCount() == 2)
        {
            int row = m_table.rowAtPoint(event.getPoint());
            // rowAtPoint returns -1 below the last row, so a double-click on empty space does
            // nothing.
            if (row >= 0)
            {
                launchDialog(row);
            }
        }
    }


    /**
     * Looks up the row model at the given index and shows it in a JMessageDialog. Any failure is
     * reported at level 4 instead of being thrown to the caller.
     */
    private void launchDialog(int row)
    {
        try
        {
            JMessageDialog dialog = new JMessageDialog(MgmtConsole.getMgmtConsole());
            dialog.editInstance(null, ((IModelTableModel)m_table.getModel()).getRowModel(row), false);
            dialog.setVisible(true);
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Error launching dialog", e, true);
        }
    }


    public void mouseEntered(MouseEvent event)
    {}


    public void mouseExited(MouseEvent event)
    {}


    public void mousePressed(MouseEvent event)
    {}


    public void mouseReleased(MouseEvent event)
    {}


    /**
     * Opens the details of a single selected message.
     */
    class PropertiesAction extends BasicGuiAction
    {
        PropertiesAction()
        {
            super("message.viewer.properties");
        }


        public void actionPerformed(ActionEvent event)
        {
            int[] rows = m_table.getSelectedRows();
            // Takes the first selected row; isEnabled allows this only when exactly one row is
            // selected.
            int   row = (rows.length > 0) ? rows[0] : -1;

            if (row >= 0)
            {
                launchDialog(row);
            }
        }


        public boolean isEnabled()
        {
            return (m_table.getSelectedRows().length == 1) ? true : false;
        }
    }


    /**
     * Deletes every selected message from the model.
     */
    class ClearSelectedAction extends BasicGuiAction
    {
        ClearSelectedAction()
        {
            super("message.viewer.clear.selected");
        }


        public void actionPerformed(ActionEvent event)
        {
            JWaitCursor waitCursor = new JWaitCursor(JMessageInternalFrame.this);

            try
            {
                // Clear the items
                //
                int[] rows = m_table.getSelectedRows();

                // getSelectedRows is in ascending order, so deleting from the end keeps the
                // remaining indexes valid. For selection {1, 3}, row 3 is deleted first, then row
                // 1; deleting 1 first would shift the old row 4 into index 3.
                for (int i = rows.length-1; i >= 0; --i)
                {
                    ((IModelTableModel)m_table.getModel()).deleteRow(rows[i]);
                }
                // The table keeps its selection indexes when rows are deleted, which would now
                // select the rows that moved up.
                m_table.clearSelection();
            }
            finally
            {
                // Released in finally so the wait cursor is removed even if a delete throws.
                waitCursor.release();
            }
        }


        public boolean isEnabled()
        {
            return (m_table.getSelectedRows().length > 0) ? true : false;
        }
    }


    /**
     * Empties the whole model, after a Yes to the confirmation dialog.
     */
    class ClearAllAction extends BasicGuiAction
    {
        ClearAllAction()
        {
            super("message.viewer.clear.all");
        }


        public void actionPerformed(ActionEvent event)
        {
            if (MgmtConsole.getMgmtConsole().showConfirmDialog("Are you sure you want to clear all messages", "Clear Messages", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                JWaitCursor  waitCursor  = new JWaitCursor(JMessageInternalFrame.this);

                try
                {
                    ((IModelTableModel)m_table.getModel()).clear();
                }
                finally
                {
                    waitCursor.release();
                }
            }
        }
    }
}
