/*
 * Tree model base for the metrics of one remote component, holding the server connector, the
 * component's ObjectName and a placeholder root node under which subclasses build the tree.
 * getInstances asks the remote component for the instance names of a metric. updateNode finds the
 * tree node for a metric identity and schedules a change notification for it. A table of value
 * listeners, guarded by its own lock, maps each metric identity to its listeners. Subclasses
 * supply tree building, value refresh and listener registration.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mx.util.ICollationKeyProvider;
import com.bradetec.mx.util.Sorter;

import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.management.ObjectName;
import javax.swing.tree.DefaultTreeModel;

public abstract class AbstractMetricsModel extends DefaultTreeModel implements ICollationKeyProvider
{
    IRemoteMBeanServer m_connector;
    ObjectName m_componentName;
    String m_canonicalName; // CanonicalName version of m_componentName
    ParentNode m_treeRootNode;

    /**
     * Type-name signatures passed to the connector's invoke, naming a single IMetricIdentity or an
     * IMetricIdentity array parameter.
     */
    static final String[] METRIC_ID_SIGNATURE = { IMetricIdentity.class.getName() };
    static final String[] METRIC_IDS_SIGNATURE = { IMetricIdentity[].class.getName() };
    static final Object[] SINGLE_NULL_ARG = { null };

    /**
     * Each value is a HashSet of listeners; readers here lock the table while they look up and
     * read the set.
     */
    Hashtable m_valueListeners = new Hashtable(); // set of IValueListener objects keyed by IMetricIdentity

    public AbstractMetricsModel(IRemoteMBeanServer connector, ObjectName compID, IMetricInfo[] allInfo) throws Exception
    {
        // The root's identity and label are empty strings, so the root is only a container for the
        // real nodes.
        super(new ParentNode(MetricsFactory.createMetricIdentity(""), "")); // tree root is a bogus node
        m_connector = connector;
        m_componentName = compID;
        m_canonicalName = m_componentName.getCanonicalName();
        m_treeRootNode = (ParentNode)super.getRoot();
    }

    /*
     * @see com.bradetec.mx.util.ICollationKeyProvider#getCollationKey(java.lang.Object)
     */
    public CollationKey getCollationKey(Object object)
    {
        // IMetricInfo sorts by its metric name and InstanceNode by its toString text; any other
        // object throws, even though the message mentions only IMetricInfo.
        if(object instanceof IMetricInfo) {
            return Sorter.COLLATOR.getCollationKey(((IMetricInfo) object).getMetricIdentity().getName());
        }
        else if(object instanceof InstanceNode) {
            return Sorter.COLLATOR.getCollationKey(object.toString());
        }
        else
            throw new IllegalArgumentException("Expected instance of IMetricInfo");
    }

    public ObjectName getComponentName()
    {
        return m_componentName;
    }

    public List getInstances(InstanceParentNode node) throws Exception
    {
        IMetricIdentity metric = ((IMetricInfo)node.getUserObject()).getMetricIdentity();

        // Calls the remote getInstanceMetricNames operation with the node's metric identity and
        // expects an array of instance names back.
        String[] ret = (String[]) m_connector.invoke(m_componentName, "getInstanceMetricNames", new Object[] {
                metric }, 
                METRIC_ID_SIGNATURE);

        // The returned list holds the names as Strings, in the order the remote call gave them.
        ArrayList instanceNodes = new ArrayList(ret.length);

        for(int index = 0; index < ret.length; index++)
            instanceNodes.add(ret[index]);

        return instanceNodes;
    }

    public boolean hasValueListeners(IMetricIdentity info)
    {
        HashSet listeners;

        synchronized (m_valueListeners)
        {
            listeners = (HashSet)m_valueListeners.get(info);

            // A metric with no set and a metric with an empty set both report no listeners.
            if(listeners == null)
                return false;
            else
                return !listeners.isEmpty();
        }
    }

    // Get newly updated node and notify the tree of its change.
    protected void updateNode(IMetricIdentity metricID)
    {
        // Depth-first walk over every node below and including the root.
        for(Enumeration e = m_treeRootNode.depthFirstEnumeration(); e.hasMoreElements();)
        {
            AbstractNode nodeUpdate = (AbstractNode)e.nextElement();
            IMetricIdentity targetID = null;

            // Node and InstanceParentNode carry an IMetricInfo while InstanceNode carries the
            // identity itself; any other node leaves targetID null and is skipped.
            if(nodeUpdate instanceof Node || nodeUpdate instanceof InstanceParentNode)
                targetID = ((IMetricInfo)nodeUpdate.getUserObject()).getMetricIdentity();
            else if(nodeUpdate instanceof InstanceNode)
                targetID = (IMetricIdentity)nodeUpdate.getUserObject();

            if(targetID != null && targetID.equals(metricID))
            {
                // The node is copied to a final local so the anonymous Runnable can capture it.
                final AbstractNode updatedNode = nodeUpdate;
                // nodeChanged is handed to Helper.invoke as a Runnable rather than called directly
                // from this method.
                Helper.invoke(new Runnable() {
                    public void run() {
                        nodeChanged(updatedNode);
                    }
                });
                // Only the first matching node is notified; the walk stops there.
                break;
            }
        }
    }

    public abstract void update(IMetricInfo[] allInfo);
    public abstract void refreshTree() throws Exception;
    public abstract void refreshMetricValues(IMetricIdentity[] allMetrics);
    public abstract void addValueListener(IMetricIdentity metric, IValueListener listener);
    public abstract void removeValueListener(IMetricIdentity metric, IValueListener listener);
}
