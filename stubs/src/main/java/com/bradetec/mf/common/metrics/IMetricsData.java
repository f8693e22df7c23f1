/* Stand-in for the domain management client API (not the vendor's code): the values a component returns for a poll. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IMetricsData extends Serializable
{
    IMetric[] getMetrics();
}
