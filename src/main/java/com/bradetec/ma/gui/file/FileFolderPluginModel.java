/*
 * Read-only view over an AbstractGUIPlugin that exposes its name, the directory part of its path,
 * its display type and its system flag.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.plugin.AbstractGUIPlugin;

/**
 * Model object exposing the name, path, type and system flag of a plugin.
 */
public class FileFolderPluginModel 
{
    protected AbstractGUIPlugin m_plugin = null;
    
    public FileFolderPluginModel(AbstractGUIPlugin plugin) 
    {
        m_plugin = plugin;
    }
    
    public String getName()
    {
        return m_plugin.getPluginName();
    }

    public String getPath()
    {
        String path = m_plugin.getPluginPath();

        if (path != null)
        {
            // For "/cfg/data/a.txt" this gives "/cfg/data/". A null path stays null, and a path
            // with no slash is returned whole.
            int separatorPos = path.lastIndexOf("/");
            if (separatorPos != -1)
               path = path.substring(0,separatorPos+1);
        }
        
        return path;
    }

    public boolean isSystem() 
    {
        return (m_plugin != null) ? m_plugin.getAttributes().isSystem() : false;
    }

    public String getType() 
    {
        return (m_plugin != null) ? m_plugin.getAttributes().getDisplayType() : "Unknown";
    }

}
