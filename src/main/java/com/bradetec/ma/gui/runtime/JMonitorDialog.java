/*
 * Hosts a non-modal tabbed dialog of monitor panels for a workspace window. maInitialize builds
 * the tab pane and creates every panel class in TAB_CLASS into m_panels, but it adds no tabs.
 * m_tab exists only after that call, so it must run before pluginChange or setVisibleMonitor reach
 * a tab. Each plugin change reported by the workspace window then runs pluginChange. That call
 * shows only the panels whose monitor id the plugin supports, hands the plugin to every panel and
 * retitles the dialog. maCleanup releases the panels and unregisters the listener.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.GUIMonitorPluginListener;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.runtime.metrics.JAggregateMetricPanel;
import com.bradetec.ma.gui.runtime.metrics.JMetricsPanel;
import com.bradetec.ma.gui.runtime.notifications.JForwardedNotificationsPanel;
import com.bradetec.ma.gui.runtime.notifications.JNotificationsPanel;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IMonitorPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public final class JMonitorDialog extends JMADialog
{
	private JTabbedPane m_tab;
	private JMAInternalFrame m_parentInternal;
    /**
     * Panels keyed by tab title; if two panels share a title, only the last one put remains here.
     */
    private HashMap m_panels;
	/**
	 * Kept so maCleanup can unregister the very instance that the constructor registered.
	 */
	private GUIMonitorPluginListener listener;
	
	/**
	 * 
	 * extends jtabbedpane to insert a message when the component has no 
	 * tab
	 * 
	 */
	class JMonitorTabbedPane extends JTabbedPane 
	{
		public JMonitorTabbedPane(int direction) { super(direction); }
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// With no tabs the pane would be blank, so a centred label is painted over the clip
			// area after the normal painting.
			if(getTabCount() == 0){
				JLabel lab = new JLabel("No options");
				lab.setSize((int)g.getClipBounds().getWidth(), (int)g.getClipBounds().getHeight());
				lab.setHorizontalAlignment(SwingConstants.CENTER);
				lab.paint(g);
			}
		} 
	}
	
    /**
     * This order fixes the tab order. The first class always goes to index 0 and the last is
     * appended. A middle class is placed by the class that follows it.
     */
    private final static Class [] TAB_CLASS = {
            JNotificationsPanel.class,
            JMetricsPanel.class,
            JForwardedNotificationsPanel.class,
            JAggregateMetricPanel.class
    };

    /**
     * parent2 must be a WorkspaceWindow, because it is cast to one to register the listener; any
     * other frame makes the constructor throw ClassCastException.
     */
    public JMonitorDialog(JMAFrame parent, JMAInternalFrame parent2) throws Exception
	{
		super(parent, "manage-tools");
		
		setModal(false);
        m_panels = new HashMap();
		
		m_parentInternal = parent2;
		listener = new GUIMonitorPluginListener() {
			public void guiMonitorPluginChanged(IMonitorPlugin plugin) {
				// The wait cursor is released in finally, so it is restored even if a panel throws
				// while switching plugins.
				JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
				try { pluginChange(plugin); }
				finally { cursor.release(); }
			}
		};
		((WorkspaceWindow)m_parentInternal).addGUIMonitorPluginListener(listener);
	}
	
	public String getTitle()
	{
		return ResourceManager.getString(getClass(),"dialog." + m_name + ".title");
	}
	
	public Dimension getPreferredSize()
    {
        return new Dimension(300,350);
    }
    
	/**
	 * Selects the tab of the panel with the given monitor id; nothing happens if no panel has that
	 * id or its tab is currently hidden.
	 */
	public void setVisibleMonitor(String id){
		JAbstractMonitorPanel panel = getPanel(id);
		if (panel != null){
			int index = m_tab.indexOfTab(panel.getTabTitle());
			if (index >= 0)
				m_tab.setSelectedIndex(index);
		}
	}

	public WorkspaceWindow getWorkspaceWindow()
	{
        return (WorkspaceWindow)m_parentInternal;
	}

    public void maInitialize()
    {
        m_tab = new JMonitorTabbedPane(SwingConstants.TOP);
        getContentPane().add(m_tab, BorderLayout.CENTER);
		// The try wraps the whole loop, so a class that fails to instantiate or initialize stops
		// the remaining ones from being created, while those already created stay in m_panels.
		try{
			for (int i = 0; i < TAB_CLASS.length; ++i){
				JAbstractMonitorPanel p = (JAbstractMonitorPanel)TAB_CLASS[i].newInstance();
				p.maInitialize();
                // Panels are only stored here; a tab appears later, when pluginChange finds that
                // the plugin supports that panel's monitor.
                m_panels.put(p.getTabTitle(), p);               
			}
		}
		catch (Exception e){
			MgmtConsole.getMgmtConsole().notifyMessage(4,"Failed to initialize monitor", e, false);
		}
    }
    
    public void maCleanup()
    {
        Iterator iter = m_panels.keySet().iterator();
        while(iter.hasNext()) {
            String name = (String)iter.next();
            ((JAbstractMonitorPanel)m_panels.get(name)).maCleanup();
        }

		((WorkspaceWindow)m_parentInternal).removeGUIMonitorPluginListener(listener);
		// Cleared last, so a later pluginChange or setVisibleMonitor finds no panels.
		m_panels.clear();
    }

    public Action[] getButtonActions()
    {
        return new Action[0];
    }

	/**
	 * Implements the listener pattern, can be called 
	 * by the workspace window
	 * @param plugin
	 */
    
	public void pluginChange(IMonitorPlugin plugin)
	{
        Iterator iter = m_panels.entrySet().iterator();
        while(iter.hasNext()) {
            final Map.Entry entry = (Map.Entry)iter.next();
            final JAbstractMonitorPanel panel = (JAbstractMonitorPanel)entry.getValue();
            
            // A null plugin hides every tab, yet each panel still receives changeModel(null) on
            // the next line.
            setTabVisibility(panel, plugin != null && plugin.isMonitorSupported(panel.getMonitorId()));
            ((JAbstractMonitorPanel)entry.getValue()).changeModel(plugin);
        }
		// Example: with base title "Monitor" and plugin path "abc", the dialog reads "Monitor -
		// abc"; a null plugin or a blank path leaves just the base title.
		StringBuffer titleBuffer = new StringBuffer();
		titleBuffer.append(ResourceManager.getString(getClass(),"dialog." + m_name + ".title"));
		String strName = plugin != null ? plugin.getPluginPath() : null;
		if ((strName != null) && (strName.trim().length() > 0))
		{
			titleBuffer.append(" - ").append(strName);
		}
		setTitle(titleBuffer.toString());
	}
    
    /**
     * Linear scan comparing monitor ids; returns null for a null id or when nothing matches, and
     * the first match in map order if ids repeat.
     */
    private JAbstractMonitorPanel getPanel(String id){
        JAbstractMonitorPanel ret = null;
        Iterator iter = m_panels.entrySet().iterator();
        if (id != null)
            while(iter.hasNext()) {
                final Map.Entry entry = (Map.Entry)iter.next();
                final JAbstractMonitorPanel panel = (JAbstractMonitorPanel)entry.getValue();
                if (panel.getMonitorId().equals(id)){
                    ret = panel;
                    break;
                }
            }
        return ret;
    }

    /**
     * Tab positions come from TAB_CLASS rather than from m_panels, whose HashMap iteration order
     * is unspecified. Showing a tab already present, or hiding one that is absent, does nothing.
     */
    private void setTabVisibility(JAbstractMonitorPanel p, boolean visible){
        final int index = m_tab.indexOfTab(p.getTabTitle());
        if (visible) {
            if (index < 0) {
                if (p.getClass() == TAB_CLASS[0])
                    m_tab.insertTab(p.getTabTitle(), p.getIcon(), p, null, 0);
                else 
                    if (p.getClass() == TAB_CLASS[TAB_CLASS.length - 1])
                        m_tab.insertTab( p.getTabTitle(), p.getIcon(), p, null, m_tab.getTabCount());
                    else {
                        Class before = null;
                        for (int i = 1; i < TAB_CLASS.length - 2; ++i ) 
                            if (p.getClass() == TAB_CLASS[i]) {before = TAB_CLASS[i + 1]; break;}
                        // The tab goes at the index of the first tab whose component class equals
                        // before; when no tab matches, idx stays 0 and the tab is inserted first.
                        int idx = 0;
                        for (int i = 0; i < m_tab.getTabCount(); ++ i) 
                            if (m_tab.getComponentAt(i).getClass() == before) {idx = i; break;} 
                        m_tab.insertTab(p.getTabTitle(), p.getIcon(), p, null, idx);
                    }
            }
        }
        else {
            if (index >= 0) m_tab.remove(index);
        }
    }
}
