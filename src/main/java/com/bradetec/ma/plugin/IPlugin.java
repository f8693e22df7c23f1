package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.mx.config.IConfigServer;

import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * IPlugin is an interface representing common functionality
 * for plugins
 */

public interface IPlugin extends IMonitorPlugin
{
    /*
     * This enumeration is used by the MgmtConsole to know what type of
     * menu is being requested.
     */
    int NEW_TYPE = 1;
    /**
     * Menu kinds passed as enumerationID to getMenuItems; each value selects one menu.
     */
    int PLUGIN_TYPE = 2;
    int EDIT_TYPE = 3;
    int SYSTEM_TYPE = 4;
    int VIEW_TYPE = 5;
    int PROPERTIES_TYPE = 6;
    int PERMISSIONS_TYPE = 7;

    /**
     *   When a plugin is being replaced by another plugin of the same name,
     *   dispose() will be called so the plugin can clean up its internal
     *   resources. Such resources could be  listeners registered with the server,
     *   any cached files locally.
     */
    public void dispose();

    /**
     * @return a root folder container which is the root of the model.  All
     *         the configuration in the tree view can be accessed through that
     *         root container.
     */
    public Object getModel();
    // methods used by MA

    /**
     * @return the name of the plugin as is known to the server
     */
    public String getPluginName();

    /**
     * Used by the configuration server to rename this plugin
     */
    public void setPluginName(String name);

    /**
     * Path of this plugin, as also declared by IMonitorPlugin.
     */
    public String getPluginPath();

    /**
     * Attributes such as type, version and flags used to match factories and build menus.
     */
    public PluginAttributes getAttributes();

    /**
     * Retrieve the MgmtConsole menu items.
     */
    public JComponent[] getMenuItems(int enumerationID);

    /**
     * @return an action to be executed when the user double clicks on a plugin.
     */
    public BasicAction getDefaultAction();

    /**
     * @return a list of buttons to be added to the toolbar. Separators will not
     *         be added automatically. If any should be present they should be included
     *         in the list as null entries.
     */
    public AbstractButton[] getToolbarItems();

    /**
     * @return the IPluginContext for this plugin.
     */
    public IPluginContext getPluginContext();
    
    /**
     * @return the content pane for this plugin. Currently this value should be set before showing the right panel.
     */
    public IContentPane getPluginContentPane();

    //--- The methods below must be declared for plugin model implementors
    
    /**
     * Sets the filter for this plugin. Primarily used on Root plugins when the tree view is filtered
     * @param filter The filter
     */
    public void setFilter(IPluginFilter filter);
    
    /**
     * @return a current filter used on this plugin
     */
    public IPluginFilter getFilter();

    /**
     * Determines if this plugin has any sort of filtering applied
     * @return true if a filter is applied and filtering occurs locally
     */
    public boolean isFilterLocal();

    /**
     * List of entries shown as this plugin's tool tip.
     */
    public List getToolTipList();

    /**
     * Renames the plugin. This should end up calling onRenamed on the plugin listener that
     * @param mfc
     * @param name
     */
    public void renamePlugin(IConfigServer mfc, String name) throws Exception;

    /**
     * Removes this plugin through the given config server; failures propagate to the caller.
     */
    public void deletePlugin(IConfigServer mfc) throws Exception;

    /**
     * Copies the existing plugin
     * @param mfc
     * @param name
     */
    public void copyPlugin(IConfigServer mfc, String name, Object parent) throws Exception;

    /**
     * Allows a plugin to refresh itself
     */
    public void refresh();

    /**
     * This is called when the plugin is first created when the administrator right clicks
     * and selects "new" under the appropriate node.
     * @param parentNodeName
     * @param content
     */
    public void onAdded( String parentNodeName, Map content);

    /**
     * This should be called when a plugin has been updated. This should cause the console
     * or other plugins to be updated.
     */
    public void onUpdated();

    /**
     * Notification that the given plugin has been deleted.
     */
    public void onDeleted( IPlugin plugin );

    /**
     * This should be called when a plugin has been renamed. This should cause the console
     * to update the name of the plugin.
     */
    public void onRenamed( String newPath);

    /*
     * Used to return the PropertySheetDialog to the MgmtConsole
     */
    public JPropSheetDialog getPropSheetDialog();
}
