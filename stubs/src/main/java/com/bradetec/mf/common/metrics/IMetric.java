/* Stand-in for the domain management client API (not the vendor's code): one value of a metric and when it was taken. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IMetric extends Serializable
{
    IMetricIdentity getMetricIdentity();

    long getValue();

    long getCurrencyTimestamp();
}
