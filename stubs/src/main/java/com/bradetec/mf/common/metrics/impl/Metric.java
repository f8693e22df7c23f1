/* Stand-in for the domain management client API (not the vendor's code): one metric value. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;

public final class Metric implements IMetric
{
    private final IMetricIdentity m_metric;
    private final long m_value;
    private final long m_timestamp;

    public Metric(IMetricIdentity metric, long value, long timestamp)
    {
        m_metric = metric;
        m_value = value;
        m_timestamp = timestamp;
    }

    public IMetricIdentity getMetricIdentity()
    {
        return m_metric;
    }

    public long getValue()
    {
        return m_value;
    }

    public long getCurrencyTimestamp()
    {
        return m_timestamp;
    }
}
