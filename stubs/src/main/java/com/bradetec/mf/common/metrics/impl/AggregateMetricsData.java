/* Stand-in for the domain management client API (not the vendor's code): the values of one collection poll. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IAggregateMetric;
import com.bradetec.mf.common.metrics.IAggregateMetricsData;

public final class AggregateMetricsData implements IAggregateMetricsData
{
    private final IAggregateMetric[] m_metrics;

    public AggregateMetricsData(IAggregateMetric[] metrics)
    {
        m_metrics = metrics;
    }

    public IAggregateMetric[] getAggregateMetrics()
    {
        return m_metrics;
    }
}
