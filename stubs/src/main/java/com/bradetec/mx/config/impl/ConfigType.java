/* Stand-in for the domain management client API (not the vendor's code): a config type loaded from the
 * directory. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.IConfigType;

import java.util.Map;

public class ConfigType extends AttributeDescription implements IConfigType
{
    private final String m_name;
    private final String m_version;
    private final String m_namespace;

    public ConfigType(Map record)
    {
        super(record);
        m_name = (String)record.get("name");
        m_version = (String)record.get("version");
        m_namespace = (String)record.get("namespace");
    }

    public String getName()
    {
        return m_name;
    }

    public String getVersion()
    {
        return m_version;
    }

    public String toString()
    {
        return "Type " + m_name + " (version " + m_version + (m_namespace == null ? "" : ", " + m_namespace) + ")\n" + super.toString();
    }
}
