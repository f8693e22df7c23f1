/* Stand-in for the domain management client API (not the vendor's code): a reference from an attribute to another
 * directory element, as held in raw directory elements. */
package com.bradetec.mf.common.config;

import java.io.Serializable;

public class Reference implements Serializable
{
    private final String m_elementName;

    public Reference(String elementName)
    {
        m_elementName = elementName;
    }

    /** The path of the referenced element. */
    public String getElementName()
    {
        return m_elementName;
    }

    public boolean equals(Object other)
    {
        return other instanceof Reference && ((Reference)other).m_elementName.equals(m_elementName);
    }

    public int hashCode()
    {
        return m_elementName.hashCode();
    }

    public String toString()
    {
        return m_elementName;
    }
}
