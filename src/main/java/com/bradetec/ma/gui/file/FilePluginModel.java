/*
 * File view model whose file is loaded once, at construction, through the plugin's getFileByPath
 * (null if absent or failed); it adds the plugin's system flag.
 */
package com.bradetec.ma.gui.file;

/**
 * View model for a file plugin
 */
public class FilePluginModel extends FileElementModel
{
    AbstractFilePlugin m_plugin = null;
    
    public FilePluginModel(AbstractFilePlugin plugin)
    {
        super(plugin.getFileByPath(plugin.getPluginPath()));
        m_plugin = plugin;
    }

    public boolean isSystem() 
    {
        return (m_plugin != null) ? m_plugin.getAttributes().isSystem() : false;
    }

}
