package com.bradetec.ma.gui.dev;

import com.bradetec.ma.gui.file.FileElementModel;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * View model of a developer folder or file. A file's size and times come from its file bean;
 * folders have none.
 */
public class DevModel extends FileElementModel
{
    private AbstractDevPlugin m_plugin;

    /**
     * A folder passes a null bean, so the inherited size and time getters return null for it.
     */
    public DevModel(AbstractDevPlugin plugin)
    {
        // Only files have a bean to load.
        super((plugin instanceof DevFolderPlugin) ? null : plugin.getFileByPath(plugin.getPluginPath()));
        m_plugin = plugin;
    }

    public String getName()
    {
        // Taken from the plugin rather than the bean, because folders have no bean.
        return m_plugin.getPluginName();
    }

    /**
     * The folder holding the plugin, with its trailing slash.
     */
    public String getPath()
    {
        // Uses the plugin path so that folders get a location too, e.g. "/a/b" gives "/a/". A path
        // with no slash gives "" because the end index is -1 + 1 = 0.
        String path = m_plugin.getPluginPath();
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public String getType()
    {
        return isFolder() ? m_plugin.getAttributes().getDisplayType() : super.getType();
    }

    public Icon getTypeIcon()
    {
        return isFolder() ? UIManager.getIcon("Tree.closedIcon") : super.getTypeIcon();
    }

    public boolean isSystem()
    {
        return m_plugin.getAttributes().isSystem();
    }

    private boolean isFolder()
    {
        return m_plugin instanceof DevFolderPlugin;
    }
}
