/* Stand-in for the domain management client API (not the vendor's code): the dotted name of a metric, e.g.
 * "memory.Used"; an instance metric's instances add one more component. */
package com.bradetec.mf.common.metrics;

import java.io.Serializable;

public interface IMetricIdentity extends Serializable
{
    IMetricIdentity[] EMPTY_METRIC_IDENTITY_ARRAY = new IMetricIdentity[0];

    String getName();

    String[] getNameComponents();

    /** True if this names an instance (or the instance pattern "*") of the given instance metric. */
    boolean isInstanceOf(IMetricIdentity metric);
}
