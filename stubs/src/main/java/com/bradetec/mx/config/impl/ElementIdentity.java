/* Stand-in for the domain management client API (not the vendor's code): the identity of a directory element
 * or folder, from the record the directory sends. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.IDirIdentity;

import java.util.Map;

public class ElementIdentity implements IElementIdentity, IDirIdentity
{
    private final String m_name;
    private final String m_type;
    private final String m_releaseVersion;
    private final long m_version;
    private final long m_created;

    public ElementIdentity(Map record)
    {
        m_name = (String)record.get("name");
        m_type = (String)record.get("type");
        m_releaseVersion = (String)record.get("releaseVersion");
        m_version = record.get("version") == null ? 0 : ((Long)record.get("version")).longValue();
        m_created = record.get("created") == null ? 0 : ((Long)record.get("created")).longValue();
    }

    public String getName()
    {
        return m_name;
    }

    public String[] getNameComponents()
    {
        String path = m_name.startsWith("/") ? m_name.substring(1) : m_name;
        return path.length() == 0 ? new String[0] : path.split("/");
    }

    public String getType()
    {
        return m_type;
    }

    public String getReleaseVersion()
    {
        return m_releaseVersion;
    }

    public long getVersion()
    {
        return m_version;
    }

    public long getCreationTimestamp()
    {
        return m_created;
    }

    public boolean equalEntity(IElementIdentity other)
    {
        return other != null && m_name.equals(other.getName()) && m_created == other.getCreationTimestamp();
    }

    public boolean equalVersion(IElementIdentity other)
    {
        return equalEntity(other) && m_version == other.getVersion();
    }

    public String toString()
    {
        return m_name;
    }
}
