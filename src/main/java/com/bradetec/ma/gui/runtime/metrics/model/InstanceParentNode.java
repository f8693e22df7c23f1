/*
 * A tree node for an instance metric that holds its IMetricInfo and, in the aggregate model, has
 * one InstanceNode child per instance. Its alerts model is created on first request, and only when
 * the metric supports high or low threshold alerts; otherwise getAlertsModel returns null.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.common.metrics.IMetricInfo;

public final class InstanceParentNode 
	extends AbstractParentNode
    implements IAlertsProvider
{
	private AlertsModel m_alertsModel = null;
	
	InstanceParentNode( IMetricInfo metricInfo, String name )
	{
		super( metricInfo, name );
	}
    
    public String getDescription()
    {
        // userObject is the inherited field holding the IMetricInfo given to the constructor.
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
        // This is checked on every call, so getAlertsModel returns null when the metric does not
        // support alerts, even if a model was created earlier.
        if ( supportsAlerts() )
        {
            if ( m_alertsModel == null )
                m_alertsModel = new AlertsModel();
            return m_alertsModel;
        }
        return null;
    }    
}
