package com.bradetec.ma.plugin;

/**
 * Told about changes to the child plugins of the plugin it shows.
 */
public interface IPluginChangeListener
{
    /**
     * Each call names the child plugin that changed.
     */
    public void onAdded(IPlugin plugin);

    public void onUpdated(IPlugin plugin);

    public void onDeleted(IPlugin plugin);

    public void onRenamed(IPlugin plugin);
}
