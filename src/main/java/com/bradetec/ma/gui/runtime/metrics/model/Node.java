/*
 * A leaf node for a metric that has no instances, holding the metric's IMetricInfo. Its
 * description comes from that info. An AlertsModel is created on first request, and only when the
 * metric supports high or low threshold alerts; otherwise getAlertsModel returns null.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.mf.common.metrics.IMetricInfo;

public final class Node 
	extends AbstractNode
    implements IAlertsProvider
{
	private AlertsModel m_alertsModel = null;
	
	Node( IMetricInfo metricInfo, String name )
	{
		super( metricInfo, false, name );
	}
    
    public String getDescription()
    {
        IMetricInfo metricInfo = (IMetricInfo) userObject;
        return metricInfo.getDescription();
    }
    
    public boolean supportsAlerts()
    {
        IMetricInfo metricInfo = (IMetricInfo) super.getUserObject();
        return ( metricInfo.supportsHighThresholdAlerts() || metricInfo.supportsLowThresholdAlerts() );
    }
    
    public AlertsModel getAlertsModel()
    {
        // This is re-evaluated on each call, and the same model is returned every time once it
        // exists.
        if ( supportsAlerts() )
        {
            if ( m_alertsModel == null )
                m_alertsModel = new AlertsModel();
            return m_alertsModel;
        }
        return null;
    }    
}
