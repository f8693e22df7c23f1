/* Stand-in for the domain management client API (not the vendor's code): the identity of a directory element
 * or folder: its path. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.IDirIdentity;

public class ElementIdentity implements IElementIdentity, IDirIdentity
{
    private final String m_name;

    public ElementIdentity(String name)
    {
        m_name = name;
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

    public String toString()
    {
        return m_name;
    }
}
