package com.bradetec.ma.gui.runtime.propsheets;

import com.bradetec.ma.gui.propsheets.ITabbedDialog;
import com.bradetec.ma.gui.util.JMAFrame;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Implementation of <code>ITabbedDialog</code> for runtime information
 *
 */

public abstract class JRuntimeTabbedDialog extends JRuntimeDialog implements ITabbedDialog
{
    /**
     * internal dialog's Tabbed Pane
     */
    private JTabbedPane m_tab;

    /**
     * Construct a <code>JRuntimeTabbedDialog</code> with a title that is parented by the specified frame
     * @param parent dialog's parent <code>JMAFrame</code>
     * @param title title for this Dialog
     */    
    public JRuntimeTabbedDialog(JMAFrame parent, String title)
    {
        super(parent, title);
    }

    /**
     * Construct a <code>JRuntimeTabbedDialog</code> with a title that is parented by the specified <code>JRuntimeDialog</code>
     * @param parent dialog's parent <code>JRuntimeDialog</code>
     * @param title title for this Dialog
     */    
    public JRuntimeTabbedDialog(JRuntimeDialog parent, String title)
    {
        super(parent, title);
    }
    
    //-------------------------------------------------------------------
    // override superclass methods
    //-------------------------------------------------------------------    

    protected void internalInitialize()
    {
        // The superclass initialises first, so the tabbed pane is added to a content pane that
        // already exists.
        super.internalInitialize();
        
        // add the tabbed pane to the dialog's content pane
        m_tab = new JTabbedPane(JTabbedPane.TOP);
        getContentPane().add(m_tab);
    }
    
    //-------------------------------------------------------------------
    // implement ITabbedDialog methods
    //-------------------------------------------------------------------    

    public void addTabPanel(String title, JPanel panel)
    {
        // m_tab is only set in internalInitialize; calling the tab methods earlier throws
        // NullPointerException.
        m_tab.addTab(title, panel);
    }
    
    public void insertTabPanel(String title, JPanel panel, int index)
    {               
        // Inserts with no icon and no tooltip; index must lie between 0 and the tab count,
        // otherwise the Swing call throws.
        m_tab.insertTab(title, null, panel, null, index);
    }
    
    /**
     * Tabs are found by title, so with duplicate titles only the first match is removed; returns
     * false when no tab matches.
     */
    public boolean removeTabPanel(String title)
    {
        int idxTab = m_tab.indexOfTab(title);
        if (idxTab >=0) m_tab.removeTabAt(idxTab);
        return (idxTab >=0);
    }
    
    public void setEnableTabPanel(String title, boolean enable)
    {
        int idxTab = m_tab.indexOfTab(title);
        // An unknown title is silently ignored.
        if (idxTab >=0) m_tab.setEnabledAt(idxTab, enable);
    }

    public JTabbedPane getTabbedPane()
    {
        return m_tab;
    }       
}
