package com.bradetec.ma.gui;

import com.bradetec.ma.plugin.IPlugin;

import java.util.EventListener;

/**
 * Told by a workspace window when another plugin is selected.
 */
public interface GUIPluginListener extends EventListener
{
    /**
     * Called with the plugin that is now selected in the workspace window.
     */
    public void guiPluginChanged(IPlugin plugin);

} // end interface GUIPluginListener
