package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.mf.common.metrics.IMetricIdentity;

/**
 * Leaf node for one instance of an instance metric, holding the instance's IMetricIdentity. Its
 * parent is the InstanceParentNode of the metric.
 */
public final class InstanceNode 
	extends AbstractNode
    implements IAlertsProvider
{
	private AlertsModel m_alertsModel = null;
	
	InstanceNode( IMetricIdentity metricIdentity, String name )
	{
		super( metricIdentity, false, name );
	}
    
    public String getDescription()
    {
        return "Metric instance \"" + ((IMetricIdentity) userObject).getName() + "\"";
    }
    
    /**
     * An instance supports the alerts its metric supports.
     */
    public boolean supportsAlerts()
    {
        // An instance that is not under an InstanceParentNode supports no alerts.
        return ( parent instanceof InstanceParentNode ) && ( (InstanceParentNode) parent ).supportsAlerts();
    }
    
    public AlertsModel getAlertsModel()
    {
        // Built on first request and then kept, so every later call returns the same model; none
        // is built while alerts are unsupported.
        if ( supportsAlerts() )
        {
            if ( m_alertsModel == null )
                m_alertsModel = new AlertsModel();
            return m_alertsModel;
        }
        return null;
    }    
}
