package com.bradetec.ma.plugin;

import com.bradetec.mf.common.dirconfig.IDirElement;

import java.util.Map;

/**
 * Creates the plugins of one type. A root factory is named by the library and brings the
 * factories of its child types.
 */
public interface IPluginFactory
{
    /**
     * Called once after loading, with the library element that names the factory.
     */
    public void init(IDirElement element) throws Exception;

    /**
     * Type, versions and flags of the plugins made here; they are also the parent of each
     * plugin's own attributes.
     */
    public PluginAttributes getAttributes();

    /**
     * @return the factories of the child types, or null if there are none
     */
    public IPluginFactory[] getChildFactories();

    /**
     * @param name the plugin's name
     * @param productVersion the product version of the plugin, or null
     * @param attributes the element's attributes, or null for a new element
     */
    public IPlugin createPlugin(IPluginContext context, String name, String productVersion, Map attributes) throws Exception;
}
