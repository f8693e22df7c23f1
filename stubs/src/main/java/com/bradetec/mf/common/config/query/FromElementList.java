/* Stand-in for the domain management client API (not the vendor's code): selects the elements named in a list. */
package com.bradetec.mf.common.config.query;

public class FromElementList
{
    private final String[] m_names;

    public FromElementList(String[] names)
    {
        m_names = names.clone();
    }

    public String[] getNames()
    {
        return m_names.clone();
    }
}
