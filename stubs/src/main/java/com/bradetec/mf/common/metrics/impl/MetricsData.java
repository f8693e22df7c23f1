/* Stand-in for the domain management client API (not the vendor's code): the values of one poll. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IMetric;
import com.bradetec.mf.common.metrics.IMetricsData;

public final class MetricsData implements IMetricsData
{
    private final IMetric[] m_metrics;

    public MetricsData(IMetric[] metrics)
    {
        m_metrics = metrics;
    }

    public IMetric[] getMetrics()
    {
        return m_metrics;
    }
}
