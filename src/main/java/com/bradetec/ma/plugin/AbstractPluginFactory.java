package com.bradetec.ma.plugin;

import com.bradetec.mf.common.dirconfig.IDirElement;

import java.util.Map;

/**
 * Base of the plugin factories. A subclass builds its plugin in newPlugin; createPlugin then
 * chains the plugin's attributes to the factory's, so type, versions and flags that the element
 * does not carry come from the factory.
 */
public abstract class AbstractPluginFactory implements IPluginFactory
{
    /**
     * Starts as empty attributes; subclasses may replace them with setAttributes.
     */
    private PluginAttributes m_attributes = new PluginAttributes();

    /**
     * Does nothing by default; subclasses that need the library element override it.
     */
    public void init(IDirElement element) throws Exception
    {
    }

    public PluginAttributes getAttributes()
    {
        return m_attributes;
    }

    protected void setAttributes(PluginAttributes attributes)
    {
        m_attributes = attributes;
    }

    public IPluginFactory[] getChildFactories()
    {
        // Null, not an empty array, means no child types.
        return null;
    }

    public IPlugin createPlugin(IPluginContext context, String name, String productVersion, Map attributes) throws Exception
    {
        IPlugin plugin = newPlugin(context, name, attributes);
        PluginAttributes pluginAttributes = plugin.getAttributes();
        // Chained for every plugin, so the factory answers any key the plugin's own attributes
        // lack.
        pluginAttributes.setParent(getAttributes());
        // The element's own product version wins; a new element takes the one asked for.
        if (productVersion != null && !pluginAttributes.keySet(false).contains(PluginAttributes.PRODUCT_VERSION))
            pluginAttributes.set(PluginAttributes.PRODUCT_VERSION, productVersion);
        return plugin;
    }

    /**
     * Builds the plugin for an element with the given name and attributes (null for a new one).
     */
    protected abstract IPlugin newPlugin(IPluginContext context, String name, Map attributes) throws Exception;
}
