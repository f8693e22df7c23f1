/* Stand-in for the domain management client API (not the vendor's code): a metric name held as its components. */
package com.bradetec.mf.common.metrics.impl;

import com.bradetec.mf.common.metrics.IMetricIdentity;

import java.util.Arrays;

public final class MetricIdentity implements IMetricIdentity
{
    private final String[] m_name;

    public MetricIdentity(String[] name)
    {
        m_name = name;
    }

    public String getName()
    {
        return String.join(".", m_name);
    }

    public String[] getNameComponents()
    {
        return m_name.clone();
    }

    public boolean isInstanceOf(IMetricIdentity metric)
    {
        String[] parent = metric.getNameComponents();
        return m_name.length == parent.length + 1 && Arrays.equals(m_name, 0, parent.length, parent, 0, parent.length);
    }

    public boolean equals(Object other)
    {
        return other instanceof MetricIdentity && Arrays.equals(m_name, ((MetricIdentity)other).m_name);
    }

    public int hashCode()
    {
        return Arrays.hashCode(m_name);
    }

    public String toString()
    {
        return getName();
    }
}
