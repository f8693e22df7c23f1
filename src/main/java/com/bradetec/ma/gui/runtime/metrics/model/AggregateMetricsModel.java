/*
 * Builds a tree of metrics for one collection configuration on a remote component and polls
 * aggregate values for the metrics that have listeners. update prunes nodes whose metrics are
 * gone, then constructTree adds nodes for new metrics, asking the remote component for instance
 * names. Listeners are kept in the inherited m_valueListeners map, keyed by metric identity. The
 * first listener starts a daemon Timer that runs AggregateResultUpdater, which fetches data, sends
 * events and reschedules itself. Removing the last listener cancels the timer and sets m_pollTimer
 * to null, which every pending or running poll checks before it goes on.
 */
package com.bradetec.ma.gui.runtime.metrics.model;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.comm.InvokeTimeoutCommsException;
import com.bradetec.mf.comm.InvokeTimeoutException;
import com.bradetec.mf.common.metrics.IAggregateMetric;
import com.bradetec.mf.common.metrics.IAggregateMetricsData;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mx.util.IEmptyArray;
import com.bradetec.mx.util.Sorter;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.ObjectName;

public class AggregateMetricsModel
    extends AbstractMetricsModel
{
    /**
     * Reset to false at the start of each constructTree and set to true when any metric in that
     * pass is an instance metric.
     */
    private boolean m_hasInstanceMetrics = false;
    /**
     * Created lazily as a daemon timer; null means polling is stopped, and AggregateResultUpdater
     * checks for that before and after its remote call.
     */
    private Timer m_pollTimer;
    /**
     * Set after the first failure is reported so later failures only print a stack trace; cleared
     * again by a successful poll.
     */
    private boolean m_pollLostComms = false;
    /**
     * The identities sent in the most recent poll, replaced at the start of each run.
     */
    private IMetricIdentity [] m_pollParams = { null }; // array containing single null item
    /**
     * Sent as the first argument of every remote invoke this model makes.
     */
    private String m_collectionConfigID = null;

    public AggregateMetricsModel( IRemoteMBeanServer connector, ObjectName componentName, IMetricInfo [] monitoredMetrics,
                                  String collectionID )
        throws Exception
    {
        super( connector, componentName, monitoredMetrics );
        
        // This must be assigned before update runs, because update fetches instance names remotely
        // with this ID.
        m_collectionConfigID = collectionID;
        update( monitoredMetrics );
    }
    
    /**
     * Reconciles the tree with a new metric list by removing stale nodes, adding missing ones, and
     * enabling every leaf.
     */
    public void update( IMetricInfo [] monitoredMetrics )
    {
        Sorter.sort( monitoredMetrics, this, monitoredMetrics.length );

        // The enumeration is copied into a list first so that nodes can be removed from the tree
        // during the loop without disturbing the traversal.
        Enumeration e = Collections.enumeration( Collections.list( m_treeRootNode.depthFirstEnumeration() ) );

        while ( e.hasMoreElements() )
        {
            AbstractNode node = (AbstractNode) e.nextElement();
            if ( node == m_treeRootNode )
                continue;
        
            String metricName = null;
            boolean inList = false;
            // Node and InstanceParentNode carry an IMetricInfo; ParentNode and InstanceNode carry
            // a bare IMetricIdentity.
            if ( node instanceof Node || node instanceof InstanceParentNode )
            {
                IMetricInfo info = (IMetricInfo) node.getUserObject();
                metricName = info.getMetricIdentity().getName();
            }
            else
            {
                IMetricIdentity metricId = (IMetricIdentity) node.getUserObject();
                metricName = metricId.getName();
            }
        
            if ( node instanceof InstanceNode )
            {
                // An instance node is kept only if its name still matches an instance that the
                // remote component reports for its parent metric, so each instance node costs one
                // remote call here.
                inList = inInstancesList( (InstanceParentNode) node.getParent(), metricName ); 
            }
            else
            {
                // This is a prefix match, so a group such as "jvm.heap" stays while any monitored
                // metric name begins with it.
                inList = inList( monitoredMetrics, metricName );
            }
        
            if ( !inList )
            {
                // Leaves lose their listeners before removal so that polling stops asking for
                // them; groups are removed only once they have no children left.
                if ( node instanceof Node || node instanceof InstanceNode )
                {
                    AbstractParentNode parent = (AbstractParentNode) node.getParent();
                    removeValueListener( node );
                    parent.remove( node );
                    super.nodeChanged( parent );
                }
                else if ( ( node instanceof ParentNode || node instanceof InstanceParentNode ) && node.getChildCount() == 0 )
                {
                    AbstractParentNode parent = (AbstractParentNode) node.getParent();                                
                    parent.remove( node );
                    super.nodeChanged( parent );
                }
            }
        }
        
        // Existing children are found by name and reused, so calling update repeatedly does not
        // create duplicate nodes.
        constructTree( monitoredMetrics );
        
        enableChildren();
    }
    
    /**
     * Builds "<parent metric name>.<instance>" for each instance and compares it with metricName;
     * for example, parent "cpu.load" with instances {"n1","n2"} matches "cpu.load.n1". Returns
     * false when the remote call yields no instances.
     */
    private boolean inInstancesList( InstanceParentNode instanceParent, String metricName )
    {
        boolean inList = false;
        IMetricInfo metricInfo = (IMetricInfo) instanceParent.getUserObject();
        IMetricIdentity metric = metricInfo.getMetricIdentity();
        String [] instances = getInstanceMetricNames( metric );
        String metricStartString = metric.getName();
        for ( int i = 0; i < instances.length; i++ )
        {
            String compareFullName = metricStartString + "." + instances[i];
            if ( compareFullName.equals( metricName ) )
            {
                inList = true;
                break;
            }
        }
        return inList;
    }

    /**
     * Returns true as soon as any monitored metric name starts with metricName, and false for an
     * empty array.
     */
    private boolean inList (IMetricInfo[] monitoredMetrics, String metricName)
    {
        boolean inList = false;
        for ( int i = 0; i < monitoredMetrics.length; i++ )
        {
            IMetricInfo info = monitoredMetrics[i];
            if ( info.getMetricIdentity().getName().startsWith( metricName ) )
            {
                inList = true;
                break;
            }
        }
        return inList;
    }
    
    public String getCollectionConfigID()
    {
        return m_collectionConfigID;
    }
    
    /**
     * Walks each metric's name components from the root. A ParentNode is created for each
     * component except the last, named by the components so far joined with dots; for example,
     * {"jvm","heap","used"} gives groups "jvm" and "jvm.heap" and then a leaf "used".
     */
    private void constructTree( IMetricInfo [] metricInfos )
    {
        m_hasInstanceMetrics = false;
        
        for ( int metricInfoIndex = 0; metricInfoIndex < metricInfos.length; metricInfoIndex++ )
        {
            AbstractParentNode currentNode = m_treeRootNode;
            IMetricIdentity mi = metricInfos[metricInfoIndex].getMetricIdentity();
            String [] nameComponents = mi.getNameComponents();
        
            // build tree of name components for this metric
            StringBuffer sb = new StringBuffer();
            for ( int nameCompIndex = 0; nameCompIndex < nameComponents.length; nameCompIndex++ )
            {
                // This is tested first, so a name with a single component becomes a leaf directly
                // under the root.
                if ( nameCompIndex == nameComponents.length - 1 ) // last name component
                {
                    boolean hasInstances = metricInfos[metricInfoIndex].isInstanceMetric();
                    if ( hasInstances )
                        m_hasInstanceMetrics = true;
                    
                    // A child that already exists under this name is kept as it is, along with the
                    // IMetricInfo it was created with.
                    if ( currentNode.getChild( nameComponents[ nameCompIndex ] ) == null )
                    {
                        currentNode.add( hasInstances ? new InstanceParentNode( metricInfos[metricInfoIndex], nameComponents[ nameCompIndex ] )
                                                      : new Node( metricInfos[metricInfoIndex], nameComponents[ nameCompIndex ] ) );
                    }
                    if ( hasInstances )
                    {
                        // The cast relies on the existing child of this name being an
                        // InstanceParentNode.
                        InstanceParentNode instanceNodeParent = (InstanceParentNode) currentNode.getChild( nameComponents[ nameCompIndex ] );
                        IMetricInfo metricInfo = (IMetricInfo) instanceNodeParent.getUserObject();
                        IMetricIdentity metric = (IMetricIdentity) metricInfo.getMetricIdentity();
                        String [] instances = getInstanceMetricNames( metric );
                        for ( int instIndex = 0; instIndex < instances.length; instIndex++ )
                        {
                            if ( instanceNodeParent.getChild( instances[instIndex] ) == null )
                            {
                                // Each instance gets its own identity, derived from the parent
                                // metric and the instance name, so that it can be polled and
                                // listened to separately.
                                IMetricIdentity miInstance = MetricsFactory.createMetricIdentity( metric, instances[instIndex] );
                                instanceNodeParent.add( new InstanceNode( miInstance, instances[instIndex] ) );
                            }
                        }
                    }
                }
                else if ( nameCompIndex > 0 )
                {
                    // Components after the first need a separating dot; the first component is
                    // appended without one.
                    sb.append( '.' );
                    sb.append( nameComponents[ nameCompIndex ] );
                    AbstractParentNode theChild = (AbstractParentNode) currentNode.getChild( nameComponents[ nameCompIndex ] );
                    if ( theChild == null )
                    {
                        IMetricIdentity metricIdentity = MetricsFactory.createMetricIdentity( sb.toString() );
                        theChild = new ParentNode( metricIdentity,
                                                    nameComponents[ nameCompIndex ] );
                        currentNode.add( theChild );
                    }
                    currentNode = theChild;
                }
                else 
                {
                    sb.append( nameComponents[ nameCompIndex ] );
                    AbstractParentNode theChild = (AbstractParentNode) currentNode.getChild( nameComponents[ nameCompIndex ] );
                    if ( theChild == null )
                    {
                        IMetricIdentity metricIdentity = MetricsFactory.createMetricIdentity( sb.toString() );
                        theChild = new ParentNode( metricIdentity,
                                                    nameComponents[ nameCompIndex ] );
                        currentNode.add( theChild );
                    }
                    currentNode = theChild;
                }
            }
        }
    }
    
    /**
     * Asks the remote component for the instance names of a metric in this collection. Any
     * exception, including a wrong return type, leaves the empty array, so the instance parent
     * gets no children and update prunes its instance nodes.
     */
    private String [] getInstanceMetricNames( IMetricIdentity metric )
    {
        String [] instanceNames = IEmptyArray.EMPTY_STRING_ARRAY;
        try 
        {
            String methodName = "getInstanceMetricNames";
            String [] signature = { String.class.getName(), IMetricIdentity.class.getName() };
            Object [] params = { m_collectionConfigID, metric } ;
            instanceNames = (String []) m_connector.invoke( m_componentName, methodName, params, signature );
        } 
        catch ( Exception e )
        {
            // on failure the metric is treated as having no instances
        }
        return instanceNames;
    }
    
    /**
     * Only leaves, meaning Node and InstanceNode, are enabled; grouping nodes keep whatever state
     * they already have.
     */
    private void enableChildren()
    {
        Enumeration e = m_treeRootNode.depthFirstEnumeration();

        while ( e.hasMoreElements() )
        {
            AbstractNode node = (AbstractNode) e.nextElement();
            if ( node instanceof Node || node instanceof InstanceNode )
                node.setEnabled( true );
        }
    }
    
    /**
     * Fetches the current metric list from the remote component; if the invoke fails, the
     * exception propagates before the tree is touched. Afterwards the whole tree is announced as
     * structurally changed.
     */
    public void refreshTree()
        throws Exception
    {
        String methodName = "getMonitoredMetricsInfo";
        String [] signature = { String.class.getName() };
        Object [] params = { m_collectionConfigID } ;
        
        IMetricInfo [] monitoredMetrics = (IMetricInfo[]) m_connector.invoke( m_componentName, methodName, params, signature );
        
        update( monitoredMetrics );
        super.nodeStructureChanged( m_treeRootNode );
    }

    /**
     * A poll task. The no-argument form polls every metric that has listeners and reschedules
     * itself; the array form polls the given identities once. A null m_ids means the listener
     * table supplies the identities.
     */
    private class AggregateResultUpdater extends TimerTask
    {
        private IMetricIdentity [] m_ids = null;
        private boolean m_oneoff = false;
        /**
         * The look-back window in milliseconds, worked out on each run as 1000 times the
         * preference in seconds; the default of 60 gives 60000.
         */
        private int m_backPeriod;

        public AggregateResultUpdater()
        {
            this( null, false );
        }
        
        public AggregateResultUpdater( IMetricIdentity [] metric )
        {
            this( metric, true );
        }
        
        protected AggregateResultUpdater( IMetricIdentity [] metric, boolean oneOff )
        {
            m_ids = metric;
            m_oneoff = oneOff;
        }
        
        public void run()
        {
            if ( m_pollTimer == null )
                return;
            
            if ( m_ids == null )
            {
                // Takes a snapshot of the metric identities that currently have listeners.
                m_pollParams = (IMetricIdentity []) m_valueListeners.keySet().toArray( IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY );
            }
            else
            {
                m_pollParams = m_ids;
            }

            try
            {
                // The request passes the collection ID, the identities, the current time and the
                // back period.
                int pollFreq = PreferenceManager.getInstance().getInt( "preferences.metrics", "aggrPollFrequencySecs", 60 );
                m_backPeriod = 1000 * pollFreq;
                IAggregateMetricsData resultSet = 
                    (IAggregateMetricsData) m_connector.invoke( m_componentName, 
                                                                "getAggregateMetricsData",
                                                                new Object[] { m_collectionConfigID, m_pollParams, new Long( System.currentTimeMillis() ), new Long( m_backPeriod ) },
                                                                new String[] { String.class.getName(), IMetricIdentity[].class.getName(),
                                                                               Long.class.getName(), Long.class.getName() } );
                // Listeners may have been removed while the remote call was waiting, so polling is
                // checked again before any events are sent.
                if ( m_pollTimer == null )
                    return;

                IAggregateMetric [] metrics = resultSet.getAggregateMetrics();
                for ( int i = 0; i < metrics.length; i++ )
                {
                    HashSet set = null;
                    
                    synchronized ( m_valueListeners )
                    {
                        set = (HashSet) m_valueListeners.get( metrics[i].getMetricIdentity() );
                    }

                    if ( set == null )
                        continue;
                        
                    Iterator it = set.iterator();
                    // One event is shared by every listener of this metric.
                    AggregateValueUpdatedEvent e = new AggregateValueUpdatedEvent( m_componentName, metrics[i], getCollectionConfigID() );
                    while ( m_pollTimer != null && it.hasNext() )
                    {
                        if ( m_pollTimer == null )
                            return;
                        ( (IValueListener) it.next() ).valueUpdated( e );
                    }
                }
                                
                m_pollLostComms = false;
            }
            catch ( Exception e )
            {
                e.printStackTrace();

                // only notify the user on the first failure
                if ( !( (Object) e instanceof InvokeTimeoutCommsException ) &&
                     !( e instanceof InvokeTimeoutException ) && 
                     !m_pollLostComms )
                {
                    // Timeout exceptions never produce a user notification; other exceptions
                    // produce one only until a poll succeeds.
                    MgmtConsole.getMgmtConsole().notifyMessage( 3,
                                                                "Failed to collect metrics from " + m_componentName,
                                                                e,
                                                                false );
                    m_pollLostComms = true;
                }
            }
            
            // don't reschedule, just return if we are to be a one off
            if ( m_oneoff )
                return;
                
            // The preference is read again so that a changed poll frequency applies to the next
            // run.
            int pollFreq2 = PreferenceManager.getInstance().getInt( "preferences.metrics", "aggrPollFrequencySecs", 60 );
            // used as delta for rescheduling
            long delay = 1000 * pollFreq2;

            // next run relative to this run's scheduled start
            long nextRun = this.scheduledExecutionTime() + delay;
            
            // skip any run times that have already passed
            long now = System.currentTimeMillis();
            // Example: with a scheduled start t, a delay of 60000 and now at t+90000, t+60000 has
            // already passed, so nextRun moves to t+120000.
            while ( nextRun <= now )
            {
                // fast forward to next valid time
                nextRun += delay;
            }

            if ( m_pollTimer == null )
                return;
            // A fresh task is scheduled because a java.util.Timer will not schedule the same
            // TimerTask twice.
            m_pollTimer.schedule( new AggregateResultUpdater(), new Date( nextRun ) );
        
            // null out parameters so later polls take their params from
            // the listeners table
            m_ids = null;
        }
    }

    /**
     * Null or empty input is ignored. Otherwise the given identities are polled once, immediately,
     * without rescheduling, and the timer is created if needed.
     */
    public void refreshMetricValues( IMetricIdentity [] metricNames )
    {
        if ( metricNames != null && metricNames.length > 0 )
        {
            if ( m_pollTimer == null )
                m_pollTimer = new Timer( true );
            m_pollTimer.schedule( new AggregateResultUpdater( metricNames ), new Date( System.currentTimeMillis() ) );
        }
    }
    
    public void addValueListener( IMetricIdentity metricId, IValueListener listener )
    {
        synchronized ( m_valueListeners )
        {
            // This is measured before the insert, so the polling loop starts only when the table
            // goes from empty to non-empty; later listeners are picked up by the running loop,
            // which reads the table on each run.
            boolean firstListener = m_valueListeners.size() == 0;
            HashSet listeners = (HashSet) m_valueListeners.get( metricId );
            
            if ( listeners == null )
            {
                listeners = new HashSet();
                m_valueListeners.put( metricId, listeners );
            }
            // Adding a listener that is already registered for this metric has no effect, because
            // the set ignores duplicates.
            listeners.add( listener );
            updateNode( metricId );
            if ( m_pollTimer == null )
                m_pollTimer = new Timer( true );
            if ( firstListener )
            {
                m_pollTimer.schedule( new AggregateResultUpdater(), new Date( System.currentTimeMillis() ) );
            }
        }
    }

    /**
     * Drops one listener and the metric's entry once its set is empty. When the table is empty the
     * timer is cancelled, even if metricId was not registered.
     */
    public void removeValueListener( IMetricIdentity metricId, IValueListener listener )
    {
        synchronized ( m_valueListeners )
        {
            HashSet listeners = (HashSet) m_valueListeners.get( metricId );

            if ( listeners != null )
            {
                listeners.remove( listener );
                if ( listeners.size() == 0 )
                {
                    m_valueListeners.remove( metricId );
                }
                updateNode( metricId );
            }

            if ( m_valueListeners.size() == 0 && m_pollTimer != null )
            {
                // Cancelling discards any scheduled poll, and setting the field to null makes a
                // poll already running stop at its next check.
                m_pollTimer.cancel();
                m_pollTimer = null;
            }
        }
    }
    
    /**
     * Used when update prunes a leaf. It drops every listener of that leaf's metric at once, not
     * just one, and stops polling if no listeners remain.
     */
    private void removeValueListener( AbstractNode node )
    {
        IMetricIdentity metricId = null;
        
        if ( node instanceof InstanceNode )
        {
            // An InstanceNode holds its identity directly; a Node holds an IMetricInfo that wraps
            // it.
            metricId = (IMetricIdentity) node.getUserObject();
        }
        else
        {
            IMetricInfo info = (IMetricInfo) node.getUserObject();
            metricId = info.getMetricIdentity();
        }
        
        if ( !hasValueListeners( metricId ) )
            return;
        
        synchronized ( m_valueListeners )
        {
            HashSet listeners = (HashSet) m_valueListeners.get( metricId );

            if ( listeners != null )
            {
                listeners.clear();
                if ( listeners.size() == 0 )
                {
                    m_valueListeners.remove( metricId );
                }
                updateNode( metricId );
            }

            if ( m_valueListeners.size() == 0 && m_pollTimer != null )
            {
                m_pollTimer.cancel();
                m_pollTimer = null;
            }
        }
    }
    
}
