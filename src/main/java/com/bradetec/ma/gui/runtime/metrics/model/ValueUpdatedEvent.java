/*
 * Carries a single metric value to listeners, with the component's ObjectName as the event source;
 * each getter reads straight from the wrapped IMetric.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.mf.common.metrics.IMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;

import java.util.EventObject;

import javax.management.ObjectName;

public class ValueUpdatedEvent extends EventObject implements IValueUpdatedEvent
{
    // Members
    private IMetric m_metric = null;

    // Constructors
    ValueUpdatedEvent( ObjectName componentName, IMetric metric )
    {
        super( componentName );
        // Only the reference is kept, so the getters report whatever the metric returns when they
        // are called.
        m_metric = metric;
    }
    
    public IMetricIdentity getMetricId()
    {
        return m_metric.getMetricIdentity();
    }
    
    public long getValue()
    {
        return m_metric.getValue();
    }
    
    public long getCurrencyTimestamp()
    {
        return m_metric.getCurrencyTimestamp();
    }
}
