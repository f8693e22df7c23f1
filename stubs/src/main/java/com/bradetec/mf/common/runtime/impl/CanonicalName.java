/* Stand-in for the domain management client API (not the vendor's code): parses and builds runtime names
 * "Domain.Container" and "Domain.Container:ID=Component". */
package com.bradetec.mf.common.runtime.impl;

import com.bradetec.mf.common.runtime.IComponentIdentity;

import java.io.Serializable;

public class CanonicalName implements Serializable
{
    private final String m_domain;
    private final String m_container;
    private final String m_component;

    public CanonicalName(String name)
    {
        int id = name.indexOf(":ID=");
        String path = id == -1 ? name : name.substring(0, id);
        m_component = id == -1 ? "" : name.substring(id + IComponentIdentity.DELIMITED_ID_PREFIX_LENGTH);
        int dot = path.indexOf('.');
        m_domain = dot == -1 ? path : path.substring(0, dot);
        m_container = dot == -1 ? "" : path.substring(dot + 1);
    }

    /** An empty component names the container itself. */
    public CanonicalName(String domain, String container, String component)
    {
        m_domain = domain;
        m_container = container;
        m_component = component == null ? "" : component;
    }

    public String getDomainName()
    {
        return m_domain;
    }

    public String getContainerName()
    {
        return m_container;
    }

    public String getComponentName()
    {
        return m_component;
    }

    public String getCanonicalName()
    {
        String container = m_domain + '.' + m_container;
        return m_component.length() == 0 ? container : container + ":ID=" + m_component;
    }
}
