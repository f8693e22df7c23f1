package com.bradetec.ma.plugin;

import com.bradetec.mx.config.IConfigServer;

/**
 * Configuration side of a plugin context.
 */
public interface IConfigContext
{
    /**
     * Server of the domain this context is connected to.
     */
    public IConfigServer getConfigServer();

    /**
     * @return the factory for plugins of the given type and versions, or null if none is loaded
     */
    public IConfigPluginFactory getPluginFactory(String type, String configVersion, String productVersion);
}
