/*
 * Builds the Configure workspace panel's tree. A hidden RootConfigPlugin is given the
 * configuration domain folder plugin and, unless the connection URL ends in .xml, a root plugin
 * made by reflection for each classpath tool that names one. The result is shown through a
 * FilterTreeModel. While the connection is down, expansion stops both for the user and through
 * doExpansionImpl. Selection queries read from whichever tree or table holds focus, and plugin
 * paths are resolved below a /Configured Objects prefix.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.config.ConfigDomainFolderPlugin;
import com.bradetec.ma.gui.config.ConfigPluginFilter;
import com.bradetec.ma.gui.config.ConfigPluginTreeCellRenderer;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.util.FilterTreeModel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.ClasspathToolInfo;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.PluginAttributes;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class JWorkspaceConfigPanel extends JWorkspacePanel {

    /**
     * Serves as the panel's name and as the key RootConfigPlugin uses to find this panel in the
     * workspace.
     */
    static public final String PANEL_NAME = "Configure";
    
    public JWorkspaceConfigPanel() {
        setName(PANEL_NAME);
    }
          
    /**
     * This overrides the default implemetation on JWorkspacePanel so this
     * panel will have a different icon than other workspace panels based
     * on plugins.
     * 
     * @return  icon for this workspace panel
     */
    public Icon getIcon() {
        return ResourceManager.getIcon(this.getClass(), "configure");
    }
    
    /**
     * Requires a public constructor that takes a single IPluginContext. Any failure, including a
     * missing constructor, an exception from it or a class that is not an AbstractGUIPlugin, is
     * reported to the console and yields null, so the caller skips that tool.
     */
    private AbstractGUIPlugin instantiateDomainPlugin(IPluginContext context, Class rootPluginClass)
    {
        AbstractGUIPlugin plugin = null;
        
        try {                
            Constructor rootPluginClassConstructor = rootPluginClass.getConstructor(new Class[] {
                IPluginContext.class
            });
    
            plugin = (AbstractGUIPlugin)rootPluginClassConstructor.newInstance(new Object[]{ context } );
        } 
        catch (Exception e) 
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to instantiate root configuration node", e, false);
        }
        return plugin;
    
    }

    /**
     * Initialize default data model for jtree.
     */
    public void initialize(IPluginContext context) {
        ConfigDomainFolderPlugin cfgPlugin = new ConfigDomainFolderPlugin(context);
        cfgPlugin.setFilter(new ConfigPluginFilter());

        // determine if configuration point to an xml file
        boolean isXmlConfig = false;        
        // A missing connection info or URL lands in the catch and leaves isXmlConfig false; the
        // test ignores case, so a URL ending in .XML also counts.
        try {
            String url = context.getConnectionInfo().getUrl();
            isXmlConfig = url.toLowerCase().endsWith(".xml");
        } catch (Exception e) {
            // ignore errors determining type of config from url
        }
                   
        // This root is never shown because it is hidden below; its children become the top-level
        // nodes, with the domain folder first and tool roots after it in the map's iteration
        // order.
        AbstractGUIPlugin rootConfigPlugin = new RootConfigPlugin(context);               
        
        rootConfigPlugin.add(cfgPlugin);        
                                   
        // An XML file configuration gets the domain folder alone, with no tool roots.
        if (!isXmlConfig)
        {           
            // let the tool plugin jars add their nodes into the tree
            Map domainTools = context.getLibrary().getToolsMap();
            Iterator iter = domainTools.entrySet().iterator();
            while (iter.hasNext()) 
            {
                Map.Entry entry = (Map.Entry)iter.next();
                // Entries of any other tool info type are skipped.
                if (entry.getValue() instanceof ClasspathToolInfo) 
                {
                    Class rootPluginClass = ((ClasspathToolInfo)entry.getValue()).getRootPluginClass();
                    // Only workspace tools have a root node class.
                    AbstractGUIPlugin rootPlugin = (rootPluginClass != null) ? instantiateDomainPlugin(context, rootPluginClass) : null;
                    if (rootPlugin != null)
                    {
                        rootConfigPlugin.add(rootPlugin);
                    } 
                }
            }
        }
        
        m_tree.setRootVisible(false);      
        m_tree.setCellRenderer(new ConfigPluginTreeCellRenderer());
        
        FilterTreeModel treeModel = new FilterTreeModel(rootConfigPlugin, false, true);
        m_tree.setModel(treeModel);

        //
        // register callback on tree expansion so we can make sure
        // we can grow nodes only when connected.
        //
        m_tree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillCollapse(TreeExpansionEvent event)
                throws ExpandVetoException
            {
                // do nothing
            }

            // Throwing the veto keeps the node collapsed; the check runs on every expansion
            // attempt, so expanding works again once the panel is connected.
            public void treeWillExpand(TreeExpansionEvent event)
                throws ExpandVetoException
            {
                // check to see if it is not connected (same route for xml-config file case)
                if (!m_context.getConnectionInfo().isConnected())
                {
                    // stop here
                    throw new ExpandVetoException(event, "Cannot expand - no connection");
                }
            }
        });
        
        super.initialize(context);
    }
        
    public void dispose() { super.dispose(); }

    public JComponent[] getMenuItems(int menuType) { return new JComponent[0]; }
    
    public AbstractButton[] getToolbarItems() { return new AbstractButton[0]; }
    
    /**
     * Returns null unless the focus component is a tree or a table; for a table, it returns the
     * row model of the selected row index.
     */
    public Object getSelectedItem()
    {
        Object result = null;
        Component comp = this.getFocusComponent();        
        
        if( comp instanceof JTree)
        {
            // Stays null when the tree has focus but nothing is selected.
            TreePath path = ((JTree) comp).getSelectionPath();
            result = (path != null) ? path.getLastPathComponent() : null;
        }
        else if( comp instanceof JTable)
        {
            int selectedRowIndex = ((JTable) comp).getSelectedRow();
            result =  ((IModelTableModel)((JTable)comp).getModel()).getRowModel(selectedRowIndex);
        }
        
        return result;
    }

    public Object[] getSelectedItems()
    {
        // Stays null unless the focus is a tree or a table; a tree with no selection gives an
        // empty array instead.
        Object[] results = null;
        Component comp = this.getFocusComponent();        
        
        if( comp instanceof JTree)
        {
            TreePath[] paths = ((JTree) comp).getSelectionPaths();
            if (paths == null)
                paths = new TreePath[0];
            results = new Object[paths.length];

            for (int i = 0; i < paths.length; i++)
                results[i] = paths[i].getLastPathComponent();
        }
        else if( comp instanceof JTable)
        {
            int[] selectedRows = ((JTable)comp).getSelectedRows();
            IModelTableModel modelTableModel = (IModelTableModel)((JTable)comp).getModel();

            results = new Object[selectedRows.length];
            for(int i=0; i<results.length; i++)
            {
              results[i] = modelTableModel.getRowModel(selectedRows[i]);
            }
        }
        
        return results;
    }

    /**
     * @see com.bradetec.ma.gui.JWorkspacePanel#doExpansionImpl(javax.swing.tree.DefaultMutableTreeNode, boolean, boolean)
     */
    protected void doExpansionImpl(
        DefaultMutableTreeNode node,
        boolean bExpand,
        boolean doSelect)
    {
        // check to see if it is not connected (same route for xml-config file case)
        if (!m_context.getConnectionInfo().isConnected())
        {
            // stop here
            return;
        }        
        // Returns quietly instead of expanding while disconnected, which is the same rule the
        // will-expand listener applies to user expansion.
        super.doExpansionImpl(node, bExpand, doSelect);
    }
    
    /**
     * Invisible root of the tree: expand always reports true, it carries empty attributes and has
     * no model or property sheet, and goToPlugin adds the /Configured Objects prefix before the
     * inherited lookup.
     */
    private class RootConfigPlugin extends AbstractGUIPlugin {
        
        public RootConfigPlugin(IPluginContext pluginContext)
        {
            super(pluginContext, "<not visible>");
            setAttributes(new PluginAttributes());
        }       
                
        public boolean expand() { return true; }
        
        public Object getModel() { return null; }

        public JPropSheetDialog getPropSheetDialog() { return null; }
        
        /**
         * @see com.bradetec.ma.plugin.IPlugin#getWorkspacePanel()
         */
        protected JWorkspacePanel getWorkspacePanel() {
            return this.getPluginContext().getWorkspace().getWorkspacePanel(PANEL_NAME);
        }
        
        public IPlugin goToPlugin(String pathToPlugin)
       	{	
        	// Example: /A becomes /Configured Objects/A before the inherited lookup walks the
        	// tree.
        	return super.goToPlugin(getCorrectConfigPath(pathToPlugin));
       	}

    };
    
    /**
     * Expects path to begin with a slash; a path X would become /Configured ObjectsX.
     */
    protected String getCorrectConfigPath(String path)
    {
    	// append correct starting point for paths
    	return "/Configured Objects" + path;
    }
}
