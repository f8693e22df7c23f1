/* Stand-in for the domain management client API (not the vendor's code): one change in the directory, as given
 * to IConfigChangeListener. */
package com.bradetec.mx.config;

import java.util.Map;

public class ConfigChange
{
    private final String m_name;
    private final String m_newName;
    private final Map m_metaAttributes;

    public ConfigChange(String name, String newName, Map metaAttributes)
    {
        m_name = name;
        m_newName = newName;
        m_metaAttributes = metaAttributes;
    }

    /** The path of the changed element or folder. */
    public String getName()
    {
        return m_name;
    }

    /** For a rename, the new path. */
    public String getNewName()
    {
        return m_newName;
    }

    /** The element's or folder's meta attributes after the change. */
    public Map getMetaAttributes()
    {
        return m_metaAttributes;
    }
}
