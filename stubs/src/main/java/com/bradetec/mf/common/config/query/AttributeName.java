/* Stand-in for the domain management client API (not the vendor's code): names an attribute of a directory
 * element. */
package com.bradetec.mf.common.config.query;

public class AttributeName
{
    private final String m_name;

    public AttributeName(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_name;
    }
}
