/* Stand-in for the domain management client API (not the vendor's code): the description of one metric. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;

public final class MetricInfo implements IMetricInfo
{
    private final IMetricIdentity m_metric;
    private final String m_description;
    private final boolean m_instance;
    private final boolean m_highAlerts;
    private final boolean m_lowAlerts;

    public MetricInfo(IMetricIdentity metric, String description, boolean instance, boolean highAlerts, boolean lowAlerts)
    {
        m_metric = metric;
        m_description = description;
        m_instance = instance;
        m_highAlerts = highAlerts;
        m_lowAlerts = lowAlerts;
    }

    public IMetricIdentity getMetricIdentity()
    {
        return m_metric;
    }

    public String getDescription()
    {
        return m_description;
    }

    public boolean isInstanceMetric()
    {
        return m_instance;
    }

    public boolean supportsHighThresholdAlerts()
    {
        return m_highAlerts;
    }

    public boolean supportsLowThresholdAlerts()
    {
        return m_lowAlerts;
    }
}
