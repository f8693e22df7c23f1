/* Stand-in for the domain management client API (not the vendor's code): a threshold on a metric that raises a
 * notification when the value crosses it (upwards for a high threshold, downwards for a low one). */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IAlert extends Serializable
{
    IMetricIdentity getMetricIdentity();

    boolean isHighThreshold();

    long getThresholdValue();
}
