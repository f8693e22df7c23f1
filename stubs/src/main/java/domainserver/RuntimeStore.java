/*
 * Stand-in for the domain's management server (not the real product): the runtime of the domain.
 * Its containers and components are those the directory configures; each has a state that start,
 * stop and reload change, sending the state notifications to the sessions that subscribed to the
 * runtime (and, for the agent manager's subscribers, to the agent manager). Each container keeps a
 * log that grows with what happens, the agent manager a central log of the whole domain. Metric
 * values are read from this process (memory, threads, uptime, requests served); enabled metrics,
 * alerts and notification subscriptions are kept per component. Any runtime of a container reads
 * and clears that container's log.
 *
 * A collection is a configuration whose MEMBERS attribute lists the config paths of components
 * (a list, or a comma-separated string). A component asked about a collection aggregates its
 * members' metrics and forwards their notifications from then on.
 *
 * Targets are MBean names: "Domain.Container:ID=Component" for a component, ":ID=AGENT" for the
 * container itself, "Domain.AGENT MANAGER:ID=AGENT MANAGER" for the agent manager.
 * "Domain.DIRECTORY SERVICE:ID=DIRECTORY SERVICE" is handed to the directory.
 */
package domainserver;

import com.bradetec.mf.common.Version;
import com.bradetec.mf.common.metrics.IAggregateMetric;
import com.bradetec.mf.common.metrics.IAlert;
import com.bradetec.mf.common.metrics.IMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;
import com.bradetec.mf.common.metrics.impl.AggregateMetric;
import com.bradetec.mf.common.metrics.impl.AggregateMetricsData;
import com.bradetec.mf.common.metrics.impl.Metric;
import com.bradetec.mf.common.metrics.impl.MetricInfo;
import com.bradetec.mf.common.metrics.impl.MetricsData;
import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IIdentity.ConfigIdentity;
import com.bradetec.mf.common.runtime.impl.CanonicalName;
import com.bradetec.mf.common.runtime.impl.ComponentIdentity;
import com.bradetec.mf.common.runtime.impl.ComponentState;
import com.bradetec.mf.common.runtime.impl.ContainerIdentity;
import com.bradetec.mf.common.runtime.impl.ContainerState;
import com.bradetec.mf.jmx.client.MFNotification;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotificationFilter;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public class RuntimeStore implements Store
{
    static final short UNKNOWN = 0;
    static final short OFFLINE = 1;
    static final short STARTING = 2;
    static final short ONLINE = 3;
    static final short STOPPING = 4;

    private static final String AGENT = "AGENT";
    private static final String AGENT_MANAGER = "AGENT MANAGER";
    private static final String DIRECTORY_SERVICE = "DIRECTORY SERVICE";
    private static final long TRANSITION_MILLIS = 500;
    private static final long ALERT_CHECK_MILLIS = 5000;

    /** Trace mask bits: what a runtime writes to its container's log besides its life cycle. */
    private static final int TRACE_REQUESTS = 1;
    private static final int TRACE_NOTIFICATIONS = 2;
    private static final String TRACE_VALUES = TRACE_REQUESTS + "=Requests," + TRACE_NOTIFICATIONS + "=Notifications";
    private static final String[] ERROR_LEVEL_TEXT = { "No error", "Severe", "Error", "Warning" };

    private static final String ALERT_HIGH = "system.alert.High";
    private static final String ALERT_LOW = "system.alert.Low";

    /** The metrics every runtime offers: name, description, instance metric, high and low alerts. */
    private static final Object[][] METRICS = {
        { "memory.Used", "Heap memory the server process uses (bytes)", false, true, true },
        { "memory.Max", "Largest heap the server process may use (bytes)", false, false, false },
        { "threads.Count", "Threads running in the server process", false, true, true },
        { "runtime.Uptime", "Seconds since the runtime was started", false, true, false },
        { "requests.Total", "Requests served for the runtime since its metrics were reset", false, true, false },
        { "requests.ByOperation", "Requests served for the runtime per operation since its metrics were reset", true, true, false },
        { "requests.ServerTotal", "Requests the management server has served since it started", false, true, false },
    };

    private static final CompositeType LOG_EXTRACT_TYPE;
    static
    {
        try
        {
            LOG_EXTRACT_TYPE = new CompositeType("LogExtract", "Part of a container log and the log's size",
                new String[] { "LogExtract", "LogFileSize" }, new String[] { "Log text", "Log size" },
                new OpenType<?>[] { SimpleType.STRING, SimpleType.LONG });
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final DomainServer m_server;
    private final String m_host;
    private final Map<String, Container> m_containers = new LinkedHashMap<>();
    private final Map<String, Map<String, Subscription>> m_subscriptions = new HashMap<>();
    private final StringBuilder m_centralLog = new StringBuilder();
    private final ScheduledExecutorService m_timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Runtime timer");
        t.setDaemon(true);
        return t;
    });
    private long m_sequence;

    public RuntimeStore(DomainServer server)
    {
        m_server = server;
        String host;
        try
        {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            host = "localhost";
        }
        m_host = host;
        synchronized (this)
        {
            sync();
            // the domain comes up with every container running, and the components that start with it
            for (Container k : m_containers.values())
            {
                k.agent.started = System.currentTimeMillis();
                k.agent.state = ONLINE;
                for (Component c : k.components.values())
                {
                    if (!autoStart(c)) continue;
                    c.started = k.agent.started;
                    c.state = ONLINE;
                    log(c, "Component started");
                }
                log(k.agent, "Container started on " + m_host);
            }
        }
        m_timer.scheduleWithFixedDelay(this::checkAlerts, ALERT_CHECK_MILLIS, ALERT_CHECK_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Drops the subscriptions of a session that logged out. */
    public synchronized void sessionClosed(String session)
    {
        m_subscriptions.remove(session);
    }

    public Object invoke(String session, String target, String operation, Object[] args) throws Exception
    {
        CanonicalName name = new CanonicalName(target);
        if (DIRECTORY_SERVICE.equals(name.getContainerName()))
        {
            return m_server.getDirectory().invoke(session, "DS", operation, args);
        }
        synchronized (this)
        {
            sync();
            boolean agentManager = AGENT_MANAGER.equals(name.getContainerName())
                && m_server.getDirectory().getDomainName().equals(name.getDomainName());
            Component c = agentManager ? null : find(name);
            if (!agentManager && c == null) throw new InstanceNotFoundException(target + " is not in the domain");
            if (c != null) m_server.getDirectory().checkManage(m_server.getUser(session), c.container.path, c.isAgent() ? null : c.path, managePermission(operation), target);
            if (c != null) c.requests.merge(operation, 1L, Long::sum);
            if (operation.equals("addNotificationListener"))
            {
                long timeout = ((Long)args[2]).longValue();
                m_subscriptions.computeIfAbsent(session, s -> new HashMap<>())
                    .put((String)args[0], new Subscription(target, (NotificationFilter)args[1], timeout));
                return null;
            }
            if (operation.equals("removeNotificationListener"))
            {
                Map<String, Subscription> subscriptions = m_subscriptions.get(session);
                if (subscriptions != null) subscriptions.remove(args[0]);
                return null;
            }
            if (agentManager) return invokeAgentManager(operation, args);
            // reading the log leaves it as it was, or a reader would never catch up with it
            if ((c.traceMask & TRACE_REQUESTS) != 0 && !operation.equals("getLogExtractAndLogFileSize")) log(c, "Request " + operation + Arrays.deepToString(args));
            if (c.container.agent.state != ONLINE && !(c.isAgent() && operation.equals("start")))
            {
                throw new MBeanException(new IllegalStateException(), "Container " + c.container.canonical.getContainerName() + " is not running");
            }
            try
            {
                return invokeRuntime(c, operation, args);
            }
            catch (MBeanException | IllegalArgumentException | IllegalStateException e)
            {
                c.lastError = e.getMessage();
                c.lastErrorLevel = 2;
                log(c, "Failed " + operation + ": " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * The manage permission (allow bit) an operation on a container or component needs: life cycle
     * control, enable/disable metrics, subscribe to notifications, set attributes, other actions,
     * or get information; none to end a subscription.
     */
    private static int managePermission(String operation)
    {
        switch (operation)
        {
            case "start": case "stop": case "reload": return 1;
            case "enableMetrics": case "disableMetrics": case "enableAlerts": case "disableAlerts": return 4;
            case "addNotificationListener": return 16;
            case "setAttribute": return 64;
            case "clearError": case "resetMetrics": case "clearLogFile": return 256;
            case "removeNotificationListener": return 0;
            default: return 1024;
        }
    }

    //---------------------------------------------------------------- the runtimes

    /** A container's agent (ID=AGENT) or a component it hosts. */
    private final class Component
    {
        final Container container;
        final String name;
        final String path;
        final ObjectName objectName;
        final ComponentIdentity identity;
        short state = OFFLINE;
        long started;
        String lastError = "";
        int lastErrorLevel;
        int traceMask;
        final Map<String, Long> requests = new TreeMap<>();
        final Set<IMetricIdentity> enabled = new LinkedHashSet<>();
        final Set<IAlert> alerts = new LinkedHashSet<>();
        final Map<IAlert, Boolean> alertRaised = new HashMap<>();
        final Set<String> collections = new LinkedHashSet<>();

        Component(Container container, String name, String path) throws Exception
        {
            this.container = container;
            this.name = name;
            this.path = path;
            CanonicalName canonical = new CanonicalName(container.canonical.getDomainName(), container.canonical.getContainerName(), name);
            objectName = new ObjectName(canonical.getCanonicalName());
            identity = new ComponentIdentity(canonical, new ConfigIdentity(path, m_server.getDirectory().getType(path)));
            enabled.add(MetricsFactory.createMetricIdentity("memory.Used"));
        }

        boolean isAgent()
        {
            return this == container.agent;
        }
    }

    private final class Container
    {
        final String path;
        final CanonicalName canonical;
        final ContainerIdentity identity;
        final Component agent;
        final Map<String, Component> components = new LinkedHashMap<>();
        final StringBuilder log = new StringBuilder();
        long stamp;

        Container(String path) throws Exception
        {
            this.path = path;
            canonical = new CanonicalName(m_server.getDirectory().getDomainName(), containerName(path), "");
            identity = new ContainerIdentity(canonical, new ConfigIdentity(path, m_server.getDirectory().getType(path)));
            agent = new Component(this, AGENT, path);
        }
    }

    /** The container's name: its CONTAINER_NAME attribute, else the last part of its path that does not start with '_'. */
    private String containerName(String path)
    {
        Object name = m_server.getDirectory().getAttributes(path).get("CONTAINER_NAME");
        if (name instanceof String && ((String)name).length() > 0) return (String)name;
        String[] parts = path.split("/");
        for (int i = parts.length - 1; i >= 0; i--)
        {
            if (parts[i].length() > 0 && !parts[i].startsWith("_")) return parts[i];
        }
        return path;
    }

    /** Follows the directory: new containers and components come in offline, removed ones go. */
    private void sync()
    {
        DirectoryStore directory = m_server.getDirectory();
        List<String> paths = directory.getContainers();
        for (Iterator<Container> i = m_containers.values().iterator(); i.hasNext(); )
        {
            Container k = i.next();
            if (!paths.contains(k.path))
            {
                i.remove();
                centralLog(k.canonical.getContainerName() + " removed from the domain");
            }
        }
        for (String path : paths)
        {
            try
            {
                Container k = m_containers.get(path);
                if (k == null)
                {
                    k = new Container(path);
                    m_containers.put(path, k);
                    stamp(k.agent);
                    log(k.agent, "Container configured");
                }
                Map<String, String> components = directory.getComponents(path);
                if (k.components.keySet().retainAll(components.keySet())) stamp(k.agent);
                for (Map.Entry<String, String> entry : components.entrySet())
                {
                    if (!k.components.containsKey(entry.getKey()))
                    {
                        Component c = new Component(k, entry.getKey(), entry.getValue());
                        k.components.put(c.name, c);
                        stamp(c);
                        log(c, k.agent.state == ONLINE ? "Component configured (offline until started)" : "Component configured");
                    }
                }
            }
            catch (Exception e)
            {
                centralLog("Cannot run configuration " + path + ": " + e);
            }
        }
    }

    /** Whether the container starts the component with itself (its COMPONENTS entry's AUTO_START, true unless false). */
    private boolean autoStart(Component c)
    {
        Object components = m_server.getDirectory().getAttributes(c.container.path).get("COMPONENTS");
        Object entry = components instanceof Map ? ((Map<?, ?>)components).get(c.name) : null;
        return !(entry instanceof Map) || !Boolean.FALSE.equals(((Map<?, ?>)entry).get("AUTO_START"));
    }

    private Component find(CanonicalName name)
    {
        if (!m_server.getDirectory().getDomainName().equals(name.getDomainName())) return null;
        for (Container k : m_containers.values())
        {
            if (k.canonical.getContainerName().equals(name.getContainerName()))
            {
                return AGENT.equals(name.getComponentName()) ? k.agent : k.components.get(name.getComponentName());
            }
        }
        return null;
    }

    /** Marks a change; a container's time stamp follows every change of its components. */
    private void stamp(Component c)
    {
        c.container.stamp = Math.max(System.currentTimeMillis(), c.container.stamp + 1);
    }

    private Object invokeAgentManager(String operation, Object[] args) throws Exception
    {
        switch (operation)
        {
            case "getCollectiveState":
                return collectiveState();
            case "getLogExtract":
                return extract(m_centralLog, ((Long)args[0]).longValue(), ((Long)args[1]).longValue());
            case "getLogFileSize":
                return Long.valueOf(m_centralLog.length());
            case "clearLogFile":
                m_centralLog.setLength(0);
                centralLog("Log cleared");
                return null;
            default:
                throw new ReflectionException(new NoSuchMethodException(operation), "The agent manager has no operation " + operation);
        }
    }

    private IContainerState[] collectiveState()
    {
        List<IContainerState> states = new ArrayList<>();
        for (Container k : m_containers.values())
        {
            List<IComponentState> components = new ArrayList<>();
            for (Component c : k.components.values())
            {
                components.add(new ComponentState(c.identity, c.state, c.lastError, c.lastErrorLevel));
            }
            states.add(new ContainerState(k.identity, k.agent.state, k.stamp, m_host,
                components.toArray(new IComponentState[0])));
        }
        return states.toArray(new IContainerState[0]);
    }

    private Object invokeRuntime(Component c, String operation, Object[] args) throws Exception
    {
        switch (operation)
        {
            case "getAttribute":
                return attribute(c, (String)args[0]);
            case "getAttributes":
                AttributeList list = new AttributeList();
                for (String attribute : (String[])args[0])
                {
                    list.add(new Attribute(attribute, attribute(c, attribute)));
                }
                return list;
            case "setAttribute":
                Attribute attribute = (Attribute)args[0];
                if (!attribute.getName().equals("TraceMask")) throw new AttributeNotFoundException(attribute.getName() + " cannot be set");
                c.traceMask = ((Integer)attribute.getValue()).intValue();
                log(c, "Trace mask set to " + c.traceMask);
                return null;
            case "getMBeanInfo":
                return mbeanInfo(c);
            case "start":
                start(c);
                return null;
            case "stop":
                stop(c);
                return null;
            case "reload":
                reload(c);
                return null;
            case "clearError":
                c.lastError = "";
                c.lastErrorLevel = 0;
                stamp(c);
                return null;
            case "resetMetrics":
                c.requests.clear();
                log(c, "Metrics reset");
                return null;
            case "getMetricsInfo":
                return metricsInfo();
            case "getMetricsData":
                return metricsData(c, (IMetricIdentity[])args[0]);
            case "getActiveMetrics":
                return activeMetrics(c).toArray(IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY);
            case "getEnabledMetrics":
                return enabledMetrics(c, (IMetricIdentity[])args[0]);
            case "enableMetrics":
                enableMetrics(c, (IMetricIdentity[])args[0], true);
                return null;
            case "disableMetrics":
                enableMetrics(c, (IMetricIdentity[])args[0], false);
                return null;
            case "getInstanceMetricNames":
                if (args.length == 1) return c.requests.keySet().toArray(new String[0]);
                Set<String> instances = new TreeSet<>();
                for (Component member : members((String)args[0])) instances.addAll(member.requests.keySet());
                return instances.toArray(new String[0]);
            case "getMonitoredMetricsInfo":
                c.collections.add((String)args[0]);
                return metricsInfo();
            case "getAggregateMetricsData":
                return aggregateMetricsData((String)args[0], (IMetricIdentity[])args[1]);
            case "getForwardedNotificationsInfo":
                c.collections.add((String)args[0]);
                Map<String, MBeanNotificationInfo> infos = new TreeMap<>();
                for (Component member : members((String)args[0]))
                {
                    for (MBeanNotificationInfo info : mbeanInfo(member).getNotifications()) infos.put(info.getDescription(), info);
                }
                return infos.values().toArray(new MBeanNotificationInfo[0]);
            case "getEnabledAlerts":
                return c.alerts.toArray(new IAlert[0]);
            case "enableAlerts":
                enableAlerts(c, (IAlert[])args[0], true);
                return null;
            case "disableAlerts":
                enableAlerts(c, (IAlert[])args[0], false);
                return null;
            case "getLogExtractAndLogFileSize":
                StringBuilder log = c.container.log;
                return new CompositeDataSupport(LOG_EXTRACT_TYPE, new String[] { "LogExtract", "LogFileSize" },
                    new Object[] { extract(log, ((Long)args[0]).longValue(), ((Long)args[1]).longValue()), Long.valueOf(log.length()) });
            case "clearLogFile":
                c.container.log.setLength(0);
                log(c, "Log cleared");
                return null;
            default:
                throw new ReflectionException(new NoSuchMethodException(operation), c.objectName + " has no operation " + operation);
        }
    }

    private static String extract(StringBuilder log, long start, long length)
    {
        int from = (int)Math.max(0, Math.min(start, log.length()));
        int to = (int)Math.min(log.length(), from + Math.max(0, length));
        return log.substring(from, to);
    }

    //---------------------------------------------------------------- life cycle

    private void start(Component c) throws MBeanException
    {
        if (c.state != OFFLINE && c.state != UNKNOWN) throw new MBeanException(new IllegalStateException(), (c.isAgent() ? "Container" : "Component") + " is " + state(c));
        if (c.isAgent())
        {
            setState(c, STARTING, "system.state.Startup", "Container starting");
            later(c, STARTING, () -> {
                c.started = System.currentTimeMillis();
                for (Component component : c.container.components.values())
                {
                    if (!autoStart(component)) continue;
                    component.started = c.started;
                    setState(component, ONLINE, "system.state.Online", "Component started");
                }
                setState(c, ONLINE, "system.state.Online", "Container started on " + m_host);
            });
        }
        else
        {
            setState(c, STARTING, null, "Component starting");
            later(c, STARTING, () -> {
                c.started = System.currentTimeMillis();
                setState(c, ONLINE, "system.state.Online", "Component started");
            });
        }
    }

    private void stop(Component c) throws MBeanException
    {
        if (c.state != ONLINE) throw new MBeanException(new IllegalStateException(), (c.isAgent() ? "Container" : "Component") + " is " + state(c));
        if (c.isAgent())
        {
            setState(c, STOPPING, "system.state.Shutdown", "Container shutting down");
            later(c, STOPPING, () -> {
                for (Component component : c.container.components.values())
                {
                    if (component.state != OFFLINE) setState(component, OFFLINE, "system.state.Offline", "Component stopped");
                }
                setState(c, OFFLINE, "system.state.Offline", "Container stopped");
            });
        }
        else
        {
            setState(c, STOPPING, null, "Component stopping");
            later(c, STOPPING, () -> setState(c, OFFLINE, "system.state.Offline", "Component stopped"));
        }
    }

    private void reload(Component c) throws MBeanException
    {
        if (c.isAgent() || c.state != ONLINE) throw new MBeanException(new IllegalStateException(), "Only a running component can be reloaded");
        setState(c, STARTING, "system.state.Offline", "Component reloading its configuration");
        later(c, STARTING, () -> {
            c.started = System.currentTimeMillis();
            setState(c, ONLINE, "system.state.Online", "Component reloaded");
        });
    }

    /** Ends a transition after a while, unless the runtime has left the transition state meanwhile. */
    private void later(Component c, short from, Runnable change)
    {
        m_timer.schedule(() -> {
            synchronized (this)
            {
                if (c.state == from) change.run();
            }
        }, TRANSITION_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void setState(Component c, short state, String event, String message)
    {
        c.state = state;
        stamp(c);
        log(c, message);
        if (event != null) emit(c, event, message, 3, new HashMap<>(), true);
    }

    private static String state(Component c)
    {
        return IComponentState.STATE_TEXT[c.state].toLowerCase();
    }

    //---------------------------------------------------------------- attributes and MBean info

    private Object attribute(Component c, String name) throws AttributeNotFoundException
    {
        Map<String, Object> config = m_server.getDirectory().getAttributes(c.path);
        switch (name)
        {
            case "ConfigID":
                return c.path;
            case "ReleaseVersion":
                return Version.getVersionText();
            case "State":
                return Short.valueOf(c.state);
            case "StateString":
                return IComponentState.STATE_TEXT[c.state];
            case "LastError":
                return c.lastError;
            case "LastErrorLevel":
                return Integer.valueOf(c.lastErrorLevel);
            case "LastErrorLevelString":
                return ERROR_LEVEL_TEXT[c.lastErrorLevel];
            case "Uptime":
                return Long.valueOf(c.state == ONLINE ? System.currentTimeMillis() - c.started : 0);
            case "Classname":
                Object classname = config.containsKey("CLASSNAME") ? config.get("CLASSNAME") : m_server.getDirectory().getDefault(c.path, "CLASSNAME");
                return classname != null ? String.valueOf(classname) : RuntimeStore.class.getName();
            case "Classpath":
                Object classpath = config.get("CLASSPATH");
                if (classpath instanceof Collection) return String.join(";", ((Collection<?>)classpath).stream().map(String::valueOf).toArray(String[]::new));
                return classpath != null ? String.valueOf(classpath) : System.getProperty("java.class.path").replace(File.pathSeparatorChar, ';');
            case "TraceMask":
                return Integer.valueOf(c.traceMask);
            case "TraceMaskValues":
                return TRACE_VALUES;
            default:
                throw new AttributeNotFoundException(c.objectName + " has no attribute " + name);
        }
    }

    private MBeanInfo mbeanInfo(Component c)
    {
        String[][] attributes = {
            { "ConfigID", "java.lang.String", "Configuration the runtime was started from" },
            { "ReleaseVersion", "java.lang.String", "Release of the runtime" },
            { "State", "java.lang.Short", "State code" },
            { "StateString", "java.lang.String", "State" },
            { "LastError", "java.lang.String", "Last error" },
            { "LastErrorLevel", "java.lang.Integer", "Level of the last error" },
            { "LastErrorLevelString", "java.lang.String", "Level of the last error" },
            { "Uptime", "java.lang.Long", "Milliseconds since the runtime was started" },
            { "Classname", "java.lang.String", "Class implementing the runtime" },
            { "Classpath", "java.lang.String", "Class path of the runtime" },
            { "TraceMask", "java.lang.Integer", "What the runtime traces to its log" },
            { "TraceMaskValues", "java.lang.String", "The trace mask bits" },
        };
        List<MBeanAttributeInfo> attributeInfos = new ArrayList<>();
        for (String[] a : attributes)
        {
            attributeInfos.add(new MBeanAttributeInfo(a[0], a[1], a[2], true, a[0].equals("TraceMask"), false));
        }
        String ids = IMetricIdentity[].class.getName();
        String alerts = IAlert[].class.getName();
        List<MBeanOperationInfo> operations = new ArrayList<>(Arrays.asList(
            operation("start", "void"), operation("stop", "void"), operation("clearError", "void"),
            operation("resetMetrics", "void"),
            operation("getMetricsInfo", IMetricInfo[].class.getName()),
            operation("getMetricsData", "com.bradetec.mf.common.metrics.IMetricsData", ids, "java.lang.Boolean"),
            operation("getActiveMetrics", ids, ids), operation("getEnabledMetrics", ids, ids),
            operation("enableMetrics", "void", ids), operation("disableMetrics", "void", ids),
            operation("getInstanceMetricNames", "[Ljava.lang.String;", IMetricIdentity.class.getName()),
            operation("getEnabledAlerts", alerts, ids), operation("enableAlerts", "void", alerts),
            operation("disableAlerts", "void", alerts)));
        List<String> types = new ArrayList<>(Arrays.asList("system.state.Online", "system.state.Offline", ALERT_HIGH, ALERT_LOW));
        operations.add(operation("getLogExtractAndLogFileSize", "javax.management.openmbean.CompositeData", "java.lang.Long", "java.lang.Long"));
        operations.add(operation("clearLogFile", "void"));
        if (c.isAgent())
        {
            types.addAll(Arrays.asList("system.state.Startup", "system.state.Shutdown"));
        }
        else
        {
            operations.add(operation("reload", "void"));
        }
        List<MBeanNotificationInfo> notifications = new ArrayList<>();
        for (String type : types)
        {
            notifications.add(new MBeanNotificationInfo(type.split("\\."), MFNotification.class.getName(), type));
        }
        return new MBeanInfo(RuntimeStore.class.getName(), (c.isAgent() ? "Container " : "Component ") + c.objectName,
            attributeInfos.toArray(new MBeanAttributeInfo[0]), null,
            operations.toArray(new MBeanOperationInfo[0]), notifications.toArray(new MBeanNotificationInfo[0]));
    }

    private static MBeanOperationInfo operation(String name, String returnType, String... signature)
    {
        MBeanParameterInfo[] parameters = new MBeanParameterInfo[signature.length];
        for (int i = 0; i < signature.length; i++)
        {
            parameters[i] = new MBeanParameterInfo("p" + i, signature[i], null);
        }
        return new MBeanOperationInfo(name, name, parameters, returnType,
            "void".equals(returnType) ? MBeanOperationInfo.ACTION : MBeanOperationInfo.INFO);
    }

    //---------------------------------------------------------------- metrics and alerts

    private static IMetricInfo[] metricsInfo()
    {
        IMetricInfo[] infos = new IMetricInfo[METRICS.length];
        for (int i = 0; i < METRICS.length; i++)
        {
            Object[] m = METRICS[i];
            infos[i] = new MetricInfo(MetricsFactory.createMetricIdentity((String)m[0]), (String)m[1],
                (Boolean)m[2], (Boolean)m[3], (Boolean)m[4]);
        }
        return infos;
    }

    /** The row of METRICS the identity names (itself, or as an instance of an instance metric), or null. */
    private static Object[] definition(IMetricIdentity id)
    {
        for (Object[] m : METRICS)
        {
            IMetricIdentity metric = MetricsFactory.createMetricIdentity((String)m[0]);
            if (((Boolean)m[2]).booleanValue() ? id.isInstanceOf(metric) : id.equals(metric)) return m;
        }
        return null;
    }

    private List<IMetricIdentity> activeMetrics(Component c)
    {
        List<IMetricIdentity> active = new ArrayList<>();
        for (Object[] m : METRICS)
        {
            IMetricIdentity metric = MetricsFactory.createMetricIdentity((String)m[0]);
            if (!((Boolean)m[2]).booleanValue())
            {
                if (c.enabled.contains(metric)) active.add(metric);
                continue;
            }
            // an instance is active when an enabled instance name or pattern ('*' any characters) matches it
            List<String> patterns = new ArrayList<>();
            for (IMetricIdentity id : c.enabled)
            {
                String[] name = id.getNameComponents();
                if (id.isInstanceOf(metric)) patterns.add(("\\Q" + name[name.length - 1] + "\\E").replace("*", "\\E.*\\Q"));
            }
            for (String instance : c.requests.keySet())
            {
                if (patterns.stream().anyMatch(instance::matches)) active.add(MetricsFactory.createMetricIdentity(metric, instance));
            }
        }
        return active;
    }

    private static IMetricIdentity[] enabledMetrics(Component c, IMetricIdentity[] of)
    {
        List<IMetricIdentity> enabled = new ArrayList<>();
        for (IMetricIdentity id : c.enabled)
        {
            boolean match = of == null;
            for (int i = 0; !match && i < of.length; i++)
            {
                match = id.equals(of[i]) || id.isInstanceOf(of[i]);
            }
            if (match) enabled.add(id);
        }
        return enabled.toArray(IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY);
    }

    private void enableMetrics(Component c, IMetricIdentity[] ids, boolean enable)
    {
        for (IMetricIdentity id : ids)
        {
            if (definition(id) == null) throw new IllegalArgumentException("No metric " + id);
        }
        for (IMetricIdentity id : ids)
        {
            if (enable) c.enabled.add(id);
            else c.enabled.remove(id);
        }
        log(c, (enable ? "Metrics enabled: " : "Metrics disabled: ") + Arrays.toString(ids));
    }

    private MetricsData metricsData(Component c, IMetricIdentity[] ids)
    {
        List<IMetricIdentity> active = activeMetrics(c);
        List<IMetric> values = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (IMetricIdentity id : ids == null ? active : Arrays.asList(ids))
        {
            if (active.contains(id)) values.add(new Metric(id, value(c, id), now));
        }
        return new MetricsData(values.toArray(new IMetric[0]));
    }

    /** Reads a metric from this process. */
    private long value(Component c, IMetricIdentity id)
    {
        String[] name = id.getNameComponents();
        switch ((String)definition(id)[0])
        {
            case "memory.Used":
                return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
            case "memory.Max":
                return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
            case "threads.Count":
                return ManagementFactory.getThreadMXBean().getThreadCount();
            case "runtime.Uptime":
                return c.state == ONLINE ? (System.currentTimeMillis() - c.started) / 1000 : 0;
            case "requests.Total":
                return c.requests.values().stream().mapToLong(Long::longValue).sum();
            case "requests.ByOperation":
                return c.requests.getOrDefault(name[name.length - 1], 0L).longValue();
            default:
                return m_server.getRequestsServed();
        }
    }

    /** The runtime components a collection configuration names in its MEMBERS attribute. */
    private List<Component> members(String collection)
    {
        Object value = m_server.getDirectory().getAttributes(collection).get("MEMBERS");
        List<String> paths = new ArrayList<>();
        if (value instanceof Collection) for (Object path : (Collection<?>)value) paths.add(String.valueOf(path).trim());
        else if (value instanceof String) for (String path : ((String)value).split(",")) paths.add(path.trim());
        List<Component> members = new ArrayList<>();
        for (Container k : m_containers.values())
        {
            for (Component c : k.components.values())
            {
                if (paths.contains(c.path)) members.add(c);
            }
        }
        return members;
    }

    /** Each metric's value on every running member of the collection (all metrics if ids is null). */
    private AggregateMetricsData aggregateMetricsData(String collection, IMetricIdentity[] ids)
    {
        List<Component> members = members(collection);
        members.removeIf(member -> member.state != ONLINE);
        if (ids == null)
        {
            List<IMetricIdentity> all = new ArrayList<>();
            for (IMetricInfo info : metricsInfo())
            {
                if (!info.isInstanceMetric()) all.add(info.getMetricIdentity());
            }
            ids = all.toArray(IMetricIdentity.EMPTY_METRIC_IDENTITY_ARRAY);
        }
        List<IAggregateMetric> metrics = new ArrayList<>();
        for (IMetricIdentity id : ids)
        {
            if (definition(id) == null) continue;
            String[] sources = new String[members.size()];
            LongSummaryStatistics stats = new LongSummaryStatistics();
            for (int i = 0; i < sources.length; i++)
            {
                sources[i] = members.get(i).objectName.getCanonicalName();
                stats.accept(value(members.get(i), id));
            }
            // in the order of the aggregation types: total, average, maximum, minimum
            long[] values = stats.getCount() == 0 ? new long[4]
                : new long[] { stats.getSum(), Math.round(stats.getAverage()), stats.getMax(), stats.getMin() };
            metrics.add(new AggregateMetric(id, sources, values, System.currentTimeMillis()));
        }
        return new AggregateMetricsData(metrics.toArray(new IAggregateMetric[0]));
    }

    private void enableAlerts(Component c, IAlert[] alerts, boolean enable)
    {
        for (IAlert alert : alerts)
        {
            Object[] m = definition(alert.getMetricIdentity());
            if (m == null || !((Boolean)m[alert.isHighThreshold() ? 3 : 4]).booleanValue())
            {
                throw new IllegalArgumentException("Metric " + alert.getMetricIdentity() + " has no "
                    + (alert.isHighThreshold() ? "high" : "low") + " threshold alerts");
            }
        }
        for (IAlert alert : alerts)
        {
            if (enable) c.alerts.add(alert);
            else
            {
                c.alerts.remove(alert);
                c.alertRaised.remove(alert);
            }
        }
        log(c, (enable ? "Alerts enabled: " : "Alerts disabled: ") + Arrays.toString(alerts));
    }

    /** Raises an alert notification when an active metric crosses one of its thresholds. */
    private synchronized void checkAlerts()
    {
        for (Container k : m_containers.values())
        {
            if (k.agent.state != ONLINE) continue;
            List<Component> runtimes = new ArrayList<>(k.components.values());
            runtimes.add(k.agent);
            for (Component c : runtimes)
            {
                List<IMetricIdentity> active = activeMetrics(c);
                for (IAlert alert : c.alerts)
                {
                    if (!active.contains(alert.getMetricIdentity())) continue;
                    long value = value(c, alert.getMetricIdentity());
                    boolean raised = alert.isHighThreshold() ? value > alert.getThresholdValue() : value < alert.getThresholdValue();
                    if (raised && !Boolean.TRUE.equals(c.alertRaised.get(alert)))
                    {
                        Map<String, Object> attributes = new HashMap<>();
                        attributes.put("Metric", alert.getMetricIdentity().getName());
                        attributes.put("Threshold", Long.valueOf(alert.getThresholdValue()));
                        attributes.put("Value", Long.valueOf(value));
                        String message = alert.getMetricIdentity().getName() + " is " + value + ", "
                            + (alert.isHighThreshold() ? "above " : "below ") + alert.getThresholdValue();
                        log(c, "Alert: " + message);
                        emit(c, alert.isHighThreshold() ? ALERT_HIGH : ALERT_LOW, message, 2, attributes, false);
                    }
                    c.alertRaised.put(alert, Boolean.valueOf(raised));
                }
            }
        }
    }

    //---------------------------------------------------------------- notifications and logs

    private static final class Subscription
    {
        final String source;
        final NotificationFilter filter;
        final long expires;

        Subscription(String source, NotificationFilter filter, long timeout)
        {
            this.source = source;
            this.filter = filter;
            expires = System.currentTimeMillis() + timeout;
        }
    }

    /**
     * Sends a notification from the runtime to its subscribers; state notifications also go, with
     * the agent manager as source, to the agent manager's subscribers, and every notification to
     * the subscribers of the monitors of the runtime's collections (attribute ForwardedBy).
     */
    private void emit(Component c, String type, String message, int severity, Map<String, Object> attributes, boolean toAgentManager)
    {
        attributes.put("Container", c.container.canonical.getCanonicalName());
        deliver(new MFNotification(type, c.objectName, ++m_sequence, message, c.identity, m_host, severity, 0, attributes));
        if (toAgentManager)
        {
            try
            {
                ObjectName agentManager = new ObjectName(c.container.canonical.getDomainName() + '.' + AGENT_MANAGER + ":ID=" + AGENT_MANAGER);
                deliver(new MFNotification(type, agentManager, ++m_sequence, message, c.identity, m_host, severity, 0, attributes));
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        for (Container k : m_containers.values())
        {
            for (Component monitor : k.components.values())
            {
                if (monitor.collections.stream().anyMatch(collection -> members(collection).contains(c)))
                {
                    Map<String, Object> forwarded = new HashMap<>(attributes);
                    forwarded.put("ForwardedBy", monitor.objectName.getCanonicalName());
                    deliver(new MFNotification(type, c.objectName, ++m_sequence, message, c.identity, m_host, severity, 0, forwarded));
                }
            }
        }
        if ((c.traceMask & TRACE_NOTIFICATIONS) != 0) log(c, "Notification " + type + ": " + message);
    }

    private void deliver(MFNotification notification)
    {
        // a forwarded notification keeps its source and goes to the forwarder's subscribers
        Object forwardedBy = notification.getAttributes().get("ForwardedBy");
        String source = forwardedBy != null ? (String)forwardedBy : ((ObjectName)notification.getSource()).getCanonicalName();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Map<String, Subscription>> session : m_subscriptions.entrySet())
        {
            boolean send = false;
            for (Iterator<Subscription> i = session.getValue().values().iterator(); i.hasNext(); )
            {
                Subscription s = i.next();
                if (s.expires < now) i.remove();
                else if (s.source.equals(source) && (s.filter == null || s.filter.isNotificationEnabled(notification))) send = true;
            }
            if (send) m_server.notify(session.getKey(), notification);
        }
    }

    /** Appends a line to the runtime's container log and to the central log. */
    private void log(Component c, String message)
    {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        c.container.log.append(time).append(' ').append(c.name).append(": ").append(message).append('\n');
        centralLog(c.container.canonical.getContainerName() + '/' + c.name + ": " + message);
    }

    private void centralLog(String message)
    {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        m_centralLog.append(time).append(' ').append(message).append('\n');
    }
}
