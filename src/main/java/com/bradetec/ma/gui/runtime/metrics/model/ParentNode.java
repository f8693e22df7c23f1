/*
 * A grouping node for one dotted name prefix; it holds an identity built from that prefix and
 * describes itself by quoting the node's string form inside fixed text.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.common.metrics.IMetricIdentity;

public final class ParentNode 
	extends AbstractParentNode
{
	ParentNode( IMetricIdentity metricIdentity, String name )
	{
		super( metricIdentity, name );
	}
    
    public String getDescription()
    {
        return new StringBuffer()
                    .append( "Metric grouping for \"" )
                    .append( super.toString() )
                    .append( "\" metrics" )
                    .toString();
    }
}
