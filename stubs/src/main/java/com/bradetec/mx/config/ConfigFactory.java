/* Stand-in for the domain management client API (not the vendor's code): makes config paths. */
package com.bradetec.mx.config;

import com.bradetec.mx.config.impl.ConfigPath;

public final class ConfigFactory
{
    private ConfigFactory()
    {
    }

    public static IConfigPath createConfigPath()
    {
        return new ConfigPath();
    }

    /** @param dotted components separated by '.', e.g. "COMPONENTS.Broker1.NAME" */
    public static IConfigPath createConfigPath(String dotted)
    {
        return new ConfigPath(dotted);
    }
}
