/* Stand-in for the domain management client API (not the vendor's code): makes metric identities and alerts. */
package com.bradetec.mf.common.metrics;

import com.bradetec.mf.common.metrics.impl.Alert;
import com.bradetec.mf.common.metrics.impl.MetricIdentity;

public final class MetricsFactory
{
    private MetricsFactory()
    {
    }

    /** From a dotted name; "" makes the empty identity. */
    public static IMetricIdentity createMetricIdentity(String name)
    {
        return new MetricIdentity(name.length() == 0 ? new String[0] : name.split("\\."));
    }

    public static IMetricIdentity createMetricIdentity(String[] nameComponents)
    {
        return new MetricIdentity(nameComponents.clone());
    }

    /** The identity of one instance (or of the pattern "*") of an instance metric. */
    public static IMetricIdentity createMetricIdentity(IMetricIdentity metric, String instance)
    {
        String[] parts = metric.getNameComponents();
        String[] name = new String[parts.length + 1];
        System.arraycopy(parts, 0, name, 0, parts.length);
        name[parts.length] = instance;
        return new MetricIdentity(name);
    }

    public static IAlert createAlert(IMetricIdentity metric, boolean highThreshold, long threshold)
    {
        return new Alert(metric, highThreshold, threshold);
    }
}
