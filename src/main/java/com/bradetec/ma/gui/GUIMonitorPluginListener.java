package com.bradetec.ma.gui;

import com.bradetec.ma.plugin.IMonitorPlugin;

import java.util.EventListener;

/**
 * Told by a workspace window when another monitorable plugin is selected.
 */
public interface GUIMonitorPluginListener extends EventListener
{
    /**
     * Called with the monitorable plugin that is now selected in the workspace window.
     */
    public void guiMonitorPluginChanged(IMonitorPlugin plugin);

} // end interface GUIMonitorPluginListener
