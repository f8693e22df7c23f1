package com.bradetec.ma.gui.dev;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.util.FilterTreeModel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.AbstractPluginTreeCellRenderer;
import com.bradetec.ma.plugin.DefaultPluginFilter;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class JDevWorkspacePanel extends JWorkspacePanel 
{
    public static final String PANEL_NAME = "Developer";    
    
    /**
     * ctor
     *
     */
    public JDevWorkspacePanel() 
    {
        super();
        // The panel name is also the key used to identify this workspace panel.
        setName(PANEL_NAME);
    }

    /** 
     * @see com.bradetec.ma.gui.JWorkspacePanel#getIcon()
     */
    public Icon getIcon() 
    {
        return ResourceManager.getIcon(getClass(), "file");
    }

    /** 
     * Overrides JWorkspacepanel.initialize
     */
    public void initialize(IPluginContext context) 
    {
        // create our domain plugin folder
        AbstractDevPlugin fileDomain = new FileDomainFolderPlugin(context);
        // The filter must be set on the root before the tree model is built, since the content
        // pane hides every child of a folder without one.
        fileDomain.setFilter(new DefaultPluginFilter());

        // set the new tree cell renderer
        m_tree.setCellRenderer(new DeveloperTreeCellRenderer());
        m_tree.setModel(new FilterTreeModel(fileDomain, false, true));

        super.initialize(context);
    }
    
    /**
     * dispose
     */
    public void dispose() 
    {
        super.dispose();
    }

    /** 
     * @see com.bradetec.ma.gui.JWorkspacePanel#getMenuItems(int)
     */
    public JComponent[] getMenuItems(int menuType) 
    {
        // no menu items for the panel
        return new JComponent[] { };
    }

    /** 
     * @see com.bradetec.ma.gui.JWorkspacePanel#getToolbarItems()
     */
    public AbstractButton[] getToolbarItems() 
    {
        // no toolbar items for now
        return new AbstractButton[] { };
    }

    /** 
     * @see com.bradetec.ma.gui.JWorkspacePanel#getSelectedItem()
     */
    public Object getSelectedItem() 
    {
        // nothing for now
        return null;
    }

    /** 
     * @see com.bradetec.ma.gui.JWorkspacePanel#getSelectedItems()
     */
    public Object[] getSelectedItems() 
    {
        // nothing for now
        return new Object[] { };
    }    
    
    /**
     * FileDomainFolderPlugin representation of "File Objects",
     * the root folder of the file tree.
     * 
     */
    private static class FileDomainFolderPlugin extends DevFolderPlugin 
    {
        public static final String PLUGIN_NAME = "File Objects";
        
        private static final Object[][] ATTRIBUTES = new Object[][] 
        {{ "SYSTEM", "true" }};

        /**
         * ctor
         *
         * @param context
         */
        public FileDomainFolderPlugin(IPluginContext context) 
        {
            // The root passes null name and attributes; its name and path come from the overrides
            // below instead.
            super(context, null, null);

            // set the above attributes
            getAttributes().put(ATTRIBUTES);
        }
        
        /** 
         *  Returns the plugin name
         */
        public String getPluginName() 
        {
            return PLUGIN_NAME;
        }

        /**
         * getPluginPath
         * 
         * @return String
         */
        public String getPluginPath() 
        {
            // The root folder always lists from the server root "/".
            return "/";
        }            
    }

    /**
     * Custom tree cell renderer for File objects.
     * 
     */
    private class DeveloperTreeCellRenderer extends AbstractPluginTreeCellRenderer 
    {
        /**
         * Update the renderer with the plugin's icon and name.
         * @param renderer The renderer to update.
         * @param pluginNode The plugin node to use.
         */
        public void updateRenderer(
            JLabel renderer, AbstractGUIPlugin pluginNode) 
        {
            IPlugin plugin = (IPlugin)pluginNode;      
            
            // Every tree node is assumed to return a DevModel from getModel, otherwise the cast
            // fails.
            renderer.setIcon(((DevModel)plugin.getModel()).getTypeIcon());
            renderer.setText(plugin.getPluginName());
        }   
        
    }
}
