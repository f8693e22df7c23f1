/* Stand-in for the domain management client API (not the vendor's code): a threshold on a metric. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IAlert;
import com.bradetec.mf.common.metrics.IMetricIdentity;

import java.util.Objects;

public final class Alert implements IAlert
{
    private final IMetricIdentity m_metric;
    private final boolean m_high;
    private final long m_threshold;

    public Alert(IMetricIdentity metric, boolean high, long threshold)
    {
        m_metric = metric;
        m_high = high;
        m_threshold = threshold;
    }

    public IMetricIdentity getMetricIdentity()
    {
        return m_metric;
    }

    public boolean isHighThreshold()
    {
        return m_high;
    }

    public long getThresholdValue()
    {
        return m_threshold;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof Alert)) return false;
        Alert alert = (Alert)other;
        return m_metric.equals(alert.m_metric) && m_high == alert.m_high && m_threshold == alert.m_threshold;
    }

    public int hashCode()
    {
        return Objects.hash(m_metric, Boolean.valueOf(m_high), Long.valueOf(m_threshold));
    }

    public String toString()
    {
        return m_metric + (m_high ? " > " : " < ") + m_threshold;
    }
}
