/*
 * Carries one aggregate metric result to value listeners, with the component's ObjectName as the
 * event source and the collection ID the poll used. Each getter except getCollectionID reads
 * straight from the wrapped IAggregateMetric, so no values are copied when the event is built.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.mf.common.metrics.IAggregateMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;

import java.util.EventObject;

import javax.management.ObjectName;

public class AggregateValueUpdatedEvent extends EventObject implements IValueUpdatedEvent
{
    private static final boolean DEBUG = false;

    // Members
    private IAggregateMetric m_metric = null;
    
    /**
     * The collection configuration ID of the poll that produced this result.
     */
    private String m_collectionID = null;
    
    // Constructors
    AggregateValueUpdatedEvent( ObjectName componentName, IAggregateMetric metric, String collectionID )
    {
        super( componentName );
        m_metric = metric;
        m_collectionID = collectionID;
    }
    
    public String [] getSources()
    {
        return m_metric.getSources();
    }
    
    public IMetricIdentity getMetricId()
    {
        return m_metric.getMetricIdentity();
    }
    
    public long[] getValues()
    {
        return m_metric.getValues();
    }
    
    public long getCurrencyTimestamp()
    {
        return m_metric.getCurrencyTimestamp();
    }
    
    public String getCollectionID()
    {
        return m_collectionID;
    }
    
}
