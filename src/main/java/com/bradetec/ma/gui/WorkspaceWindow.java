package com.bradetec.ma.gui;

import com.bradetec.ma.gui.dev.JDevWorkspacePanel;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ITableContentPane;
import com.bradetec.ma.gui.util.DescriptionPanel;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IMonitorPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.PluginContext;
import com.bradetec.mf.common.runtime.IComponentIdentity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Workspace window holding the workspace panels of a connection.
 */

public class WorkspaceWindow extends JMAInternalFrame implements IDomainWorkspaceWindow, ChangeListener
{
	
	private IPluginContext   m_context;
	
	private JTabbedPane     m_tab;
	
    /**
     * Last selected object
     */
    private Object                  m_selected              = null;
    
    /**
     * Last workspace we were on
     */
    private int m_lastWorkspace  =  -1;            
    
    /**
     * Registered GUIPlugin and GUIMonitorPlugin listeners.
     */
    private EventListenerList       m_listenerList          = new EventListenerList();
 
	/**
	 * Description panel.
	 */
	private  DescriptionPanel       m_panelDescription      = null;
	    
    private HashMap                 m_trackedDialogMap      = new HashMap();
    
	
	/**
	 * Constructor.Creates JInternalFrame and it's children.
	 */	
	public WorkspaceWindow(String title, IPluginContext context)
	{		
		super("workspace");
		try
		{
			setTitle(title);			
            setFrameIcon(ResourceManager.getIcon(this.getClass(), "Connect"));
			
			m_context = context;
		
			// register this workspace with the context
			((PluginContext) m_context).setWorkspace(this);			
		
			m_tab =new JTabbedPane(JTabbedPane.TOP);
			
			m_tab.addChangeListener(this);

			this.getContentPane().setLayout(new BorderLayout());			
            
            // add description panel
            m_panelDescription = new DescriptionPanel("Test Description");	            
            getContentPane().add(m_panelDescription, BorderLayout.NORTH);
            m_panelDescription.setBorder(BorderFactory.createEmptyBorder(0,0,JPartitionPanel.BORDER_SIZE,0));
            
            getContentPane().add(m_tab, BorderLayout.CENTER);
			
			// create tab panels
			Class[] panelClasses = getPanelClasses();
		
			for(int i = 0; i < panelClasses.length; i++)
			{
				// Each panel class needs a public no-argument constructor. Any failure here ends
				// the loop inside the catch below, so the frame keeps only the tabs added before
				// it.
				JWorkspacePanel panel = (JWorkspacePanel) panelClasses[i].newInstance();
				
				m_tab.add(panel, panel.getName());
				
                // The tab index equals the loop index only because each panel is appended in order
                // to a tab pane that starts empty, so panel i sits at tab i.
                m_tab.setIconAt(i, panel.getIcon());
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


    /**
     * Asks the user to confirm closing the connection.
     */
    public boolean canClose()
    {
        String message = "Are you sure you want to close connection:\n\t" + getTitle();
        int answer = MgmtConsole.getMgmtConsole().showConfirmDialog(message, "Close Connection", 
            JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        // Zero is the YES option for a YES_NO dialog, so only an explicit yes allows closing.
        return (answer == JOptionPane.YES_OPTION) ? true : false;
    }

	private Class[] getPanelClasses()
	{
		List list = new ArrayList();
		// The list order fixes the tab order: configure, then runtime, then the developer panel
		// when developer mode is on.
		list.add(JWorkspaceConfigPanel.class);
        list.add(JWorkspaceRuntimePanel.class);
        if(MgmtConsole.DEVELOPER_MODE)
            list.add(JDevWorkspacePanel.class);
		return (Class[]) list.toArray(new Class[0]);
	}

	/**
	 * Updates the description panel with new text
	 */
	public void updateDescription(String text)
	{	
	    m_panelDescription.setExtendedText(text);
	}
	
	/**
	 * Implement abstract method of JMAInternalFrame
	 */
	protected void maInitialize()
	{
		
	}

	/**
	 * Disposes the workspace panels and disconnects.
	 */
	protected void maCleanup()
	{
		// The listener is removed first, so the removeAll below does not fire stateChanged against
		// a workspace that is being torn down.
		m_tab.removeChangeListener(this);

        // cleanup this workspace and its plugin
        for(int i = 0; i < m_tab.getTabCount(); i++)
        {
            JWorkspacePanel panel = (JWorkspacePanel) m_tab.getComponentAt(i);
            panel.dispose();
        }
        
        // The panels are disposed before removal while they are still reachable through the tab
        // pane.
        m_tab.removeAll();                
        
        try
        {                
            m_context.getConnectionInfo().disconnect();
            MgmtConsole.getMgmtConsole().getToolBar().clearActions();
        }
        catch(Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to disconnect", e, false);
        }
        finally
        {
        	// The finally block clears the context and the tab pane even when disconnect fails.
        	// After cleanup, any method that touches m_tab or m_context will throw
        	// NullPointerException.
        	if (m_context != null)
        	{
        		m_context.destroy();
        	}
        	
            m_context = null;
            m_tab = null;
        }	     
	}

	
	public IPluginContext getContext()
	{
		return m_context;
	}
	
	public JComponent[] getSelectedMenuItems(int menuType) 
	{
        Component comp = getComponentWithFocus();
        JComponent[] items = null;
                        
        try 
        {
            // The loop walks up from the focused component. A JTree does not stop the walk, so an
            // enclosing IContentPane found later overrides the tree's items, and several trees on
            // the path leave the outermost tree plugin's items.
            while (comp != null) 
            {
                if (comp instanceof JTree)
                {
                    IPlugin plugin = null;
                    JTree tree = (JTree) comp;
                    if (tree.getSelectionCount() > 0) 
                    {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
                        if (node instanceof IPlugin) 
                        {
                            plugin = (IPlugin) node;
                        }
                    }
                    if (plugin != null) 
                    {
                        items = plugin.getMenuItems(menuType);
                    }
                } 
                else if (comp instanceof IContentPane) 
                {
                    // terminate at the closest IContentPane
                    IContentPane pane = (IContentPane) comp;
                    return pane.getMenuItems(menuType);                                                
                }
                comp = comp.getParent();
            }       
        }            
        catch (Exception e)
        {
            // ignored, fall back to the items found so far
        }
        return items;
	}

	/**
	 * Updates toolbar, selection and description when another workspace tab is selected.
	 */
	public void stateChanged(ChangeEvent e)
	{
	    // ignore events that do not change the selected workspace
	    int workspaceIndex = m_tab.getSelectedIndex();
	    // JTabbedPane also fires change events when the selection index stays the same, for
	    // example while tabs are being added. This guard skips toolbar and description work for
	    // those.
	    if (workspaceIndex == m_lastWorkspace)
	    {
	        return;
	    }
	    
	    // new workspace
	    m_lastWorkspace = workspaceIndex;
	    // This may lazily initialize the panel under a wait cursor, so the first visit to a tab
	    // can be slow.
	    JWorkspacePanel workspacePanel = getSelectedWorkspacePanel();
	    
	    // Remove any previous actions
	    ToolBar toolBar = MgmtConsole.getMgmtConsole().getToolBar();
	    toolBar.clearActions();
	    
	    Component comp = getComponentWithFocus();
	    if (comp != null) 
	    {
	    	// Only the panel's own tree is treated as a tree here. Any other focused JTree neither
	    	// clears nor sets toolbar actions beyond the clearActions above.
	    	if (comp == workspacePanel.getTree())
	    	{
	    		// update toolbar with selected tree node
		    	JTree tree = (JTree) comp;
		        TreePath path = tree.getSelectionPath();
		        if (path != null)
		        {
		            toolBar.setActions((DefaultMutableTreeNode)path.getLastPathComponent());
	    		}
	    	}
	    	else if (comp instanceof JRowTable)
	    	{
		    	// find IContentPane parent to update toolbar with
	    		while (comp != null) 
	    		{
			    	if (comp instanceof IContentPane) 
			    	{
			    		toolBar.setActions((IContentPane) comp);
			    		break;
			    	}
			    	comp = comp.getParent(); 
	    		}
	    	}
	    }
        
        // update content pane on the new workspace
        IContentPane contentPane = workspacePanel.getContentPane();
        if (contentPane != null) 
        {
            contentPane.refresh();
        }

		// notify anybody interested that the focus changed   
		updateSelection(getSelected());

	    // update the description panel for the new workspace
        m_panelDescription.setText(workspacePanel.getName());
        m_panelDescription.getDescriptionLabel().setIcon(workspacePanel.getIcon());
        
	    // show the path of the selected plugin, if any
	    if (workspacePanel.getSelectedNode() != null && workspacePanel.getSelectedNode() instanceof IPlugin)
	    {
	        m_panelDescription.setExtendedText(((IPlugin) workspacePanel.getSelectedNode()).getPluginPath());
	    }
        else
        {
            m_panelDescription.setExtendedText(null);
        }
	    
        // Make sure we have focus for the keystrokes, i.e. keymap to go to current workspacePanel.
        if (workspacePanel.getFocusComponent() != null)
        {
        	workspacePanel.getFocusComponent().requestFocus();
        }
        else
        {
        	workspacePanel.getTree().requestFocus();
        }
}

    /**
     * Selects the workspace tab at the given index.
     * @param index
     */
    protected void setSelectedTab(int index)
    {
        // Setting the index through the model fires the same change event as selecting the tab
        // directly.
        m_tab.getModel().setSelectedIndex(index);
    }
    
	
	public JWorkspacePanel getSelectedWorkspacePanel()
	{
	    JWorkspacePanel workspacePanel = (JWorkspacePanel) m_tab.getSelectedComponent();    
	    // Initialization is deferred until a panel is first selected. Later calls return the panel
	    // as it is.
	    if(! workspacePanel.isInitialized())
	    {
	    	JWaitCursor waitCursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
	    	try
	    	{
                workspacePanel.initialize(m_context);
	    	}
	    	finally
	    	{
	    		waitCursor.release();
	    	}
	    }
	    return workspacePanel;
	}
	
	public JWorkspacePanel getWorkspacePanel(String name)
	{
	    for(int i = 0; i < m_tab.getTabCount(); i++)
	    {
	        JWorkspacePanel current = (JWorkspacePanel) m_tab.getComponentAt(i);
	        if(current.getName().equals(name))
	        {
	            return current;
	        }
	    }
	    return null;
	}
	
    /**
     * Finds an Environment node in the configuration tree. 
     * This method does not modify the configuration tree.
     * Ancestor paths are not expanded, and the found node is not highlighted.   
     * @param path -- The '/' delimited path to the target node
     */
    public IPlugin findConfiguration(String path)
    {
        return goToConfiguration(path, true, false, false);
    }
    
    
    /**
     * Highlights an Environment node in the configuration tree. 
     * Ancestor paths are expanded.   
     * @param path -- The '/' delimited path to the target node
     * @param check not used by the lookup
     */
    public IPlugin goToConfiguration(String path, boolean check)
    {
        return goToConfiguration(path, check, true);
    }
    
    
    /**
     * Navigates to an Environment node in the configuration tree. 
     * @param path -- The '/' delimited path to the target node
     * @param check not used by the lookup
     * @param expand if true, the found node is selected
     */
    public IPlugin goToConfiguration(String path, boolean check, boolean expand)
    {
        return goToConfiguration(path, check, expand, true);
    }


    /**
     * Navigates to a Plugin in the configuration tree and (optionally) sets the selection to it. 
     * @param path -- The '/' delimited path to the target node
     * @param check not used by the lookup
     * @param expand if true, the found node is selected (only when navigating)
     * @param navigate if true, the configuration tab is shown and the found node is expanded
     */
    public IPlugin goToConfiguration(String path, boolean check, boolean expand, boolean navigate)
    {
        // The tab is looked up by its display name. If no tab is named "Configure", workspacePanel
        // is null and the next line throws.
        JWorkspacePanel workspacePanel = getWorkspacePanel("Configure");
        JTree tree = workspacePanel.getTree();
        // Config paths are relative to the tree root label. For example "/A/B" becomes "Configured
        // Objects/A/B", which yields the tokens "Configured Objects", "A", "B", each looked up as
        // a child in turn.
        String targetText = "Configured Objects" + path;
        if(navigate)
        {
            m_tab.setSelectedIndex(m_tab.indexOfComponent(workspacePanel));
        }
         

        TreeNode node = (TreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
        StringTokenizer tok = new StringTokenizer(targetText, "/");
        // walk down the tree one path element at a time
        while (node != null && tok.hasMoreTokens())
        {
            // Every node along the path has to be an AbstractGUIPlugin, or the cast throws
            // ClassCastException.
            node = ((AbstractGUIPlugin) node).findChildNode(tok.nextToken());
        }
        
        if(node == null)
        {
            Helper.logErrorMessage("Failed to find configuration node with path '" + targetText + "'");
        }
        else if (navigate)
        {
            TreePath treePath = new TreePath(((DefaultMutableTreeNode)node).getPath());
            tree.expandPath(treePath);
            
            if (expand)
            {
                tree.setSelectionPath(treePath);
            }
            
            tree.invalidate();
        }
        // The result is null when the path is not found. It is returned even when navigate is
        // false, which is how findConfiguration works.
        return (IPlugin) node;
    }


    /**
     * Finds a specified Container and updates the collection state (inventory, thread state). 
     * @param path -- The '/' delimited path to the target node
     */
    public void updateCollectionState(String path)
    {
        JWorkspacePanel workspacePanel = getWorkspacePanel("Manage");
        JTree tree = workspacePanel.getTree();

        TreeNode node = (TreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
    	// The lookup is skipped entirely when the runtime tree root is not a plugin, for example
    	// before the tree has been populated.
    	if (node instanceof AbstractGUIPlugin)
    	{
    		StringTokenizer tok = new StringTokenizer(path, "/");
    		// do not try to expand non-existing nodes.
    		while (tok.hasMoreTokens() && node != null )
    		{
    			node =  ((AbstractGUIPlugin) node).findChildNode(tok.nextToken());
    		}
    		if (node != null)
    		{
    			// The node reached by the path has to be a runtime plugin, or the cast throws
    			// ClassCastException.
    			AbstractRuntimePlugin runtimePlugin = (AbstractRuntimePlugin) node;
    			// Force update of collection state
    			runtimePlugin.getState(true);
    		}
    	}
    }


    /**
     * Finds a specified Container and (optionally) selects a specified Component. 
     * @param path -- The '/' delimited path to the target Container
     * @param instance -- the Component to select in the Container
     * @param expand -- not used
     */
    public void goToInstance(String path, String instance, boolean expand)
    {
        JWorkspacePanel workspacePanel = getWorkspacePanel("Manage");
        JTree tree = workspacePanel.getTree();
        m_tab.setSelectedIndex(m_tab.indexOfComponent(workspacePanel));

        TreeNode node = (TreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
        StringTokenizer tok = new StringTokenizer(path, "/");
        // do not try to expand non-existing nodes.
        while (tok.hasMoreTokens() && node != null)
        {
            node =  ((AbstractGUIPlugin) node).findChildNode(tok.nextToken());
        }

        if (node != null)
        {
        	TreePath containerPath = new TreePath(((DefaultMutableTreeNode)node).getPath());
        	
        	// Cache the existing tree expansion handling mode
        	boolean oldExpansionMode = workspacePanel.getTreeExpansionMode();
        	
        	// Prevent recursive expansion
        	workspacePanel.setTreeExpansionMode(false);
       		tree.expandPath(containerPath);
       		
        	// Restore the existing tree expansion handling mode
        	workspacePanel.setTreeExpansionMode(oldExpansionMode);
        	
           	if (instance != null)
        	{
           		Enumeration children = node.children();
           		boolean found = false;
           		// Cycle through expanded nodes to find the selected Component 
           		while (!found && children.hasMoreElements())
           		{
           			AbstractRuntimePlugin instancePlugin = (AbstractRuntimePlugin) children.nextElement();
               		// Children are matched on the full canonical name. When nothing matches, the
               		// container itself stays selected.
               		found =  instancePlugin.getRuntimeID().getCanonicalName().equals(instance);
               		if (found)
               		{
               			containerPath = new TreePath(((DefaultMutableTreeNode)instancePlugin).getPath());
               		}
           		}
        	}
       		tree.setSelectionPath(containerPath);
        }
    }
 
    private String getComponentName(String componentId) 
    {
        // If ":ID=" is absent, indexOf returns -1 and the start falls just before the prefix
        // length, giving a wrong substring or an exception.
        int idstart = componentId.indexOf(":ID=") + IComponentIdentity.DELIMITED_ID_PREFIX_LENGTH;
        return componentId.substring(idstart);
    }    

    /**
     * Returns the selected object if it is a plugin.
     */
    public IPlugin getSelectedPlugin()
    {
    	Object plugin = getSelected();
    	if (plugin instanceof IPlugin)
    	{
    		return (IPlugin) plugin;
    	}
    	return null;
    }
    
    /**
     * Gets the currently selected Object
     * @return The selected Object or null if one is not selected
     */
    public Object getSelected()
	{
		Object selected = null;
		Component component = getComponentWithFocus();
				
		// determine the selected object	
		while (component != null)
		{
			if (component instanceof JTree) 
			{
                JTree tree = (JTree) component;
                if (tree.getSelectionCount() > 0) 
				{
					TreePath treePath = tree.getSelectionPath();
					selected = treePath.getLastPathComponent();
				}
				break;
			}
			// A table pane does not end the walk, so an enclosing IContentPane or tree found
			// further up replaces its row model. With no row selected, the row is -1 and is passed
			// to getRowModel as it is.
			if (component instanceof ITableContentPane) 
			{
				ITableContentPane pane       = (ITableContentPane) component;
				JRowTable         table      = pane.getTable();
				int               row        = table.getSelectedRow();
				IModelTableModel  model      = (IModelTableModel) table.getModel();
				Object            rowModel   = model.getRowModel(row);

				selected = rowModel;	
			}
			else if (component instanceof IContentPane) 
			{
				IContentPane pane = (IContentPane) component;
				
				// Content pane selects objects
				selected = pane.getSelectedItem();
				break;
			}
			component = component.getParent();
		}
		
		return selected;
	}
	
    /**
     * Returns the focus component of the selected workspace panel.
     * @return -- descendent with focus
     */
    private Component getComponentWithFocus()
    {
		int index = m_tab.getSelectedIndex(); 	    
		Component component = null;
		// The index is -1 when there are no tabs, such as during construction or after cleanup's
		// removeAll.
		if (index != -1)
		{				
			JWorkspacePanel workspacePanel = (JWorkspacePanel) m_tab.getComponentAt(index);
			if (workspacePanel != null)
			{
				component =  workspacePanel.getFocusComponent();		
			}
		}
    	return component;
    	    	
    }
	
	void updateSelection()
	{						
		updateSelection(getSelected());
	}
	
	void updateSelection(Object selected)
	{						
        // fire only if there is a new selection
        if(selected == null || selected == m_selected)
        {
            return;
        }
        
        // update the saved selection
        m_selected = selected;
        
        // These checks are independent, so an object that is both an IPlugin and an IMonitorPlugin
        // notifies both listener groups.
        if(m_selected instanceof IPlugin)
        {
            fireGUIPluginChanged((IPlugin) m_selected);
        }
        if(m_selected instanceof IMonitorPlugin)
        {
            fireGUIMonitorPluginChanged((IMonitorPlugin) m_selected);
        }
	}

    /**
     * Adds a GUIPlugin listener.
     * @param listener The listener to add.
     */
    public void addGUIPluginListener(GUIPluginListener listener)
    {
        m_listenerList.add(GUIPluginListener.class, listener);
    }
    
    /**
     * Removes a GUIPlugin listener.
     * @param listener The listener to remove.
     */
    public void removeGUIPluginListener(GUIPluginListener listener)
    {
        m_listenerList.remove(GUIPluginListener.class, listener);
    }
    
    /**
     * Returns an array of all the GUIPlugin listeners.
     * @return all GUIPlugin listeners or an empty array if no
     *         GUIPlugin listeners are registered.
     */
    public GUIPluginListener[] getGUIPluginListeners()
    {
        return m_listenerList.getListeners(GUIPluginListener.class);
    }
    
    /**
     * Fires a GUIPlugin changed event.
     * @param plugin The plugin that caused the event.
     */
    public void fireGUIPluginChanged(IPlugin plugin)
    {
        Object[] listeners = m_listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = listeners.length-2; i >= 0; i -= 2)
        {
            // The match is by identity against the Class object that was passed to add.
            if(listeners[i] == GUIPluginListener.class)
            {
                 ((GUIPluginListener)listeners[i+1]).guiPluginChanged(plugin);
            }
        }
    }

    /**
     * Adds a GUIMonitorPlugin listener.
     * @param listener The listener to add.
     */
    public void addGUIMonitorPluginListener(GUIMonitorPluginListener listener)
    {
        m_listenerList.add(GUIMonitorPluginListener.class, listener);
    }
    
    /**
     * Removes a GUIMonitorPlugin listener.
     * @param listener The listener to remove.
     */
    public void removeGUIMonitorPluginListener(GUIMonitorPluginListener listener)
    {
        m_listenerList.remove(GUIMonitorPluginListener.class, listener);
    }
    
    /**
     * Returns an array of all the GUIMonitorPlugin listeners.
     * @return all GUIMonitorPlugin listeners or an empty array if no
     *         GUIMonitorPlugin listeners are registered.
     */
    public GUIMonitorPluginListener[] getGUIMonitorPluginListeners()
    {
        return m_listenerList.getListeners(GUIMonitorPluginListener.class);
    }
    
    /**
     * Fires a GUIMonitorPlugin changed event.
     * @param plugin The plugin that caused the event.
     */
    public void fireGUIMonitorPluginChanged(IMonitorPlugin plugin)
    {
        Object[] listeners = m_listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = listeners.length-2; i >= 0; i -= 2)
        {
            if(listeners[i] == GUIMonitorPluginListener.class)
            {
                 ((GUIMonitorPluginListener)listeners[i+1]).guiMonitorPluginChanged(plugin);
            }
        }
    }

    /**
     * Method getTrackedDialog.
     * @param key
     * @return JMADialog
     */
    public JMADialog getTrackedDialog(Object key)
    {
        return (JMADialog) m_trackedDialogMap.get(key);
    }
    
    /**
     * Method addTrackedDialog.
     * @param key
     * @param dialog
     */
    public void addTrackedDialog(Object key, JMADialog dialog)
    {
        m_trackedDialogMap.put(key, dialog);
    }

    /**
     * Method removeTrackedDialog.
     * @param key
     * @return the removed JMADialog
     */
    public JMADialog removeTrackedDialog(Object key)
    {
        return (JMADialog) m_trackedDialogMap.remove(key);
    }

}
