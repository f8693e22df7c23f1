/* Stand-in for the domain management client API (not the vendor's code): one metric aggregated across the
 * components of a collection. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IAggregateMetric extends Serializable
{
    IMetricIdentity getMetricIdentity();

    /** Canonical names of the components the values come from. */
    String[] getSources();

    /** The total, average, maximum and minimum of the sources' values, in that order. */
    long[] getValues();

    long getCurrencyTimestamp();
}
