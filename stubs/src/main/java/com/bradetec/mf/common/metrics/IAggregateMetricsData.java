/* Stand-in for the domain management client API (not the vendor's code): the values a collection returns for a poll. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IAggregateMetricsData extends Serializable
{
    IAggregateMetric[] getAggregateMetrics();
}
