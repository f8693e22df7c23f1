/*
 * Builds a tree of metric nodes for one remote component from metric descriptions whose dotted
 * names are split into components, and keeps that tree in step with the component by invoking
 * named operations on it through the MBean connector. Enable and disable requests first collect
 * identities from the chosen subtree, then send them, and then call refreshTree, which re-reads
 * active, enabled and alert state and rewrites leaf flags, instance children and alert sets. Value
 * listeners registered per identity drive a daemon Timer: the first listener starts a repeating
 * ValueUpdater, which fetches data for every watched identity, hands each value to its listeners
 * and reschedules itself. Removing the last listener cancels the timer and sets it to null, which
 * every running task checks before doing more work. Poll failures are remembered per canonical
 * name, so a run of failures with the same exception class is reported once.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.common.metrics.IAlert;
import com.bradetec.mf.common.metrics.IMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.IMetricsData;
import com.bradetec.mf.common.metrics.MetricsFactory;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mx.util.Sorter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.ObjectName;

/**
 * The tree root, connector, component name, canonical name, listener map and remote signatures
 * used below are inherited from AbstractMetricsModel.
 */
public class MetricsModel extends AbstractMetricsModel {
    
    /**
     * Modes for how disableMetric treats an InstanceParentNode in the selected subtree: NONE sends
     * nothing for it, ALL sends the instances the component reports as enabled, and WILDCARD (also
     * any unknown value) sends the "*" identity.
     */
    public static final int DISABLE_INSTANCE_NONE = 0;
    public static final int DISABLE_INSTANCE_ALL = 1;
    public static final int DISABLE_INSTANCE_WILDCARD = 2;
    
    /**
     * Set by constructTree when any metric is an instance metric; refreshTree asks for enabled
     * metrics only when this is true.
     */
    private boolean m_hasInstanceMetrics = false;
    /**
     * Set by constructTree when any metric supports a high or low threshold alert; refreshTree
     * asks for enabled alerts only when this is true.
     */
    private boolean m_hasMetricAlertsSupport = false;
    /**
     * Created lazily as a daemon timer; null means polling has stopped, and ValueUpdater checks
     * for this before and during each poll.
     */
    private Timer m_pollTimer;
    /**
     * Maps the canonical name to the last poll exception; an entry blocks repeated reports of the
     * same exception class and is removed after a successful poll.
     */
    private HashMap m_pollFailures = new HashMap();
    
    /**
     * One argument array is reused for every getMetricsData call: slot 0 is replaced with the
     * identities to poll before each call, and slot 1 stays Boolean.FALSE.
     */
    private Object[] m_pollParams = new Object[] {null, Boolean.FALSE};
    
    /**
     * Type names matching m_pollParams, in the same order, for the remote getMetricsData
     * invocation.
     */
    private static final String[] POLL_SIGNATURE = new String[] {
        IMetricIdentity[].class.getName(),
        Boolean.class.getName()
    };
    
    /**
     * Signature for enableAlerts and disableAlerts, which each take a single IAlert array.
     */
    private static final String[] ALERTS_SIGNATURE = new String[] {
        IAlert[].class.getName(),
    };
    
    public MetricsModel(IRemoteMBeanServer connector, ObjectName componentName, IMetricInfo[] metrics) throws Exception {
        super(connector, componentName, metrics);
        // update both disables nodes the new list no longer covers and builds the tree from the
        // same array.
        update(metrics);
    }
    
    /**
     * Reconciles the existing tree with a new metric list: any node no longer backed by a metric
     * is disabled on the component, and then nodes for the new metrics are added.
     */
    public void update(IMetricInfo[] metrics) {
        Sorter.sort(metrics, this, metrics.length);
    
        Enumeration nodes = m_treeRootNode.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            AbstractNode node = (AbstractNode)nodes.nextElement();
            // The root holds no metric, so it has no name to check.
            if (node == m_treeRootNode) {
                continue;
            }
            
            String name = null;
            // Node and InstanceParentNode carry an IMetricInfo, while ParentNode and InstanceNode
            // are built with a bare IMetricIdentity, so the name is read differently.
            if (node instanceof Node || node instanceof InstanceParentNode) {
                name = ((IMetricInfo)node.getUserObject()).getMetricIdentity().getName();
            } else {
                name = ((IMetricIdentity)node.getUserObject()).getName();
            }
            
            // A node survives when some metric name starts with its name; for example a ParentNode
            // "a.b" stays while "a.b.c" is still listed.
            if (!inList(metrics, name)) {
                try {
                    disableMetric(node);
                } catch (Exception ex) {
                    // A failure is only printed, so the remaining nodes are still checked and the
                    // tree is still rebuilt.
                    ex.printStackTrace();
                }
            }
        }
        
