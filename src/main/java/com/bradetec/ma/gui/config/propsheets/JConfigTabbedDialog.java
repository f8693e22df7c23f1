/*
 * Adds a tab strip to the configuration dialog: internalInitialize creates a tabbed pane and
 * places it in the content pane, and the other methods add, insert, remove, enable or return tabs
 * by their title. Tabs are found by title text, so a key must match the string given when the tab
 * was added. m_tab is only assigned in internalInitialize, so the tab methods need it to have run
 * first.
 */
package com.bradetec.ma.gui.config.propsheets;

import com.bradetec.ma.gui.propsheets.ITabbedDialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.mx.config.IAttributeDescription;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Tabbed configuration edit dialog
 */
public abstract class JConfigTabbedDialog extends JConfigDialog implements ITabbedDialog
{
    private JTabbedPane m_tab;
    
    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------

    /**
     * Constructs the dialog.
     * 
     * @param parent the parent frame.
     * @param title the title for the dialog.
     */
    public JConfigTabbedDialog(JMAFrame parent, String title, IAttributeDescription type)
    {
        super(parent, title, type);
    }

    /**
     * Constructs the dialog.
     * 
     * @param parent the parent dialog.
     * @param title the title for the dialog.
     */
    public JConfigTabbedDialog(JConfigDialog parent, String title, IAttributeDescription type)
    {
        super(parent, title, type);
    }
    
    //-------------------------------------------------------------------------
    // PROTECTED METHODS
    //-------------------------------------------------------------------------
    
    protected void internalInitialize()
    {
        super.internalInitialize();
        
        m_tab = new JTabbedPane(JTabbedPane.TOP);
        // The bottom inset is zero, so padding is applied only above and at the sides.
        m_tab.setBorder(new EmptyBorder(JPartitionPanel.BORDER_SIZE, JPartitionPanel.BORDER_SIZE, 0, JPartitionPanel.BORDER_SIZE));

        getContentPane().add(m_tab);
    }
    
    public void addTabPanel(String key, JPanel panel)
    {
        m_tab.addTab(key, panel);
    }

    public void insertTabPanel(String key, JPanel panel, int indx)
    {
        // No icon or tooltip is given; indx must lie between 0 and the current tab count, or
        // JTabbedPane throws IndexOutOfBoundsException.
        m_tab.insertTab(key, null, panel, null, indx);
    }
    
    public boolean removeTabPanel(String key)
    {
        // indexOfTab gives -1 for an unknown title, and with duplicate titles only the first match
        // is removed; the result reports whether anything was removed.
        int ndx = m_tab.indexOfTab(key);
        if (ndx >= 0)
        {
            m_tab.removeTabAt(ndx);
        }
        
        return(ndx >= 0);
    }
    
    public void setEnableTabPanel(String key, boolean enable)
    {
        // An unknown key is ignored without any signal to the caller.
        int ndx = m_tab.indexOfTab(key);
        if (ndx >= 0)
        {
            m_tab.setEnabledAt(ndx, enable);
        }
    }
    
    public JTabbedPane getTabbedPane()
    {
        return(m_tab);
    }
}
