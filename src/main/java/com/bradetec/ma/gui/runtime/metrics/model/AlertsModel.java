/*
 * Holds the alerts set for one metric node and splits the alerts' threshold values into low and
 * high lists. The set is stored by reference, so changes the caller makes to it later are seen
 * here.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.mf.common.metrics.IAlert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AlertsModel 
{
    private HashSet m_alerts = null;
    
    public AlertsModel()
    {
    }
    
    public void setAlerts( HashSet alerts )
    {
        m_alerts = alerts;
    }
    
    public HashSet getAlerts()
    {
        // Created lazily so callers always get a set they can add to; setAlerts(null) brings this
        // path back.
        if ( m_alerts == null )
            m_alerts = new HashSet();
        return m_alerts;
    }
    
    /**
     * Returns a new list on each call, holding one Long for each alert that is not a
     * high-threshold alert, in the set's iteration order. With no set it returns an empty list.
     */
    public ArrayList getLowThresholdValues()
    {
        ArrayList thresholdValues = new ArrayList( 0 );
        
        if ( m_alerts != null )
        {
            for ( Iterator it = m_alerts.iterator(); it.hasNext(); )
            {
                IAlert alert = (IAlert) it.next();
                if ( !alert.isHighThreshold() )
                    thresholdValues.add( new Long( alert.getThresholdValue() ) );
            }
        }
        return thresholdValues;
    }
    
    /**
     * The counterpart of getLowThresholdValues: it returns a new list on each call with one Long
     * for each high-threshold alert, and an empty list when there is no set.
     */
    public ArrayList getHighThresholdValues()
    {
        ArrayList thresholdValues = new ArrayList( 0 );
        
        if ( m_alerts != null )
        {
            for ( Iterator it = m_alerts.iterator(); it.hasNext(); )
            {
                IAlert alert = (IAlert) it.next();
                if ( alert.isHighThreshold() )
                    thresholdValues.add( new Long( alert.getThresholdValue() ) );
            }
        }
        return thresholdValues;
    }
    
}
