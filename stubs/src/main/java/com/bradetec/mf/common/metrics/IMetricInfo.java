/* Stand-in for the domain management client API (not the vendor's code): what a component tells about one of its metrics. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IMetricInfo extends Serializable
{
    IMetricIdentity getMetricIdentity();

    String getDescription();

    boolean isInstanceMetric();

    boolean supportsHighThresholdAlerts();

    boolean supportsLowThresholdAlerts();
}
