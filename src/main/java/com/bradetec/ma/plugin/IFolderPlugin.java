package com.bradetec.ma.plugin;

/**
 * A plugin that holds other plugins.
 */
public interface IFolderPlugin extends IPlugin
{
    /**
     * Creates the child plugins.
     * @return false if the children could not be loaded
     */
    public boolean expand();
}