        // constructTree reuses children that already exist with the same name component, so only
        // new metrics add nodes.
        constructTree(metrics);
    }
    
    /**
     * Returns true at the first metric whose full name starts with name; an empty array gives
     * false.
     */
    private boolean inList(IMetricInfo[] metrics, String name) {
        boolean contains = false;
        for (int i = 0; i < metrics.length; i++) {
            if (metrics[i].getMetricIdentity().getName().startsWith(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    
    
    /**
     * Sends the identities under node to enableMetrics, then re-reads the component state and
     * repaints the node, its ancestors and its descendants.
     */
    public void enableMetric(AbstractNode node) throws Exception {
        // A set drops duplicate identities gathered from the subtree before they are sent.
        HashSet ids = new HashSet();
        setIdentities(node, ids, true, DISABLE_INSTANCE_NONE);
        IMetricIdentity[] metricInstances = (IMetricIdentity[])ids.toArray(new IMetricIdentity[ids.size()]);
        
        m_connector.invoke(m_componentName, "enableMetrics", new Object[] {metricInstances}, METRIC_IDS_SIGNATURE);
        
        node.setEnabled(true);
        // refreshTree runs after the local flag is set, so the state reported by the component
        // overrides it for leaves and instance children.
        refreshTree();
        
        // setParentEnabled is called after the refresh so ancestor state is derived from the
        // updated children.
        node.setParentEnabled();
        
        // Notifies the node and each ancestor, stopping before the root.
        for (AbstractNode parent = node; parent != m_treeRootNode; parent = (AbstractNode)parent.getParent()) {
            super.nodeChanged(parent);
        }
        // depthFirstEnumeration includes the node itself as well as every descendant.
        for (Enumeration children = node.depthFirstEnumeration(); children.hasMoreElements(); ) {
            super.nodeChanged((AbstractNode)children.nextElement());
        }
        super.nodeChanged(node);
    }
    
    /**
     * Enables one identity per pattern under the instance metric; a "*" pattern also runs
     * enableMetric so the parent and its subtree show as enabled. An empty list sends an empty
     * array and changes no node flags.
     */
    public void enableInstancePatterns(InstanceParentNode node, List patterns) throws Exception {
        updateInstancePatterns("enableMetrics", node, patterns);
        if (patterns.contains("*")) {
            enableMetric(node);
        } else if (patterns.size() > 0) {
            node.setParentEnabled();
        }
    }
    
    /**
     * Only the given pattern identities are disabled; no wildcard handling or parent state change
     * happens here.
     */
    public void disableInstancePatterns(InstanceParentNode node, List patterns) throws Exception {
        updateInstancePatterns("disableMetrics", node, patterns);
    }
    
    /**
     * Each pattern becomes the last name component after the node's own components; for example
     * node components [jvm, threads] with pattern "pool-1" give the identity [jvm, threads,
     * pool-1].
     */
    private void updateInstancePatterns(String method, InstanceParentNode node, List patterns) throws Exception {
        node.getUserObject();
        String[] nameComponents = ((IMetricInfo)node.getUserObject()).getMetricIdentity().getNameComponents();
        String[] expanded = new String[nameComponents.length + 1];
        System.arraycopy(nameComponents, 0, expanded, 0, nameComponents.length);
        int lastIndex = expanded.length - 1;
        
        HashSet list = new HashSet();
        Iterator patternIt = patterns.iterator();
        while (patternIt.hasNext()) {
            // Each identity is built from a fresh copy of the array, so setting the last slot for
            // the next pattern cannot alter an identity already created.
            expanded = expanded.clone();
            expanded[lastIndex] = (String)patternIt.next();
            IMetricIdentity identity = MetricsFactory.createMetricIdentity(expanded);
            list.add(identity);
        }
        // When the pattern list is empty the shared empty array is returned and sent as is.
        IMetricIdentity[] ids = (IMetricIdentity[])list.toArray(IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY);
        m_connector.invoke(m_componentName, method, new Object[] {ids}, METRIC_IDS_SIGNATURE);
        
        // refreshTree rebuilds this node's instance children, so the whole subtree structure is
        // reported as changed.
        refreshTree();
        super.nodeStructureChanged(node);
    }
    
    /**
     * Returns the instance names the component reports for this metric, in the order it returns
     * them, as a modifiable list.
     */
    public List getInstances(InstanceParentNode node) throws Exception {
        IMetricIdentity identity = ((IMetricInfo)node.getUserObject()).getMetricIdentity();
        String[] patterns = (String[])m_connector.invoke(m_componentName, "getInstanceMetricNames",
                        new Object[] {identity}, METRIC_ID_SIGNATURE);
        ArrayList list = new ArrayList(patterns.length);
        for (int i = 0; i < patterns.length; i++) {
            list.add(patterns[i]);
        }
        return list;
    }
    
    /**
     * Asks the component for the enabled identities under this metric and returns the last name
     * component of each, such as "*" for the wildcard or a single instance name.
     */
    public String[] getEnabledMetricsPatterns(InstanceParentNode node) throws Exception {
        IMetricIdentity identity = ((IMetricInfo)node.getUserObject()).getMetricIdentity();
        IMetricIdentity[] metricIds = (IMetricIdentity[])m_connector.invoke(m_componentName, "getEnabledMetrics",
                        new Object[] {new IMetricIdentity[] {identity}}, METRIC_IDS_SIGNATURE);
        String[] patterns = new String[metricIds.length];
        for (int i = 0; i < metricIds.length; i++) {
            String[] parts = metricIds[i].getNameComponents();
            patterns[i] = parts[parts.length - 1];
        }
        return patterns;
    }
    
    /**
     * By default every instance currently enabled under an instance parent is disabled as well.
     */
    public void disableMetric(AbstractNode node) throws Exception {
        disableMetric(node, DISABLE_INSTANCE_ALL);
    }
    
    /**
     * Sends the identities under node to disableMetrics, prunes instance children locally by node
     * type, then refreshes and marks the node disabled.
     */
    public void disableMetric(AbstractNode node, int disableInstances) throws Exception {
        HashSet ids = new HashSet();
        setIdentities(node, ids, false, disableInstances);
        IMetricIdentity[] metricInstances = (IMetricIdentity[])ids.toArray(new IMetricIdentity[ids.size()]);
        
        m_connector.invoke(m_componentName, "disableMetrics", new Object[] {metricInstances}, METRIC_IDS_SIGNATURE);
        
        // A single instance node is removed from its parent at once; the refresh below rebuilds
        // instance children from the component's reported state.
        if (node instanceof InstanceNode) {
            InstanceParentNode parent = (InstanceParentNode)node.getParent();
            parent.remove(node);
            super.nodeStructureChanged(parent);
        } else if (node instanceof InstanceParentNode) {
            // An instance parent loses all children, and the refresh adds back any instances the
            // component still reports as enabled or active.
            node.removeAllChildren();
            refreshTree();
            super.nodeStructureChanged(node);
        } else if (node instanceof ParentNode) {
            // Instance parents are collected first and cleared afterwards, so the tree is not
            // changed while its enumeration is still running.
            ArrayList clean = new ArrayList();
            for (Enumeration children = node.depthFirstEnumeration(); children.hasMoreElements(); ) {
                AbstractNode child = (AbstractNode)children.nextElement();
                if (child instanceof InstanceParentNode) {
                    clean.add(child);
                }
            }
            for (int i = clean.size() - 1; i >= 0; i--) {
                ((InstanceParentNode)clean.get(i)).removeAllChildren();
                super.nodeStructureChanged((InstanceParentNode)clean.get(i));
            }
            refreshTree();
            super.nodeChanged(node);
        }

        // The flag is set after the structural changes and followed by another refresh, so leaf
        // flags again come from the component.
        node.setEnabled(false);
        refreshTree();
        
        node.setParentEnabled();
        super.nodeChanged(node);
    }
    
    /**
     * Builds the node path for each metric: for "jvm.memory.used", ParentNodes "jvm" (identity
     * "jvm") and "memory" (identity "jvm.memory") and a leaf "used" that holds the IMetricInfo.
     * The leaf is an InstanceParentNode for instance metrics and a Node otherwise.
     */
    private void constructTree(IMetricInfo[] metricsInfo) {
        // Both flags are recomputed from this array alone, and refreshTree uses them to decide
        // which remote queries to make.
        m_hasInstanceMetrics = false;
        m_hasMetricAlertsSupport = false;
        
        for (int i = 0; i < metricsInfo.length; i++) {
            AbstractParentNode parent = m_treeRootNode;
            String[] nameComponents = metricsInfo[i].getMetricIdentity().getNameComponents();
            StringBuffer parentName = new StringBuffer();
            for (int j = 0; j < nameComponents.length; j++) {
                if (j == nameComponents.length - 1) {
                    // If this is the last component of the name, then we
                    // must be at a leaf node
                    boolean instance = metricsInfo[i].isInstanceMetric();
                    if (instance) {
                        m_hasInstanceMetrics = true;
                    }
                    
                    if (metricsInfo[i].supportsHighThresholdAlerts() || metricsInfo[i].supportsLowThresholdAlerts()) {
                        m_hasMetricAlertsSupport = true;
                    }
                    
                    // An existing leaf with the same name component is kept with its original
                    // IMetricInfo, not replaced.
                    if (parent.getChild(nameComponents[j]) == null) {
                        parent.add(instance ? new InstanceParentNode(metricsInfo[i], nameComponents[j]) : new Node(metricsInfo[i], nameComponents[j]));
                    }
                    continue;
                }

                // parentName grows to the dotted prefix up to the current component and becomes
                // the identity of a new ParentNode.
                if (j > 0) {
                    parentName.append('.');
                }
                parentName.append(nameComponents[j]);

                // If the child does not exist, then create it.
                AbstractParentNode child = (AbstractParentNode)parent.getChild(nameComponents[j]);
                if (child == null) {
                    child = new ParentNode(MetricsFactory.createMetricIdentity(parentName.toString()), nameComponents[j]);
                    parent.add(child);
                }

                parent = child;                
            }            
        }
    }
    
    /**
     * Re-reads active metrics, plus enabled metrics and enabled alerts when this model has any,
     * then applies them to the tree. setLeafNodeStates removes entries from these sets as it
     * matches them to nodes.
     */
    public void refreshTree() throws Exception {
        IMetricIdentity[] active = null,
                        enabled = null;
        IAlert[] enabledAlerts = null;
        active = (IMetricIdentity[])m_connector.invoke(m_componentName, "getActiveMetrics", SINGLE_NULL_ARG, METRIC_IDS_SIGNATURE);
        
        if (m_hasInstanceMetrics) {
            enabled = (IMetricIdentity[])m_connector.invoke(m_componentName, "getEnabledMetrics", SINGLE_NULL_ARG, METRIC_IDS_SIGNATURE);
        } else {
            // Without instance metrics only the active list is needed, so the remote query is
            // skipped.
            enabled = IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY;
        }
        
        if (m_hasMetricAlertsSupport) {
            enabledAlerts = (IAlert[])m_connector.invoke(m_componentName, "getEnabledAlerts", SINGLE_NULL_ARG, METRIC_IDS_SIGNATURE);
        } else {
            enabledAlerts = new IAlert[0];
        }
        
        HashSet enabledList = new HashSet();
        for (int i = 0; i < enabled.length; i++) {
            enabledList.add(enabled[i]);
        }
        
        HashSet activeList = new HashSet(active.length);
        for (int i = 0; i < active.length; i++) {
            activeList.add(active[i]);
        }
        
        // Alerts are grouped by metric identity: a high alert at 100 and a low alert at 5 for one
        // metric become one entry holding a set of two.
        HashMap alertsList = new HashMap();
        for (int i = 0; i < enabledAlerts.length; i++) {
            HashSet alerts = (HashSet)alertsList.get(enabledAlerts[i].getMetricIdentity());
            if (alerts == null) {
                alerts = new HashSet();
                alertsList.put(enabledAlerts[i].getMetricIdentity(), alerts);
            }
            alerts.add(enabledAlerts[i]);
        }
        
        setLeafNodeStates(m_treeRootNode, enabledList, activeList, alertsList);
        // setParentEnabled is called for a Node only when its parent differs from the one before,
        // which skips repeated calls for consecutive leaves sharing a parent.
        ParentNode lastParent = null;
        for (Enumeration e = m_treeRootNode.depthFirstEnumeration(); e.hasMoreElements(); ) {
            AbstractNode node = (AbstractNode)e.nextElement();
            if (node instanceof Node) {
                ParentNode parent = (ParentNode)node.getParent();
                if (parent != null && parent != lastParent) {
                    lastParent = parent;
                    node.setParentEnabled();
                }
            }
        }
    }
    
    /**
     * Collects into ids what must be sent to the component for node: a Node's own identity, every
     * child's identities for a ParentNode, the parent identity plus the node's text for an
     * InstanceNode, and, for an InstanceParentNode, what the enable flag and disable mode choose.
     */
    private void setIdentities(AbstractNode node, HashSet ids, boolean enable, int disableInstances) {
        if (node instanceof Node) {
            ids.add(((IMetricInfo)node.getUserObject()).getMetricIdentity());
        } else if (node instanceof ParentNode) {
            for (Enumeration e = ((ParentNode)node).children(); e.hasMoreElements();) {
                setIdentities((AbstractNode)e.nextElement(), ids, enable, disableInstances);
            } 
        } else if (node instanceof InstanceParentNode) {
            if (enable) {
                // Enabling an instance metric always sends its "*" identity, which covers every
                // instance.
                ids.add(MetricsFactory.createMetricIdentity(((IMetricInfo)node.getUserObject()).getMetricIdentity(), "*"));
            } else {
                switch (disableInstances) {
                    case DISABLE_INSTANCE_NONE:
                        break;
                    case DISABLE_INSTANCE_ALL:
                        try {
                            IMetricIdentity identity = ((IMetricInfo)node.getUserObject()).getMetricIdentity();
                            // In the ALL mode the component is queried for the enabled instances
                            // under this metric, so each one is disabled by its own identity.
                            IMetricIdentity[] matching = (IMetricIdentity[])m_connector.invoke(m_componentName, "getEnabledMetrics", 
                                            new Object[] {new IMetricIdentity[] {identity}}, METRIC_IDS_SIGNATURE);
                            for (int i = 0; i < matching.length; i++) {
                                ids.add(matching[i]);
                            }
                        } catch (Exception e) {
                            // on failure no instance identities are added
                        }
                        break;
                    case DISABLE_INSTANCE_WILDCARD:
                    default:
                        ids.add(MetricsFactory.createMetricIdentity(((IMetricInfo)node.getUserObject()).getMetricIdentity(), "*"));
                }
            }
        } else if (node instanceof InstanceNode) {
            ids.add(MetricsFactory.createMetricIdentity(((IMetricInfo)((InstanceParentNode)node.getParent()).getUserObject()).getMetricIdentity(),
                        node.toString()));
        }
    }
    
    /**
     * high and low must be non-null here: createAlertArray accepts null, but the loops below read
     * their lengths. The node must be an IAlertsProvider, and its local alert set is updated only
     * after the remote call returns.
     */
    public void enableAlerts(AbstractNode parentNode, Long[] high, Long[] low) throws Exception {
        // An InstanceNode holds a bare identity, while other nodes hold an IMetricInfo that
        // carries one.
        IMetricIdentity parentMetricId = (parentNode instanceof InstanceNode) ? (IMetricIdentity)parentNode.getUserObject() : (((IMetricInfo)parentNode.getUserObject()).getMetricIdentity());
        Object[] args = new Object[] { createAlertArray(parentMetricId, high, low) };
        m_connector.invoke(m_componentName, "enableAlerts", args, ALERTS_SIGNATURE);
        
        HashSet alerts = ((IAlertsProvider)parentNode).getAlertsModel().getAlerts();
        for (int i = 0; i < high.length; i++) {
            alerts.add(MetricsFactory.createAlert(parentMetricId, true, high[i]));
        }
        for (int i = 0; i < low.length; i++) {
            alerts.add(MetricsFactory.createAlert(parentMetricId, false, low[i]));
        }
        super.nodeChanged(parentNode);
    }
    
    /**
     * For each value, the first local alert with the same direction and threshold is removed after
     * the component has accepted the request.
     */
    public void disableAlerts(AbstractNode parentNode, Long[] high, Long[] low) throws Exception {
        IMetricIdentity parentMetricId = (parentNode instanceof InstanceNode) ? (IMetricIdentity)parentNode.getUserObject() : (((IMetricInfo)parentNode.getUserObject()).getMetricIdentity());
        Object[] args = new Object[] { createAlertArray(parentMetricId, high, low) };
        m_connector.invoke(m_componentName, "disableAlerts", args, ALERTS_SIGNATURE);
        
        HashSet alerts = ((IAlertsProvider)parentNode).getAlertsModel().getAlerts();
        for (int i = 0; i < high.length; i++) {
            removeAlert(alerts, true, high[i].longValue());
        }
        for (int i = 0; i < low.length; i++) {
            removeAlert(alerts, false, low[i].longValue());
        }
        super.nodeChanged(parentNode);
    }
    
    /**
     * Fills the array from the end: lows go last and highs first, each kept in its given order.
     * For high [90, 95] and low [10] the size is 3, so low 10 goes to index 2, then 95 to index 1
     * and 90 to index 0.
     */
    private IAlert[] createAlertArray(IMetricIdentity id, Long[] high, Long[] low) {
        int i = (high == null ? 0 : high.length) + (low == null ? 0 : low.length);
        IAlert[] alerts = new IAlert[i];
        
        if (low != null) {
            for (int k = low.length-1; k >= 0; k--) {
                alerts[--i] = MetricsFactory.createAlert(id, false, low[k]);
            }
        }
        
        if (high != null) {
            for (int k = high.length-1; k >= 0; k--) {
                alerts[--i] = MetricsFactory.createAlert(id, true, high[k]);
            }
        }
        return alerts;
    }
    
    /**
     * Removes at most one matching alert, and returns right after the direct set.remove, because
     * continuing a HashSet iterator after that change would throw ConcurrentModificationException.
     */
    private void removeAlert(HashSet set, boolean isHigh, long threshold) {
        Iterator alert = set.iterator();
        while (alert.hasNext()) {
            IAlert current = (IAlert)alert.next();
            if (current.isHighThreshold() == isHigh && current.getThresholdValue() == threshold) {
                set.remove(current);
                return;
            }
        }
    }
    
    /**
     * Applies the fetched state to the subtree and consumes matched entries from the sets and map.
     * A Node is enabled only when its identity is active.
     */
    private void setLeafNodeStates(AbstractNode parent, HashSet enabledList, HashSet activeList, HashMap alertsList) {
        if (parent instanceof Node) {
            IMetricIdentity id = ((IMetricInfo)parent.getUserObject()).getMetricIdentity();
            boolean active = activeList.remove(id);
            ((Node)parent).setEnabled(active);
            addAlerts(parent, id, alertsList);
        } else if (parent instanceof ParentNode) {
            Enumeration children = ((ParentNode)parent).children();
            while (children.hasMoreElements()) {
                setLeafNodeStates((AbstractNode)children.nextElement(), enabledList, activeList, alertsList);
            }
        } else if (parent instanceof InstanceNode) {
            // An instance node is kept if its identity is active or enabled, and is removed from
            // the tree otherwise.
            boolean keep = activeList.remove(parent.getUserObject());
            if (!keep) {
                keep = enabledList.remove(parent.getUserObject());
                if (!keep) {
                    parent.removeFromParent();
                }
            }
        } else if (parent instanceof InstanceParentNode) {
            // Instance children are rebuilt from scratch on each refresh, first from the enabled
            // set and then from the active set.
            parent.removeAllChildren();
            IMetricIdentity id = ((IMetricInfo)parent.getUserObject()).getMetricIdentity();
            addAlerts(parent, id, alertsList);
            HashMap instances = new HashMap();
            buildInstanceNodes(parent, id, instances, enabledList, false);
            // The active pass runs second, so for an identity found in both sets its node in the
            // map is replaced by one marked enabled.
            buildInstanceNodes(parent, id, instances, activeList, true);
            if (instances.size() > 0) {
                // Instance nodes are ordered with Sorter, this model being passed as its second
                // argument, before they are attached and given their own alerts.
                Object[] sorted = Sorter.sort(instances.values().toArray(), this, instances.size());
                for (int k = 0; k < sorted.length; k++) {
                    parent.add((InstanceNode)sorted[k]);
                    addAlerts((InstanceNode)sorted[k], (IMetricIdentity)((InstanceNode)sorted[k]).getUserObject(), alertsList);
                }
            }
            nodeStructureChanged(parent);
        }
    }
    
    /**
     * The set is copied into an array first, so removing matched identities from the set does not
     * disturb the loop. Identities that are not instances of id are left in the set.
     */
    private void buildInstanceNodes(AbstractNode parent, IMetricIdentity id, HashMap instances, Set ids, boolean active) {
        IMetricIdentity[] keys = (IMetricIdentity[])ids.toArray(IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY);
        for (int i = 0; i < keys.length; i++) {
            IMetricIdentity key = keys[i];
            if (keys[i].isInstanceOf(id) && keys[i].toString().indexOf("*") > -1) {
                // if id is an instance wildcard, i.e. "threadCount:*",
                // enable the parent node, and do not add any sub-nodes
                parent.setEnabled(true);
                parent.setParentEnabled();
            } else if (keys[i].isInstanceOf(id)) {
                // A matched identity leaves the set so no later node consumes it; the node is
                // named by the last name component, its instance name.
                ids.remove(keys[i]);
                String[] parts = keys[i].getNameComponents();
                InstanceNode instanceNode = 
                            new InstanceNode(keys[i], parts[parts.length - 1]);
                instanceNode.setEnabled(active);
                instances.put(keys[i], instanceNode);
            }
        }
    }
    
    /**
     * The alert group is removed from the map when it is taken, so each group goes to one node at
     * most; when there is no group the node's alerts model is left as it is.
     */
    private void addAlerts(AbstractNode node, IMetricIdentity id, HashMap alerts) {
        if (node instanceof IAlertsProvider) {
            HashSet specificAlerts = (HashSet)alerts.remove(id);
            if (specificAlerts != null) {
                ((IAlertsProvider)node).getAlertsModel().setAlerts(specificAlerts);
            }
        }
    }
    
    /**
     * Schedules one immediate, non-repeating fetch for the given identities; a null or empty array
     * schedules nothing.
     */
    public void refreshMetricValues(IMetricIdentity[] identities) {
        if (identities != null && identities.length > 0) {
        	if (m_pollTimer == null) {
        		m_pollTimer = new Timer(true);
        	}
            m_pollTimer.schedule(new ValueUpdater(this, identities), new Date(System.currentTimeMillis()));
        }
    }
    
    
    /**
     * Runs under the listener map lock. The first listener added to an empty map starts the
     * repeating poll at once, while later ones are picked up by the next poll; a listener added
     * twice for one metric is kept once.
     */
    public void addValueListener(IMetricIdentity metric, IValueListener l) {
        synchronized (m_valueListeners) {
            boolean first = m_valueListeners.isEmpty();
            HashSet listeners = (HashSet)m_valueListeners.get(metric);
            if (listeners == null) {
                listeners = new HashSet();
                m_valueListeners.put(metric, listeners);
            }
            
            listeners.add(l);
            updateNode(metric);
            
            if (m_pollTimer == null) {
                m_pollTimer = new Timer(true);
            }
            if (first) {
                m_pollTimer.schedule(new ValueUpdater(this), new Date(System.currentTimeMillis()));
            }
        }
    }
    
    /**
     * Drops a metric's entry when its last listener goes, and once the map is empty cancels the
     * timer and sets it to null, which stops the polling task.
     */
    public void removeValueListener(IMetricIdentity metric, IValueListener l) {
        synchronized (m_valueListeners) {
            HashSet listeners = (HashSet)m_valueListeners.get(metric);
            if (listeners != null) {
                listeners.remove(l);
                if (listeners.size() == 0) {
                    m_valueListeners.remove(metric);
                }
                updateNode(metric);
            }
            
            if (m_valueListeners.size() == 0) {
                if (m_pollTimer != null) {
                    m_pollTimer.cancel();
                    m_pollTimer = null;
                }
            }
        }
    }
    
    /**
     * A TimerTask that either polls every watched identity and reschedules itself (m_id null, not
     * one-off) or fetches a fixed set of identities once.
     */
    private static class ValueUpdater extends TimerTask {
        private MetricsModel model;
        private boolean m_oneoff;
        private IMetricIdentity[] m_id;
        
        public ValueUpdater(MetricsModel model) {
            this(model, null, false);
        }
        
        public ValueUpdater(MetricsModel model, IMetricIdentity[] id) {
            this(model, id, true);
        }
        
        protected ValueUpdater(MetricsModel model, IMetricIdentity[] id, boolean oneoff) {
            this.model = model;
            m_id = id;
            m_oneoff = oneoff;
        }
        
        public void run() {
            // Polling was cancelled before this run started.
            if (model.m_pollTimer == null) {
                return;
            }            
            
            if (m_id == null) {
                // The repeating task polls exactly the identities that have listeners at this
                // moment.
                model.m_pollParams[0] = model.m_valueListeners.keySet().toArray(IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY);
            } else {
                model.m_pollParams[0] = m_id;
            }
                        
            try {
                IMetricsData data = (IMetricsData)model.m_connector.invoke(model.m_componentName, "getMetricsData", model.m_pollParams, POLL_SIGNATURE);
                // Checked again because the last listener may have been removed during the remote
                // call.
                if (model.m_pollTimer == null) {
                    return;
                }
                
                IMetric[] metrics = data.getMetrics();
                for (int i = 0; i < metrics.length; i++) {
                    HashSet listeners = null;
                    synchronized (model.m_valueListeners) {
                        // Only the lookup holds the map lock; listeners are called outside it.
                        listeners = (HashSet)model.m_valueListeners.get(metrics[i].getMetricIdentity());
                    }
                    if (listeners != null) {
                        Iterator iter = listeners.iterator();
                        ValueUpdatedEvent wrapper = new ValueUpdatedEvent(model.m_componentName, metrics[i]);
                        // The timer is checked before each listener, so a cancellation during
                        // dispatch stops further delivery.
                        while (model.m_pollTimer != null && iter.hasNext()) {
                            if (model.m_pollTimer == null) {
                                return;
                            }
                            ((IValueListener)iter.next()).valueUpdated(wrapper);
                        }
                    }
                }
                
                // Remove any entries in the failure map upon success
                model.m_pollFailures.remove(model.m_canonicalName);
            } catch (Exception ex) {
                Exception existingException = (Exception)model.m_pollFailures.get(model.m_canonicalName);
                // A failure is reported only when no failure is recorded or the class differs;
                // three IOExceptions in a row give one message, and a different exception class
                // after them gives another.
                if (existingException == null || ex.getClass() != existingException.getClass()) {
                    MgmtConsole.getMgmtConsole().notifyMessage(3, "Failed to collect metrics from " +
                                    model.m_componentName, ex, false);
                    
                    model.m_pollFailures.put(model.m_canonicalName, ex);
                }
            }
            
            // Only the repeating task schedules a successor; one-off fetches end here.
            if (!m_oneoff) {
                // Polling frequency in seconds that the watchers keep (from preferences, or set in
                // their Options), the shortest when several watch this component, converted to
                // milliseconds. A frequency of zero would make the loop below never advance.
                int secs = Integer.MAX_VALUE;
                synchronized (model.m_valueListeners) {
                    for (Iterator sets = model.m_valueListeners.values().iterator(); sets.hasNext(); ) {
                        for (Iterator iter = ((HashSet)sets.next()).iterator(); iter.hasNext(); ) {
                            // Every registered listener must also be an IMetricWatcher here. With
                            // no listeners secs stays Integer.MAX_VALUE.
                            secs = Math.min(secs, ((IMetricWatcher)iter.next()).getPollFrequency());
                        }
                    }
                }
                // The long multiplier keeps large values from overflowing, as Integer.MAX_VALUE
                // times 1000 would in int arithmetic.
                long phase = secs * 1000L;
                // The next run stays on the grid of the original schedule and skips missed slots.
                // Scheduled at 10,000 ms with a phase of 5,000 and now at 21,200, the loop passes
                // 15,000 and 20,000 and settles on 25,000.
                long period = scheduledExecutionTime() + phase;
                
                while (period <= System.currentTimeMillis()) {
                    period = period + phase;
                }
                
                // Schedule the next execution
                model.m_pollTimer.schedule(new ValueUpdater(model), new Date(period));
            }
            
            // The identity array is dropped once the run is finished.
            m_id = null;
        }
    }
}
