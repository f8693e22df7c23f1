package com.bradetec.ma.gui.config;

import com.bradetec.ma.plugin.IPluginContext;

/**
 * Model of the folder property sheet (ConfigFolderDialog); it holds the context of the folder.
 */
public class ConfigFolderModel
{
    /**
     * Protected so that subclasses of the model can reach the folder's context.
     */
    protected IPluginContext m_context;

    public ConfigFolderModel(IPluginContext context)
    {
        m_context = context;
    }
}
