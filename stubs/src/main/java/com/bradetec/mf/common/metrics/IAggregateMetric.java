/* Stand-in for the domain management client API (not the vendor's code): the values of one metric across the
 * components of a collection, one per source. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IAggregateMetric extends Serializable
{
    IMetricIdentity getMetricIdentity();

    /** Canonical names of the components the values come from. */
    String[] getSources();

    long[] getValues();

    long getCurrencyTimestamp();
}
