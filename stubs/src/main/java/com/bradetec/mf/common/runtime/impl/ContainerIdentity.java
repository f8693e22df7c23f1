/* Stand-in for the domain management client API (not the vendor's code): the identity of a container. */
package com.bradetec.mf.common.runtime.impl;

import com.bradetec.mf.common.runtime.IIdentity;

public class ContainerIdentity implements IIdentity
{
    protected final CanonicalName m_name;
    private final ConfigIdentity m_config;

    public ContainerIdentity(CanonicalName name, ConfigIdentity config)
    {
        m_name = name;
        m_config = config;
    }

    public String getCanonicalName()
    {
        return m_name.getCanonicalName();
    }

    public String getDomainName()
    {
        return m_name.getDomainName();
    }

    public String getContainerName()
    {
        return m_name.getContainerName();
    }

    public ConfigIdentity getConfigIdentity()
    {
        return m_config;
    }

    public String toString()
    {
        return getCanonicalName();
    }
}
