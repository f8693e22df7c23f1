package com.bradetec.ma.plugin;

import com.bradetec.mf.jmx.client.IRemoteMBeanServer;

/**
 * Runtime side of a plugin context.
 */
public interface IRuntimeContext
{
    /**
     * Remote MBean server this runtime context works against.
     */
    public IRemoteMBeanServer getMBeanServer();

    /**
     * @return the factory for runtime plugins of the given type and versions, or null if none is loaded
     */
    public IRuntimePluginFactory getPluginFactory(String type, String configVersion, String productVersion);
}
