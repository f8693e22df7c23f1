/* Stand-in for the domain management client API (not the vendor's code): selects the elements of one config
 * type. */
package com.bradetec.mf.common.config.query;

public class FromElementType
{
    private final String m_type;

    public FromElementType(String type)
    {
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }
}
