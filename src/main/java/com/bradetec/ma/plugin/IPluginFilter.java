package com.bradetec.ma.plugin;

/**
 * Decides which plugins, or attribute maps of elements, a view shows.
 */
public interface IPluginFilter
{
    /**
     * @param filterObj what asks, such as JTree.class or JTable.class
     * @param object the plugin, or the attribute map of an element not yet made a plugin
     */
    public boolean isPluginVisible(Object filterObj, Object object);
}
