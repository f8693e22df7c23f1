/* Stand-in for the domain management client API (not the vendor's code): a query over directory elements; its
 * from clause selects them by type, by folder or by name. */
package com.bradetec.mf.common.config.query;

public class Query
{
    private Object m_from;

    public Query setFrom(FromElementType from)
    {
        m_from = from;
        return this;
    }

    public Query setFrom(FromFolder from)
    {
        m_from = from;
        return this;
    }

    public Query setFrom(FromElementList from)
    {
        m_from = from;
        return this;
    }

    /** A FromElementType, FromFolder or FromElementList, or null when not set. */
    public Object getFrom()
    {
        return m_from;
    }
}
