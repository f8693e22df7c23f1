package com.bradetec.ma.gui.domain;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.mf.comm.InvokeTimeoutException;
import com.bradetec.mf.common.runtime.IComponentIdentity;
import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IIdentity;
import com.bradetec.mf.common.runtime.INotification;
import com.bradetec.mf.common.runtime.IState;
import com.bradetec.mf.common.runtime.impl.CanonicalName;
import com.bradetec.mf.common.runtime.impl.ComponentState;
import com.bradetec.mf.common.runtime.impl.ContainerState;
import com.bradetec.mf.mgmtapi.runtime.IAgentManagerProxy;
import com.bradetec.mf.mgmtapi.runtime.ProxyRuntimeException;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * @description performs the functions of the monitor thread to the agent manager.
 */
public class AgentManagerConnection extends Thread implements NotificationListener {

    private IAgentManagerProxy m_agentManager;
    private IConfigServer m_configServer;
    
    private boolean m_shutdown = false;
    private boolean m_pollImmediately = false;
    private HashMap m_containerStatesByConfigID = new HashMap();
    private HashMap m_containerStatesByLogicalID = new HashMap();
    private HashMap m_containerStatesByRuntimeID = new HashMap();
    private Vector m_stateListeners = new Vector();

    static public final String EVENT_ONLINE       = "Online";
    static public final String EVENT_OFFLINE      = "Offline";
    static public final String EVENT_UNREACHABLE  = "Unreachable";
    static public final String EVENT_STARTUP      = "Startup";
    static public final String EVENT_SHUTDOWN     = "Shutdown";
    static public final String EVENT_ACTIVATE     = "Activate";
    static public final String EVENT_DEACTIVATE   = "Deactivate";
    static public final String EVENT_LOAD         = "Load";
    static public final String EVENT_UNLOAD       = "Unload";
    static public final String EVENT_FAILOVER     = "Failover";
    static public final String EVENT_FAILURE      = "Failure";
    
    static public final String[] HANDLED_EVENTS = {
        EVENT_ONLINE,  
        EVENT_OFFLINE,
        EVENT_UNREACHABLE,
        EVENT_STARTUP,
        EVENT_SHUTDOWN,
        EVENT_ACTIVATE,
        EVENT_DEACTIVATE,
        EVENT_LOAD,
        EVENT_UNLOAD,
        EVENT_FAILOVER,
        EVENT_FAILURE
    };

    static public final short OPERATION_LOAD = 5;
    static public final short OPERATION_UNLOAD = 6;
    
    // Empty arrays
    static private final IContainerState[] EMPTY_CONTAINER_STATE_ARRAY = new IContainerState[0];
    static private final IIdentity[] EMPTY_IDENTITY_ARRAY = new IIdentity[0];
    
    /**
     * constructor
     */
    public AgentManagerConnection(IAgentManagerProxy agentManager, IConfigServer configServer) {
        super("AgentManager monitor");
        
        m_agentManager = agentManager;
        m_configServer = configServer;
    }
    
    /**
     * disconnects from the agent manager by stopping the monitor thread
     */
    public void disconnect() {
        // Set under the monitor so that the flag and notifyAll reach a thread blocked in wait() in
        // run.
        synchronized (this) {
            m_shutdown = true;
            notifyAll();
        }
        // set fields to null so that application users
        // will get NullPointerException if attempting to
        // use an obsolete reference.
        m_agentManager = null;
        m_configServer = null;
    }
    
    /**
     * starts the agent manager connection on a thread 
     */
    public void startAMConnection() {
        if (m_agentManager != null)     {
            isAlive();       
            // A thread can be started only once; this check keeps repeated calls from starting it
            // again.
            if ( !isAlive() ) {
                // Daemon so that the monitor thread does not keep the JVM alive on exit.
                this.setDaemon(true);
                this.start();
            }
        }
    }
    
