/* Stand-in for the domain management client API (not the vendor's code): one metric's values across a collection. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IAggregateMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;

public final class AggregateMetric implements IAggregateMetric
{
    private final IMetricIdentity m_metric;
    private final String[] m_sources;
    private final long[] m_values;
    private final long m_timestamp;

    public AggregateMetric(IMetricIdentity metric, String[] sources, long[] values, long timestamp)
    {
        m_metric = metric;
        m_sources = sources;
        m_values = values;
        m_timestamp = timestamp;
    }

    public IMetricIdentity getMetricIdentity()
    {
        return m_metric;
    }

    public String[] getSources()
    {
        return m_sources;
    }

    public long[] getValues()
    {
        return m_values;
    }

    public long getCurrencyTimestamp()
    {
        return m_timestamp;
    }
}
