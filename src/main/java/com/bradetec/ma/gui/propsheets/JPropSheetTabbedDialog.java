/*
 * Lays out a property sheet as tab pages. The tabbed pane is built during dialog initialization
 * and placed in the parent's content panel, and subclasses then add, insert, remove or disable
 * pages by title. Because the parent's failure handling looks for a tabbed-pane ancestor of the
 * bad widget, pages added here let it switch to the right tab.
 */
package com.bradetec.ma.gui.propsheets;

import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public abstract class JPropSheetTabbedDialog extends JPropSheetDialog implements ITabbedDialog
{
    private JTabbedPane m_tab;                          // content area widget
    
    public JPropSheetTabbedDialog( JMAFrame parent, String propsheetTitle, Class modelClass )    
    {
        super( parent, propsheetTitle, modelClass );
    }
    public JPropSheetTabbedDialog( JMADialog parent, String propsheetTitle, Class modelClass )    
    {
        super( parent, propsheetTitle, modelClass );
    }
    protected void internalInitialize() {
        // Super must run first, since it creates the BorderLayout panel that getContentPane
        // returns, so the pane lands in its center.
        super.internalInitialize();
        m_tab = new JTabbedPane( JTabbedPane.TOP );
        m_tab.setBorder(new EmptyBorder( JPartitionPanel.BORDER_SIZE, JPartitionPanel.BORDER_SIZE, 0, JPartitionPanel.BORDER_SIZE ) );
        getContentPane().add( m_tab );
    }
    
    public void addTabPanel(String tabName, JPanel panel) {
        m_tab.addTab(tabName, panel);
    }
    
    public void insertTabPanel(String tabName, JPanel panel, int position) {
        m_tab.insertTab(tabName,null,panel,null,position);
    }
    
    /**
     * indexOfTab gives -1 for an unknown title, so nothing is removed and false is returned; with
     * duplicate titles only the first match goes.
     */
    public boolean removeTabPanel(String tabName) {
        int ndx = m_tab.indexOfTab(tabName);
        if (ndx >= 0) {
            m_tab.removeTabAt(ndx);
        }
        return (ndx >= 0);
    }
    
    public void setEnableTabPanel(String tabName, boolean isEnabled) {
        int ndx = m_tab.indexOfTab(tabName);
        if (ndx >= 0) {
            m_tab.setEnabledAt(ndx, isEnabled);
        }        
    }
    
    public JTabbedPane getTabbedPane() {
        return m_tab;
    }
}