    /**
     * polls the agent manager for the collective state until shut down
     */
    public void run() {
        boolean unreachableNotified = false;
        
        while(!isInterrupted() && !m_shutdown) {  
            long timeBeforePoll = System.currentTimeMillis();
            try {
                try {                
                    // Cleared before polling, under the same lock as pollImmediately, so a request
                    // that arrives during this poll is not lost and causes another poll at once.
                    synchronized (this) {
                        m_pollImmediately = false;
                    }
   
                    // refresh cache of container states
                    if (m_agentManager != null) {
                        setContainerStates((IContainerState[])m_agentManager.getCollectiveState(), true);
                    }
                    
                    // disconnect may have run during the remote call, and in that case the thread
                    // leaves before waiting.
                    if (m_shutdown) {
                        return;
                    }
                    
                    // Reset after a successful poll so that the next outage is reported again, but
                    // only once per outage.
                    unreachableNotified = false;
                } catch (ProxyRuntimeException e) {
                    if (!unreachableNotified && !m_shutdown) {    
                        MgmtConsole.getMgmtConsole().notifyMessage(4, 
                            "Agent Manager is unreacheable", e, false);
                        unreachableNotified = true;
                    }

                    // all containers are not reachable when we cannot get the collective state
                    synchronized (m_containerStatesByConfigID) {
                        setContainerStates(getAllContainerStates(), (short) 0, timeBeforePoll);
                    }
                    
                    // A timeout restarts the loop at once and skips the poll wait.
                    if (e.getTargetException() instanceof InvokeTimeoutException) {
                        // dont sleep a long time on this error, forced pollImmediately() from
                        // handle notification events 
                        continue;
                    }
                }
            } catch (Exception e) {
                MgmtConsole.getMgmtConsole().notifyMessage(4, 
                    "Error while updating domain state", e, false);     
            }

            // get poll interval in seconds and convert to mS.
            int interval = PreferenceManager.getInstance().getInt(
                "preferences.general", "amPollFrequencySecs", 60) * 1000;

            synchronized (this) {
                // if another add/remove operation is taking place, dont wait, check right away
                if (!m_pollImmediately) {
                    try {
                        // wait for the poll interval or a notification
                        wait(interval);
                    } catch (InterruptedException e) {
                    }                    
                }
                
                if (m_shutdown) {
                    break;
                } else if (m_pollImmediately) {
                    // lets wait 1 second to allow the agent manager's view
                    // of the world to stabilize (ie. we add and then remove a container, 
                    // etc.)
                    try {
                        // Pauses one second before the next poll so that quick add/remove
                        // sequences have settled on the agent manager.
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * handles notification of state changes to the domain.  Changes can include containers and
     * components being started, stopped, added, removed, etc.
     */
    public void handleNotification(Notification notification, Object handback)  {
        INotification sonicNotification = (INotification)notification;
        String eventName = sonicNotification.getEventName();
        
        if (MgmtConsole.DEVELOPER_MODE) {
            Helper.logDebugMessage("EVENT name="+eventName
                +", source="+sonicNotification.getSourceIdentity().getCanonicalName());
        }
        
        if (eventName.equals(EVENT_ACTIVATE)) {        
            // ignore this event
            return;
        
        } else if (eventName.equals(EVENT_DEACTIVATE)) {        
            // ignore this event
            return;
        
        } else if (eventName.equals(EVENT_SHUTDOWN)) {
            // this is quick way to determine if a container is going offline.
            IComponentIdentity identity = sonicNotification.getSourceIdentity();
            // Builds the container canonical name as domain.container to look it up in the
            // runtime-ID cache.
            String containerName = identity.getDomainName() + '.' + identity.getContainerName();
            IContainerState containerState = getContainerStateByRuntimeID(containerName);
            if (containerState != null) {
                IComponentState[] compStates = containerState.getComponentStates();
                // check if any of the components are AgentManager
                for (int i=0; i < compStates.length; i++) {
                    IComponentIdentity compIdentity = (IComponentIdentity) compStates[i].getRuntimeIdentity();
                    // Only a shutdown of a container hosting "AGENT MANAGER" is handled directly.
                    // Any other shutdown drops through to the poll at the end of this method.
                    if (compIdentity.getComponentName().equals("AGENT MANAGER")) {
                        
                        // only assume agent manager is unreachable if no other containers
                        // have the agent manager component
                        if (isOnlyAgentManager(compIdentity, getAllContainerStates()))
                        {
                            handleAgentManagerStateChange((short) 1, 
                                                          sonicNotification.getTimeStamp());
                            return;
                        }
                    }
                }
            }
            
        } else if (eventName.equals(EVENT_FAILOVER)) {
            // again, quick method to determine if agent manager has failed over
            IComponentIdentity identity = sonicNotification.getSourceIdentity();
            if (identity.getComponentName().equals("AGENT MANAGER")) {
                // A failover of the agent manager passes state 3, which only asks for an immediate
                // poll.
                handleAgentManagerStateChange((short) 3, 
                                              sonicNotification.getTimeStamp());
                return;
            }
            
        } else if (eventName.equals(EVENT_OFFLINE)) {
            pollImmediately();
            return;
            
        } else if (eventName.equals(EVENT_ONLINE)) {
            pollImmediately();        
            return;
            
        } else if (eventName.equals(EVENT_UNREACHABLE)) {
            // get container state
            // if the cached state already has state 1, skip; else poll immediately
            String containerName = (String)sonicNotification.getAttributes().get("Container");
            IContainerState containerState = getContainerStateByRuntimeID(containerName);
            // The event is ignored when the cached container is already in state 1. Otherwise it
            // drops through to the poll at the end of this method.
            if (containerState != null && containerState.getState() == 1) {
                return;
            }
            
        } else if (eventName.equals(EVENT_STARTUP)) {  
            pollImmediately();        
            return;
        }
        
        // some events, we just dont know if we alreay have information for is
        // or not (some cases, we do, some cases we don't)
        // always poll for these events
        pollImmediately();        
    }

    /**
     * determines if the container with the specified logical name exists in the domain
     * @param logicalName
     * @return boolean value
     */
    public boolean containerExists(String logicalName) {
        // Reads the cache without the config-ID lock, as does getContainerStateByLogicalName.
        return ( (IContainerState) m_containerStatesByLogicalID.get(logicalName) != null);
    }

    /**
     * determines if a component specified by configuration ID is active somewhere in the domain
     * @param configID
     * @return boolean value
     */
    public boolean activeComponentExists(String configID) {
        // Cached component identities hold storage names, so the logical ID is translated first.
        // If the translation fails or there is no config server, the result is false.
        String configName = logicalToStorage(configID);        
        if (configName == null)  {
            return false;
        }
        
        synchronized (m_containerStatesByConfigID) {
            IContainerState containerStates[] = getAllContainerStates();
            for (int i = 0; i < containerStates.length; i++) {
                IComponentState[] states = containerStates[i].getComponentStates();
                for (int j = 0; j < states.length; j++) {
                    if (states[j].getRuntimeIdentity().getConfigIdentity().getName().equals(configName)) {
                        // component state 3 is online
                        if (states[j].getState() == 3) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * returns IIdentity array of active components matching the configuration ID
     * @param configID
     * @return IIdentity array
     */
    public IIdentity[] getActiveComponentIdentitiesByConfigID(String configID) {
        ArrayList list = new ArrayList();    

        String configName = logicalToStorage(configID);        
        if (configName == null) {
            return EMPTY_IDENTITY_ARRAY;
        }
        
        synchronized (m_containerStatesByConfigID) {
            IContainerState containerStates[] = getAllContainerStates();
            for (int i = 0; i < containerStates.length; i++) {
                IComponentState[] states = containerStates[i].getComponentStates();
                for (int j = 0; j < states.length; j++) {
                    IIdentity compRuntimeIdentity = states[j].getRuntimeIdentity();
                    if ( compRuntimeIdentity.getConfigIdentity().getName().equals(configName) ) {
                        if ( states[j].getState() == 3 ) {
                            list.add(compRuntimeIdentity);
                        }
                    }
                }
            }
        }

        // Passing the shared empty array lets toArray build the correctly typed result, and an
        // empty list returns that same array.
        return (IIdentity[]) list.toArray(EMPTY_IDENTITY_ARRAY);
    }

    /**
     * returns IIdentity[] object specified by the plugin type
     * @param pluginType
     * @return IIdentity array
     */
    public IIdentity[] getActiveComponentIdentitiesByPluginType(String pluginType) {
        ArrayList list = new ArrayList();    
        
        synchronized (m_containerStatesByConfigID) {
            IContainerState containerStates[] = getAllContainerStates();
            for (int i = 0; i < containerStates.length; i++) {
                IComponentState[] states = containerStates[i].getComponentStates();
                for (int j = 0; j < states.length; j++) {
                    IIdentity compRuntimeIdentity = states[j].getRuntimeIdentity();
                    if ( compRuntimeIdentity.getConfigIdentity().getType().equals(pluginType) ) {
                        if ( states[j].getState() == 3 ) {
                            list.add(compRuntimeIdentity);
                        }
                    }
                }
            }
        }

        return (IIdentity[]) list.toArray(EMPTY_IDENTITY_ARRAY);
    }
    
    /** 
     * Renders a config identity name from a runtime identifier.
     * Only handles containers and components.
     * @param runtimeId Runtime identifier, that optionally includes ID= suffix.
     * @return String Returns config identifier or null if not found.
     */
    public String runtimeIDToConfigName(String runtimeId) {
        if (runtimeId == null || runtimeId.length() == 0){
            return (null);
        }
        
        String containerRuntimeId;
        // A runtime ID without ":ID=" is taken as the container's own ID. Otherwise the text
        // before ":ID=" selects the container, and the full ID is then matched against the
        // container and its components.
        int idIndex = runtimeId.indexOf(":ID=");
        
        // if we dont have a Runtime ID String, 
        // assume this is the IDentity of a container, vs a component
        if (idIndex == -1) {
            containerRuntimeId = runtimeId;
        } else {
            // parse container ID out
            containerRuntimeId = runtimeId.substring(0, idIndex);
        }
        
        synchronized (m_containerStatesByConfigID) {
            IContainerState state = getContainerStateByRuntimeID(containerRuntimeId);
            if (state == null) {
                return (null);
            }

            IIdentity containerIdentity = state.getRuntimeIdentity();
            
            if ( containerIdentity.getCanonicalName().equals(runtimeId) ) {
                 return storageToLogical(containerIdentity.getConfigIdentity().getName());
            }
            
            IComponentState[] compStates = state.getComponentStates();
            
            for (int i=0; i < compStates.length; i++) {
                IIdentity compRuntimeIdentity = compStates[i].getRuntimeIdentity();
                if (compRuntimeIdentity.getCanonicalName().equals(runtimeId)) {
                    return storageToLogical(compRuntimeIdentity.getConfigIdentity().getName());
                }
            }
        }
         
        return (null);
    }
    
    /** 
     * returns the container state (IContainerState) object specified by the logical name
     * @param logicalName
     * @return IContainerState object
     */
    
    public IContainerState getContainerStateByLogicalName(String logicalName) {
        return (IContainerState) m_containerStatesByLogicalID.get(logicalName);
    }
    
    /** 
     * returns all the container states in the cache.  Method is used internally
     * @return IContainerState[]
     */
    private IContainerState[] getAllContainerStates() {
        // Callers hold the lock on m_containerStatesByConfigID so that the snapshot matches the
        // other two caches.
        return (IContainerState[])m_containerStatesByConfigID.values().toArray(EMPTY_CONTAINER_STATE_ARRAY);
    }
    
    /** 
     * returns a container state for a specified runtime name
     * @param runtimeName
     * @return IContainerState object
     */    
    public IContainerState getContainerStateByRuntimeID(String runtimeName) {
        // The lookup key is always the container-only canonical name built from the domain and
        // container names, so a component ID finds its container.
        CanonicalName name = new CanonicalName(runtimeName);
        
        CanonicalName containerCanonicalName =
            new CanonicalName(name.getDomainName(), name.getContainerName(), "");
            
        // This concat only changes the local runtimeName; the lookup below does not use it.
        if (runtimeName.indexOf(":ID=") == -1)  {                
            runtimeName = runtimeName.concat(":ID=AGENT");
        }
        
        return (IContainerState) m_containerStatesByRuntimeID.get(containerCanonicalName.getCanonicalName());
    }
    
    /** 
     * adds a state change listener to the class
     * @param listener
     */
    public void addStateChangeListener(StateChangeListener listener) {
        m_stateListeners.add(listener);
    }
    
    /** 
     * removes a state change listener to the class
     * @param listener
     */
    public void removeStateChangeListener(StateChangeListener listener) {
        m_stateListeners.remove(listener);
    }
    
    /** 
     * immediately poll only
     */
    synchronized void pollImmediately() {
        m_pollImmediately = true;
        notifyAll();
    }
    
    /** 
     * sets the container states in the class
     * @param newStates
     * @param removeMissing
     */
    private void setContainerStates(IContainerState[] newStates, boolean removeMissing) {
        // Holds the lock on the config-ID map so that the three caches (by config ID, logical name
        // and runtime ID) change together; every reader of getAllContainerStates in this class
        // takes the same lock first.
        synchronized (m_containerStatesByConfigID) {            
            // remove containers in cache, but were not in newStates
            if (removeMissing) {
                IContainerState oldStates[] = getAllContainerStates();
                for (int i = 0; i < oldStates.length; i++) {
                    IIdentity runtimeIdentity = oldStates[i].getRuntimeIdentity();
                    String configID = runtimeIdentity.getConfigIdentity().getName();
                    String logicalName = storageToLogical(configID);
                    // The loop runs one past the end on purpose: reaching j == newStates.length
                    // means no new state has this config ID, so the container is dropped from all
                    // three caches.
                    for (int j = 0; j <= newStates.length; j++) {                        
                        if (j == newStates.length) {     
                            m_containerStatesByConfigID.remove(configID);
                            m_containerStatesByRuntimeID.remove(runtimeIdentity.getCanonicalName());
                            if (logicalName != null) {
                                m_containerStatesByLogicalID.remove(logicalName);
                            }
                            break;                    
                            
                        } else if (newStates[j].getRuntimeIdentity().getConfigIdentity().getName().equals(configID)) {    
                            break;        
                        }
                    }
                }
            }
            
            for (int i = 0; i < newStates.length; i++) {
                IIdentity runtimeIdentity = newStates[i].getRuntimeIdentity();
                runtimeIdentity.getContainerName();
                String configID = runtimeIdentity.getConfigIdentity().getName();
                String logicalName = storageToLogical(configID);
                
                // check if we already have this container staate
                IContainerState oldState = (IContainerState) m_containerStatesByConfigID.get(configID);

                // no cached state yet (or cached state 0 replaced by state 1):
                // store the new state and fire events for all its components
                if (oldState == null || (oldState.getState() == 0 && newStates[i].getState() == 1))
                {
                    m_containerStatesByConfigID.put(configID, newStates[i]);
                    m_containerStatesByRuntimeID.put(runtimeIdentity.getCanonicalName(), newStates[i]);
                    if (logicalName != null) {
                        m_containerStatesByLogicalID.put(logicalName, newStates[i]);
                    }
                    // get all component states
                    IComponentState[] componentStates = newStates[i].getComponentStates();
                    // A container with no components still fires one event, keyed as "AGENT", so
                    // that listeners learn about the container itself; fireStateChangeEvent then
                    // passes the container state rather than a component state.
                    if (componentStates.length == 0) {
                        fireStateChangeEvent(newStates[i].getState(), configID, "AGENT", newStates[i], null);
                    } else {
                        for (int j = 0; j < componentStates.length; j++) {
                            fireStateChangeEvent(componentStates[j].getState(), configID, 
                                                 ((IComponentIdentity)componentStates[j].getRuntimeIdentity()).getComponentName(), 
                                                 newStates[i], componentStates[j]);
                        }                    
                    }
                } 
                // verify this is a more recent state change event, then ours
                else if(oldState.getTimeStamp() < newStates[i].getTimeStamp() || 
                       (oldState.getTimeStamp() > 0 && newStates[i].getTimeStamp() == 0 && newStates[i].getState() == 0) || 
                       ( oldState.getState() <= 1 && newStates[i].getState() == 3))
                {                
                    m_containerStatesByConfigID.put(configID, newStates[i]);
                    m_containerStatesByRuntimeID.put(runtimeIdentity.getCanonicalName(), newStates[i]);
                    if (logicalName != null) {
                        m_containerStatesByLogicalID.put(logicalName, newStates[i]);
                    }
                    IComponentState[] oldComponentStates = oldState.getComponentStates();
                    IComponentState[] newComponentStates = newStates[i].getComponentStates();                    
                    
                    // remove any components that are not in new list
                    for (int j = 0; j < oldComponentStates.length; j++) {
                        String compName = ((IComponentIdentity)oldComponentStates[j].getRuntimeIdentity()).getComponentName();
                        // Same one-past-the-end scan: a component missing from the new list fires
                        // OPERATION_UNLOAD (6) under the "AGENT" id, carrying the old component
                        // state.
                        for (int k = 0; k <= newComponentStates.length; k++) {
                            if (k == newComponentStates.length) {
                                fireStateChangeEvent(AgentManagerConnection.OPERATION_UNLOAD, configID,
                                        "AGENT", newStates[i], oldComponentStates[j]);                            
                                break;
                            
                            } else if (((IComponentIdentity) newComponentStates[k].getRuntimeIdentity()).getComponentName().equals(compName))  {
                                break;
                            }
                        }
                    }
                    
                    // add/update any components that are in the new list    
                    for (int j = 0; j < newComponentStates.length; j++) {
                        IComponentIdentity componentIdentity = (IComponentIdentity) newComponentStates[j].getRuntimeIdentity();
                        String compName = componentIdentity.getComponentName();
                        // A component with no match in the old list fires OPERATION_LOAD (5); a
                        // matching one fires only if its state number changed.
                        for (int k = 0; k <= oldComponentStates.length; k++) {
                            if (k == oldComponentStates.length) {
                                fireStateChangeEvent(AgentManagerConnection.OPERATION_LOAD, configID,
                                        "AGENT", newStates[i], newComponentStates[j]);                            
                                break;
                            
                            } else if (((IComponentIdentity) oldComponentStates[k].getRuntimeIdentity()).getComponentName().equals(compName))  {
                                if (newComponentStates[j].getState() != oldComponentStates[k].getState()) {
                                    fireStateChangeEvent(newComponentStates[j].getState(), configID, compName, newStates[i], newComponentStates[j]);
                                    // A state change of "AGENT MANAGER" is handled domain-wide
                                    // only if no other container in this poll also hosts one, so
                                    // that one manager of several going down does not mark
                                    // everything as state 0.
                                    if (compName.equals("AGENT MANAGER") 
                                        && isOnlyAgentManager(componentIdentity, newStates))
                                    {
                                        handleAgentManagerStateChange(newComponentStates[j].getState(), 
                                                                      newStates[i].getTimeStamp());
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (MgmtConsole.DEVELOPER_MODE) {
                StringBuffer buffer = new StringBuffer("ContainerStates\r\n");
                String keys[] = (String[])m_containerStatesByLogicalID.keySet().toArray(new String[0]);
                for (int i = 0; i < keys.length; i++) {
                    IContainerState containerState = (IContainerState)m_containerStatesByLogicalID.get(keys[i]);
                    buffer.append(keys[i]).append(" - ").append(containerState.toString());
                    buffer.append("\r\n");
                    IComponentState[] componentStates = containerState.getComponentStates();
                    for (int j = 0; j < componentStates.length; j++) {
                        buffer.append("    ");
                        IIdentity identity = componentStates[j].getRuntimeIdentity();
                        buffer.append(identity.getCanonicalName());
                        buffer.append(" - ").append(componentStates[j].getStateString());
                        buffer.append("\r\n");
                    }
                }
                Helper.logDebugMessage(buffer.toString());
            }
        }            
    }
                
    /** 
     * determines if no container other than the one of the given component hosts an agent manager
     * @param identity
     * @param containerStates
     */
    private boolean isOnlyAgentManager(IComponentIdentity identity, IContainerState[] containerStates) {
        // Canonical names of other containers are compared with domain.container, the same form
        // that is built in handleNotification.
        String containerName = identity.getDomainName() + '.' + identity.getContainerName();

        // check if other containers have agent manager component
        for (int i = 0; i < containerStates.length; i++) {
            if (!containerStates[i].getRuntimeIdentity().getCanonicalName().equals(containerName)) {
                IComponentState[] compStates = containerStates[i].getComponentStates();
                for (int j = 0; j < compStates.length; j++) {
                    IComponentIdentity thisCompIdentity = (IComponentIdentity) compStates[j].getRuntimeIdentity();
                    if (thisCompIdentity.getComponentName().equals("AGENT MANAGER")) {
                        return false;
                    }
                }
            }
        }
        
        return true;
    }
    
    /**
     * sets the container states in the class.  overloaded version for setting the container state.  sets state.
     * @param containerStates
     * @param containerState
     * @param timestamp
     */
    private void setContainerStates(IContainerState[] containerStates, short containerState, long timestamp) {
        synchronized (m_containerStatesByConfigID) {
            for (int i = 0; i < containerStates.length; i++) {
                containerStates[i].getRuntimeIdentity().getContainerName();
                String configID = containerStates[i].getRuntimeIdentity().getConfigIdentity().getName();
                IContainerState oldState = (IContainerState) m_containerStatesByConfigID.get(configID);

                // verify this is a more recent state change event, then ours
                if(oldState.getTimeStamp() <= containerStates[i].getTimeStamp() &&
                    oldState.getState() != containerState)
                {       
                    ((ContainerState)oldState).setState(containerState);                        
                    ((ContainerState)oldState).setTimestamp(timestamp);
        
                    // get all component states
                    IComponentState[] componentStates = containerStates[i].getComponentStates();
                    if (componentStates.length == 0) {
                        fireStateChangeEvent(containerStates[i].getState(), configID, "AGENT", containerStates[i], null);
                    } else {
                        for (int j = 0; j < componentStates.length; j++) {
                            // Component states are changed in place too, and an event fires only
                            // for those whose state actually changed. Repeating the call with the
                            // same state fires nothing.
                            if (componentStates[j].getState() != containerState) {
                                ((ComponentState) componentStates[j]).setState(containerState);
                                fireStateChangeEvent(componentStates[j].getState(), 
                                                     configID, 
                                                     ((IComponentIdentity)componentStates[j].getRuntimeIdentity()).getComponentName(), 
                                                     oldState, componentStates[j]);
                            }
                        }                    
                    }
                }
            }  
        }    
    }
    
    /** 
     * handles the agent manager state change
     * @param newState
     * @param timestamp
     */
    private void handleAgentManagerStateChange(short newState, long timestamp) {
        // State 1 for the agent manager marks every cached container as state 0, and state 3 only
        // asks for a fresh poll; other values do nothing.
        if (newState == 1) {
            // agent manager went down: mark all containers with state 0
            synchronized (m_containerStatesByConfigID) {
                // The cached states are passed in, so each one is found in the cache by config ID.
                setContainerStates(getAllContainerStates(), (short) 0, timestamp);
            }
        } else if (newState == 3) {
            pollImmediately();
        }
    }
    
    /** 
     * handles the state change events for accordingly
     * @param operation
     * @param configID
     * @param id
     * @param containerState
     * @param componentState
     */    
    private void fireStateChangeEvent(short operation, String configID, String id, 
                                      IContainerState containerState, IComponentState componentState) 
    {
        // The id "AGENT" means the event is about the container, so the container state is sent
        // instead of a component state, which may be null.
        Object event = id.equals("AGENT") ? ((Object)containerState) : ((Object)componentState);
        String logicalName = storageToLogical(configID);
        // Containers with no logical name, because the translation failed or the config server is
        // gone, are never reported to listeners.
        if(logicalName == null) {
            return;
        }
        
        StateChangeEvent changeEvent = new StateChangeEvent(this, operation, logicalName, id, (IState)event);
        if (m_stateListeners.size() == 0) {
            return;
        }

        if (MgmtConsole.DEVELOPER_MODE) {
            Helper.logDebugMessage("FIRE operation="+changeEvent.getOperation()+", configID="
                +changeEvent.getContainerConfigName()+", ID="+changeEvent.getComponentName()
                +", state="+changeEvent.getState().getState()
                +" ("+IComponentState.STATE_TEXT[changeEvent.getState().getState()]+")");
        }
        
        Iterator iterator = new ArrayList(m_stateListeners).iterator();
        while (iterator.hasNext()) {
            // A failing listener is reported and the remaining listeners are still notified.
            try {
                ((StateChangeListener)iterator.next()).domainStateChanged(changeEvent);
            } catch (Exception e) {
                MgmtConsole.getMgmtConsole().notifyMessage(4, 
                    "Error while notifying update to domain state", e, false);                
            }
        }
    }

    public String logicalToStorage(String logicalID) {
        String configID = null;
        // Returns null after disconnect, or when the config server call throws, and callers treat
        // null as not found.
        if (m_configServer != null) {
            try {
                configID = m_configServer.logicalToStorage(logicalID);
            } catch (Exception e) {
                Helper.logDebugMessage("Failed to perform logicalToStorage for "+logicalID);
            }
        }
        return configID;
    }

    public String storageToLogical(String configID) {
        String logicalID = null;
        if (m_configServer != null) {
            try {
                logicalID = m_configServer.storageToLogical(configID);
            } catch (Exception e) {
                Helper.logDebugMessage("Failed to perform storageToLogical for "+configID);
            }
        }
        return logicalID;
    }

}
