package com.bradetec.ma.gui.domain;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.mf.comm.IRetryCallback;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.Version;
import com.bradetec.mf.common.security.ManagementPermissionDeniedException;
import com.bradetec.mf.jmx.client.IConnectionListener;
import com.bradetec.mf.jmx.client.IOrphanedReplyListener;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mf.jmx.client.JMSConnectorClient;
import com.bradetec.mf.mgmtapi.runtime.IAgentManagerProxy;
import com.bradetec.mf.mgmtapi.runtime.MFProxyFactory;
import com.bradetec.mx.config.ConfigServerUtility;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.impl.ConfigServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.management.NotificationFilterSupport;
import javax.management.ObjectName;
import javax.swing.WindowConstants;

/**
 * Class to hold the model for a connection to a domain.
 */

public class DomainConnectionModel implements IOrphanedReplyListener, IConnectionListener, IRetryCallback, Serializable
{
	/** Default timeout for network operations. */
	public final static int DEF_TIMEOUT = 30;
	
	/** Default timeout for connection operations. */
	private final static int DEF_CONNECT_TIMEOUT = 10;
	
	/** Default timeout for subscriptions */
	private final static int DEF_SUBSCRIPTION_TIMEOUT = 600;
	
	/** Default renewal interval */
	private final static int DEF_SUBSCRIPTION_RENEWAL_INTERVAL = 30;
	
	/** Default domain name. */
	private final static String DEF_DOMAIN_NAME = "Domain1";
	
	/** Default connection URL. */
	private final static String DEF_CONNECTION_URL = "tcp://localhost:2506";
	
	/** Default connection name. */
	private final static String DEF_CONNECTION_NAME = "Connection1";
	
	/** Default maximum number of remembered connections. */
	public final static int DEF_MAX_CONNECTIONS = 10;
	
	/**
	 * Default timeout for creating a socket.
	 */
	public final static int DEF_SOCKET_CONNECT_TIMEOUT = 0;
	
	/** Preferences key for saving the connection name */
	public static String PREFS_CONNECTION_NAME = "connectionName";
	
	/** Preferences key for saving the domain name */
	public static String PREFS_DOMAIN_NAME = "domainName";
	
	/** Preferences key for saving the Configuration Service URL */
	public static String PREFS_URL = "url";
	
	/** Preferences key for saving the connection timeout */
	public static String PREFS_TIMEOUT = "timeout";
	
	/** Preferences key for saving the user name */
	public static String PREFS_USER_NAME = "userName";
	
	/** Preferences key for saving the password */
	public static String PREFS_PASSWORD = "password";
	
	/** Preferences key for saving the DRA useRouting property */
	public static String PREFS_USE_DRA = "useRouting";
	
    /** Preferences key for saving the connection load balancing */
    public static String PREFS_LOAD_BALANCING = "loadBalancing";
    
	/** Preferences key for managementNode */
    public static String PREFS_NODE = "managementNode";
    
	/** Preferences key for max connections */
    public static String PREFS_MAX_CONNECTIONS = "maxConnections";
    
	/** Preferences key for connection timeout */
    public static String PREFS_CONNECT_TIMEOUT = "connectTimeout";
    
	/** Preferences key for subscription timeout */
    public static String PREFS_SUBSCRIPTION_TIMEOUT = "notificationSubscriptionTimeout";
    
	/** Preferences key for subscription renewal interval */
    public static String PREFS_SUBSCRIPTION_RENEWAL_INTERVAL = "notificationSubscriptionRenewalTimeout";
    
	/** Preferences key for socket connection timeout */
    public static String PREFS_SOCKET_CONNECT_TIMEOUT = "socketConnectTimeout";
    
	/** Connection name. */
	private String   m_connectionName = DEF_CONNECTION_NAME;
	
	/** Domain name. */
	private String   m_domainName = DEF_DOMAIN_NAME;
	
	/** Connection URL. */
	private String   m_url = DEF_CONNECTION_URL;
	
	/** Connection user name. */
	private String   m_userName = MgmtConsole.DEVELOPER_MODE ? "Administrator" : null;
	
	/** Connection password. */
	private String   m_password = MgmtConsole.DEVELOPER_MODE ? "Administrator" : null;

	/** timeout */
	private int    	 m_requestTimeout = DEF_TIMEOUT;

	/** connect timeout */
	private int    	 m_connectTimeout = DEF_CONNECT_TIMEOUT;
	
	/** subscription timeout */
	private int		 m_subscriptionTimeout = DEF_SUBSCRIPTION_TIMEOUT;
	
	/** subscription renewal interval */
	private int		 m_subscriptionRenewalInterval = DEF_SUBSCRIPTION_RENEWAL_INTERVAL;
	
	/** managementNode */
	private String	 m_managementNode;

    /** useLoadBalancing */
    private boolean  m_loadBalancing = true;
    
	/** useDRA */
	private boolean  m_useDRA = false;
	
	/** is this the default connection? */
	private boolean  m_default = false;
	
	/** Timeout for connecting the socket to the configuration service. */
	private int		m_socketConnectTimeout = DEF_SOCKET_CONNECT_TIMEOUT;
	
	/** 
	 * Config server utility 
	 */
	private ConfigServerUtility m_csu;
	
	/**  
	 * Agent Manager proxy - taken from mbean server 
	 */
	private IAgentManagerProxy m_amProxy;
	
	/**  
	 * Agent Manager connection (represents heartbeating
	 * agent and system state notifications) 
	 */
	private AgentManagerConnection m_amConnection;
	
	
	/** list of subscription threads that are running */
	private ArrayList m_stateListenerRegistrationThreads;

	
	/**
	 * Constructor.
	 * @param prefs
	 */
	public DomainConnectionModel(PreferenceManager prefs) 
	{
		// When no default connection is stored, the name passed on is null and so becomes
		// "Connection1", and this model is then marked as the default.
		this(prefs, getDefaultFromPrefs(prefs));
		if(getDefaultFromPrefs(prefs) == null){
			this.setDefault(true);
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param prefs - the Management Console's preferences
	 * @param connectionName - the name of the connection in this model
	 */
	public DomainConnectionModel(PreferenceManager prefs, String connectionName)
	{
		// A null name falls back to the default connection name, so the preference node read is
		// always "connections.<name>".
		if(connectionName == null){
			connectionName = DEF_CONNECTION_NAME;
		}
		
		initFromPrefs(prefs, connectionName);
	}
	
	/**
	 * Generate a unique id based on the Configuration Service URL and domain name.
	 */
	public int getUniqueId()
	{
		StringBuffer buffer = new StringBuffer(m_url);
		buffer.append("/");
		buffer.append(m_domainName);
		return buffer.toString().hashCode();
	}

	/**
	 * Connect to the Configuration Service and set up the Agent Manager connection.
	 * 
	 * @throws Exception if connection fails.
	 */
	public void connect() throws Exception
	{

    	// A new utility is built on every connect, so settings changed since the last connect take
    	// effect. All of them must be applied before the connect call below, which uses them.
    	m_csu = new ConfigServerUtility();
    	
    	
		m_csu.setRequestTimeout(getTimeout());
		m_csu.setConnectTimeout(getConnectTimeout() );
		m_csu.setLoadBalancing(isLoadBalancing());
		m_csu.setUseDRA(isUseDRA());
		m_csu.setManagementNode(getManagementNode());

		// The required version is "major.minor" of the running Version, so a major of 7 and a
		// minor of 5 give "7.5".
		StringBuffer bugfixBuffer = new StringBuffer();
		bugfixBuffer.append(Version.getMajorVersion()).append(".").append(Version.getMinorVersion());
				
		m_csu.setRequiredVersion(new String(bugfixBuffer));
		m_csu.setSocketConnectTimeout(getSocketConnectTimeout());
		    	
    	m_csu.connect(
    			getDomainName(),
    			getUrl(),
    			getUserName(),
    			getPassword(), 
    			true);    		

    	
    	// The MBean server exists only after connect, so listeners and subscription timing are
    	// attached here. The cast assumes the server is a JMSConnectorClient.
    	IRemoteMBeanServer mbs = m_csu.getMBeanServer();
        if(mbs != null){
	    	((JMSConnectorClient)mbs).setOrphanedReplyListener(this);
	    	((JMSConnectorClient)mbs).setConnectionListener(this);
	    	((JMSConnectorClient)mbs).registerRetryCallback(this);
	    	((JMSConnectorClient)mbs).setNotificationSubscriptionTimeout(getNotificationSubscriptionTimeout());
	    	((JMSConnectorClient)mbs).setNotificationSubscriptionRenewalInterval(getNotificationSubscriptionRenewalInterval());
        }
    	
        // A local config server gets no Agent Manager proxy and no state notification
        // subscription. Its AgentManagerConnection is built with a null proxy.
        if(!m_csu.isLocal()){
			m_amProxy = createAMProxy(mbs);
			m_amConnection = new AgentManagerConnection(m_amProxy, m_csu.getConfigServer()); 
			registerStateNotificationListener();  
        }else{
			m_amConnection = new AgentManagerConnection(null, m_csu.getConfigServer()); 
        }
        
        if (m_amConnection != null) {
        	m_amConnection.startAMConnection();
        }

	}
	
	/**
	 * Disconnect from Configuration Service.
	 */
	public void disconnect() throws Exception
	{
		// This must follow a successful connect, because m_csu is dereferenced here before the
		// null check further down.
		MgmtConsole mgmtConsole = MgmtConsole.getMgmtConsole();
		
    	if (m_csu.getConfigServer() != null) {
    		((ConfigServer)m_csu.getConfigServer()).close(false);
    	}
    	
		// we no longer need the state registration threads.
		if (m_stateListenerRegistrationThreads != null){
			// The list is copied to an array because each Registrar thread removes itself from the
			// list when it finishes, which can happen while this loop runs.
			Object threads[] = m_stateListenerRegistrationThreads.toArray();
			
			for (int i=0; i<threads.length; i++){
				// Interrupting a registrar stops it from reporting the failure its subscription
				// gets once the connection is closed.
				if (((Thread)threads[i]).isAlive()){
					((Thread)threads[i]).interrupt();
				}				
			}
		}
		
		try {
			if (m_amConnection != null) {
			   m_amConnection.disconnect();
			}
		} catch(Throwable t) {
			mgmtConsole.notifyMessage(4, "Failed to disconnect Agent Manager connection", t, false);
		} finally {
			// The connection is cleared even when its disconnect throws, so a later disconnect or
			// connect starts fresh.
			m_amConnection = null;
		}
		
		m_amProxy = null;

		// This must come before m_csu is cleared, because getMBeanServer reads through m_csu.
		IRemoteMBeanServer mbs = getMBeanServer();
		if (mbs != null)
		{
			((JMSConnectorClient)mbs).deregisterRetryCallback();
			((JMSConnectorClient)mbs).setOrphanedReplyListener(null);
		}
		
		if(m_csu != null){
			try {
				m_csu.disconnect();
			}
			catch (Throwable t) {
				mgmtConsole.notifyMessage(4, "Failed to disconnect Config Server", t, false);
			}
			finally {
				m_csu = null;
			}
		}
	}

	public boolean isDefault() {
		return m_default;
	}

	public void setDefault(boolean default1) {
		m_default = default1;
	}

	/**
	 * @return Returns the connectionName.
	 */
	public String getConnectionName()
	{
		return m_connectionName;
	}
	
	/**
	 * @param connectionName The connectionName to set.
	 */
	public void setConnectionName(String connectionName)
	{
		// Names are stored trimmed, so " Conn1 " and "Conn1" address the same preference node.
		m_connectionName = connectionName != null ? connectionName.trim() : null;
	}

	/**
	 * @param timeout The timeout to set (in seconds).
	 */
	public void setTimeout(int timeout)
	{
		m_requestTimeout = timeout;
	}
	
	/**
	 * @return Returns the timeout (in seconds)
	 */
	public int getTimeout()
	{
		return m_requestTimeout;
	}
	
	/**
	 * @return Returns the domainName.
	 */
	public String getDomainName()
	{
		return m_domainName;
	}
	
	/**
	 * @param domainName The domainName to set.
	 */
	public void setDomainName(String domainName)
	{
		m_domainName = domainName != null ? domainName.trim() : null;
	}
    
	/**
	 * @return Returns the url.
	 */
	public String getUrl()
	{
		return m_url;
	}
	
	/**
	 * @param url The url to set.
	 */
	public void setUrl(String url)
	{
		m_url = url != null ? url.trim() : null;
	}

	/**
	 * @return Returns the userName.
	 */
	public String getUserName()
	{
		return m_userName;
	}
	
	/**
	 * @param userName The userName to set.
	 */
	public void setUserName(String userName)
	{
		m_userName = userName != null ? userName.trim() : null;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword()
	{
		return m_password;
	}
	
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password)
	{
		// The password is kept as given, without trimming, and is never written to preferences.
		m_password = password;
	}
	
    /**
     * get load balancing 
     */
    public boolean isLoadBalancing()
    {
        return m_loadBalancing;
    }
    
    /**
     * set load balancing 
     */
    public void setLoadBalancing(boolean loadBalancing)
    {
        m_loadBalancing = loadBalancing;
    }

	/**
	 * get useDRA 
	 */
	public boolean isUseDRA(){
		return m_useDRA;
	}
	
	/**
	 * set useDRA   
	 */
	public void setUseDRA(boolean useDRA)
	{
		m_useDRA = useDRA;
	}
	
	/**
     * @return Returns the managementNode.
     */
    public String getManagementNode()
    {
    	return m_managementNode;
    }
    
    /**
     * @param managementNode The managementNode to set.
     */
    public void setManagementNode(String managementNode)
    {
		m_managementNode = managementNode != null ? managementNode.trim() : null;
	}
	
	/**
	 * @return Returns the domain description.
	 */
	public String getDomainDescription()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(m_connectionName);
		buffer.append(" (");
		buffer.append(m_domainName);
		buffer.append("@");
		buffer.append(m_url);
		buffer.append(")");
		return buffer.toString();
	}
	
	/**
	 * @return returns the socket connection timeout.
	 */
	public int getSocketConnectTimeout(){
		return m_socketConnectTimeout;
	}
	
	/**
	 * sets the socket connect timeout
	 * @param timeout the socket connect timeout
	 */
	public void setSocketConnectTimeout(int timeout){
		m_socketConnectTimeout = timeout;
	}
	
	/**
	 * sets the connect timeout
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		m_connectTimeout = connectTimeout;	
	}
	
	/**
	 * gets the connect timeout
	 */
	public int getConnectTimeout()
	{
		return m_connectTimeout;		
	}

	/**
	 * sets the notification subscription timeout
	 */
	public void setNotificationSubscriptionTimeout(int subscriptionTimeout)
	{
		m_subscriptionTimeout = subscriptionTimeout;	
	}
	
	/**
	 * gets the notification subscription timeout
	 */
	public int getNotificationSubscriptionTimeout()
	{
		return m_subscriptionTimeout;		
	}
	
	/**
	 * sets the notification subscription renewal interval
	 */
	public void setNotificationSubscriptionRenewalInterval(int subscriptionRenewalInterval)
	{
		m_subscriptionRenewalInterval = subscriptionRenewalInterval;	
	}
	
	/**
	 * gets the notification subscription renewal interval
	 */
	public int getNotificationSubscriptionRenewalInterval()
	{
		return m_subscriptionRenewalInterval;		
	}
	
	/**
	 * These accessors need a connected model, because they read through m_csu.
	 */
	public IConfigServer getConfigServer(){
		return m_csu.getConfigServer();
	}
	
	/**
	 * returns a reference to the config server utility
	 */
	public ConfigServerUtility getConfigServerUtility()
	{
		return m_csu;
	}
	
	public IRemoteMBeanServer getMBeanServer(){
		return m_csu.getMBeanServer();
	}
	
	public IDirectoryFileSystemService getDirectoryService(){
		return m_csu.getDirectoryService();
	}
	
	/**
	 * gets the Agent Manager proxy
	 */
	public IAgentManagerProxy getAgentManager()
	{
		return m_amProxy;
	}
	
	/**
	 * gets the Agent Manager Connection.
	 */
	public AgentManagerConnection getAgentManagerConnection()
	{
		return m_amConnection;
	}
	
	/**
	 * gets the Agent Manager objectname
	 */
	public String getAgentManagerName()
	{
		// With domain "Domain1" this gives "Domain1.AGENT MANAGER:ID=AGENT MANAGER", which is
		// parsed as an ObjectName.
		StringBuffer buffer = new StringBuffer();
    	buffer.append(getDomainName());
    	buffer.append(".");
    	buffer.append("AGENT MANAGER");
    	buffer.append(":ID=");
    	buffer.append("AGENT MANAGER");
    	return new String(buffer);
	}

	/**
	 * gets the Directory Service objectname
	 */
	public String getDirectoryServiceName()
	{
		StringBuffer buffer = new StringBuffer();
    	buffer.append(getDomainName());
    	buffer.append(".");
    	buffer.append("DIRECTORY SERVICE");
    	buffer.append(":ID=");
    	buffer.append("DIRECTORY SERVICE");
    	return new String(buffer);
	}
	/**
	 * With no MBean server, as in the local case, the model reports itself as connected.
	 */
	public boolean isConnected(){

		boolean status;
		
		IRemoteMBeanServer mbs = getMBeanServer();
		
			if (mbs != null){
				status = mbs.isConnected();
			}else{
				status = true;
			}
		
		return status;
	}

	/**
	 * Create an Agent Manager proxy.
	 * @param mbs - reference to remote mbean server for call-off
	 * to query method, get attribute/update attribute, invoke.
	 * @return the proxy object
	 * @throws Exception if the proxy cannot be created
	 */
	private IAgentManagerProxy createAMProxy(IRemoteMBeanServer mbs) throws Exception
	{
		IAgentManagerProxy proxy = null;
		String amName = getAgentManagerName();
		proxy = MFProxyFactory.createAgentManagerProxy((JMSConnectorClient)mbs,new ObjectName(amName));
		return proxy;
	}
	

	
	/**
	 * Register a state notification listener with the remote mbean server
	 * to receive notifications from the agent manager. Spawns a thread
	 * to perform the subscription.
	 */
	public void registerStateNotificationListener()
	{
		// prepare the thread list
		m_stateListenerRegistrationThreads = new ArrayList();
		
		try{
			// filter
			NotificationFilterSupport filter = new NotificationFilterSupport();
			// Only event types listed in HANDLED_EVENTS pass the filter, each under the
			// "system.state." prefix.
			for(int i=0; i < AgentManagerConnection.HANDLED_EVENTS.length; i++)
			{
				filter.enableType("system.state." + AgentManagerConnection.HANDLED_EVENTS[i]);
			}			
		
			// object name
			ObjectName amName = new ObjectName(getAgentManagerName());
		
			// spawn instance of class to register listener
			new Registrar(this, amName, filter).start();
		}
		// handles construction of the filter and object name
		catch(Throwable t)
		{
			// This catches only failures to build the filter or the name. Subscription errors are
			// reported by the Registrar thread.
			String msg = "Failed to establish notification listener's subscription - " + getDomainDescription();
			MgmtConsole.getMgmtConsole().notifyMessage(3, msg, t, false);
		}		
	}

	/** background class to register state notification listeners */
	private static class Registrar extends Thread
	{
		private ObjectName 				amName;
		private NotificationFilterSupport filter;
		private final DomainConnectionModel domainModel;
		
		/**
		 * constructor
		 */
		private Registrar(DomainConnectionModel domainModel,ObjectName amName, NotificationFilterSupport filter)
		{
			// The thread is a daemon, so a pending subscription does not keep the JVM alive. It is
			// named after the Agent Manager so it can be identified.
			super("State Notification Listener Registrar - " + amName.getCanonicalName());
			
			this.domainModel = domainModel;
			this.amName = amName;
			this.filter = filter;
			super.setDaemon(true);
			
			// register thread with the domain model so we can 
			// interrupt it as required
			domainModel.m_stateListenerRegistrationThreads.add(this);
		}
		
		/**
		 * method to perform work
		 */
		public void run()
		{			
			// The subscription runs off the calling thread because addNotificationListener is a
			// remote call that can block up to the request timeout.
			IRemoteMBeanServer mbs = domainModel.getMBeanServer();

			if (mbs != null || !isInterrupted())
			{
				try
				{
					// perform the subscription
					mbs.addNotificationListener(amName, this.domainModel.m_amConnection, filter, null);
				}
				catch(Throwable t)
				{
					// An interrupt from disconnect means the failure is expected, so nothing is
					// reported.
					if(isInterrupted())
					{
						// somebody killed this thread
						return;
					}
					String msg = "Failed to establish notification listener's subscription - " + domainModel.getDomainDescription();
					MgmtConsole.getMgmtConsole().notifyMessage(3, msg, t, false);
				}
				finally
				{
					// The thread always removes itself, whether or not the subscription succeeded.
					domainModel.m_stateListenerRegistrationThreads.remove(this);
				}
			}
		}
	}
	
	/**
	 * Unregister a state notification listener from remote mbean server.
	 */
	public void unregisterStateNotificationListener()
	{
		try
		{			
			ObjectName amName = new ObjectName(getAgentManagerName());
			getMBeanServer().removeNotificationListener(amName, this.m_amConnection);
		}
		catch(Throwable t)
		{
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to unregister state notification listener", t, false);
		}
	}
	
	/**
	 * Load the settings of the named connection from preferences.
	 */
	private void initFromPrefs(PreferenceManager prefs, String connectionName)
	{
		// Each setting is read from node "connections.<name>". Missing keys keep the current field
		// value or the given default.
		m_connectionName = prefs.getString("connections." + connectionName, PREFS_CONNECTION_NAME, m_connectionName);
		m_domainName     = prefs.getString("connections." + connectionName, PREFS_DOMAIN_NAME, m_domainName);
		m_url            = prefs.getString("connections." + connectionName, PREFS_URL, m_url);
		
		// use timeout value for preferences.general timeout as default for this connection
		int defaultTimeout = prefs.getInt("preferences.general", PREFS_TIMEOUT, DEF_TIMEOUT);
		// A connection without its own timeout inherits the general timeout, and that falls back
		// to 30 seconds.
		m_requestTimeout = prefs.getInt("connections." + connectionName, PREFS_TIMEOUT, defaultTimeout);
		
		// A missing user name loads as "" rather than null, which replaces the developer-mode
		// default.
		m_userName       = prefs.getString("connections." + connectionName, PREFS_USER_NAME, "");
		m_loadBalancing  = prefs.getBoolean("connections." + connectionName, PREFS_LOAD_BALANCING, true);
		m_useDRA  = 		prefs.getBoolean("connections." + connectionName, PREFS_USE_DRA, false);
		m_managementNode = 	prefs.getString("connections." + connectionName, PREFS_NODE, "");
		m_connectTimeout = 	prefs.getInt("connections." + connectionName, PREFS_CONNECT_TIMEOUT, DEF_CONNECT_TIMEOUT);
		m_socketConnectTimeout = prefs.getInt("connections." + connectionName, PREFS_SOCKET_CONNECT_TIMEOUT, DEF_SOCKET_CONNECT_TIMEOUT);
		m_subscriptionTimeout = 	prefs.getInt("connections." + connectionName, PREFS_SUBSCRIPTION_TIMEOUT, DEF_SUBSCRIPTION_TIMEOUT);
		m_subscriptionRenewalInterval = 	prefs.getInt("connections." + connectionName, PREFS_SUBSCRIPTION_RENEWAL_INTERVAL, DEF_SUBSCRIPTION_RENEWAL_INTERVAL);
		
		String def = getDefaultFromPrefs(prefs);
		// A model is marked default only when its name equals the stored default name.
		if(def != null && connectionName.equals(def)){
			m_default = true;
		}
	}
	
	
	
	/**
	 * Save this model to preferences and flush to disk.
	 */
	public void saveToPrefs(PreferenceManager prefs)
	{
		// The recent-connections list is read before anything is written, so it reflects the state
		// before this save.
		ArrayList firstNConnections = getFirstN(prefs);
		
		prefs.setString("connections." + m_connectionName, PREFS_CONNECTION_NAME, m_connectionName, false);
		prefs.setString("connections." + m_connectionName, PREFS_DOMAIN_NAME, m_domainName, false);
		prefs.setString("connections." + m_connectionName, PREFS_URL, m_url, false);
		
		// A value of -1 removes the key, so the next load falls back to its default. This rule
		// applies to every timeout below.
		if(m_requestTimeout == -1) 
			prefs.remove("connections." + m_connectionName, PREFS_TIMEOUT, false);
		else
			prefs.setInt("connections." + m_connectionName, PREFS_TIMEOUT, m_requestTimeout, false);
		
		if(m_userName == null || m_userName.length() == 0)
			prefs.remove("connections." + m_connectionName, PREFS_USER_NAME, false);
		else		
			prefs.setString("connections." + m_connectionName, PREFS_USER_NAME, m_userName, false);
		
		prefs.setBoolean("connections." + m_connectionName, PREFS_LOAD_BALANCING, m_loadBalancing, false);
	
		// The useDRA flag is derived from the management node and overrides any value set through
		// setUseDRA. A blank or null node turns it off.
		m_useDRA = m_managementNode != null && m_managementNode.trim().length() != 0;
		
		prefs.setBoolean("connections." + m_connectionName, PREFS_USE_DRA, m_useDRA, false);
		
		// write management node only if DRA is in use
		if (isUseDRA()){
			prefs.setString("connections." + m_connectionName, PREFS_NODE, m_managementNode, false);
		}else{
			prefs.setString("connections." + m_connectionName, PREFS_NODE, "", false);
		}
		
		if(m_connectTimeout == -1) 
			prefs.remove("connections." + m_connectionName, PREFS_CONNECT_TIMEOUT, false);
		else
			prefs.setInt("connections." + m_connectionName, PREFS_CONNECT_TIMEOUT, m_connectTimeout, false);
		
		if(m_socketConnectTimeout == -1) 
			prefs.remove("connections." + m_connectionName, PREFS_SOCKET_CONNECT_TIMEOUT, false);
		else
			prefs.setInt("connections." + m_connectionName, PREFS_SOCKET_CONNECT_TIMEOUT, m_socketConnectTimeout, false);
		
		if(m_subscriptionTimeout == -1) 
			prefs.remove("connections." + m_connectionName, PREFS_SUBSCRIPTION_TIMEOUT, false);
		else
			prefs.setInt("connections." + m_connectionName, PREFS_SUBSCRIPTION_TIMEOUT, m_subscriptionTimeout, false);
		
		if(m_subscriptionRenewalInterval == -1) 
			prefs.remove("connections." + m_connectionName, PREFS_SUBSCRIPTION_RENEWAL_INTERVAL, false);
		else
			prefs.setInt("connections." + m_connectionName, PREFS_SUBSCRIPTION_RENEWAL_INTERVAL, m_subscriptionRenewalInterval, false);
		
		// Only the connection that is currently the default can clear the stored default.
		// Unmarking another connection leaves the stored default alone.
		if(isDefault())
			saveDefaultToPrefs(prefs, m_connectionName);
		else{
			String def = getDefaultFromPrefs(prefs);
			if(def != null && def.equals(m_connectionName)){
				removeDefaultFromPrefs(prefs);
			}
		}
		
		// The list is kept most recent first. Example: with a limit of 3 and the list [a,b,c],
		// saving d gives [d,a,b,c]. Then c is dropped and its preference node is deleted.
		int maxConnections = prefs.getInt("preferences.general", PREFS_MAX_CONNECTIONS, DEF_MAX_CONNECTIONS);
		
		if(firstNConnections.contains(m_connectionName))
			firstNConnections.remove(m_connectionName);
			
		firstNConnections.add(0, m_connectionName);		
		
		while(firstNConnections.size() > maxConnections){
			// Removing at index maxConnections trims from the tail, which holds the least recently
			// saved entries.
			String toRemove = (String)firstNConnections.remove(maxConnections);
			prefs.removeNode("connections." + toRemove);
		}
		
		saveFirstN(prefs, firstNConnections);	
	
		// The earlier writes all pass false and are made permanent only by this flush.
		prefs.flush("connections");
	}
	
	public boolean equals(Object obj)
	{
		if(!(obj instanceof DomainConnectionModel))
			return false;

		DomainConnectionModel rhs = (DomainConnectionModel)obj;
		
		// Equality depends only on the domain name, so two connections to the same domain compare
		// equal whatever their URLs or names.
		if(!rhs.getDomainName().equals(getDomainName()))
			return false;
			
		return true;
	}
    
	public String toString()
	{
		StringBuffer sb = new StringBuffer("Connection (");
		final String DELIM = ", ";
		
		sb.append("name").append("=");
		sb.append(getConnectionName()).append(DELIM);
		
		sb.append("domain").append("=");
		sb.append(getDomainName()).append(DELIM);
		
		sb.append("url").append("=");
		sb.append(getUrl()).append(DELIM);
		
		sb.append("user").append("=");
		sb.append(getUserName()).append(DELIM);
		
		sb.append("timeout").append("=");
		sb.append(getTimeout()).append(DELIM);	
		
		sb.append("load balancing").append("=");
		sb.append(isLoadBalancing());
		
		// Negative subscription values are left out of the text.
		if(getNotificationSubscriptionTimeout() >= 0){
			sb.append(DELIM).append("notification subscription timeout").append("=");
			sb.append(getNotificationSubscriptionTimeout());
		}
		
		if(getNotificationSubscriptionRenewalInterval() >= 0){
			sb.append(DELIM).append("notification subscription renewal interval").append("=");
			sb.append(getNotificationSubscriptionRenewalInterval());
		}		
		
		// management node (for DRA)
		final String mgmtNode = getManagementNode();
		if (isUseDRA() && mgmtNode != null && mgmtNode.length()>0){
			sb.append(DELIM).append("management node").append("=");
			sb.append(mgmtNode);
		}
				
		// connect timeout
		sb.append(DELIM).append("connect_timeout").append("=");	
		sb.append(getConnectTimeout()).append(DELIM);	
	
		// socket connect timeout
		sb.append("socket_connect_timeout").append("=");	
		sb.append(getSocketConnectTimeout()).append(DELIM);	
		
		
		sb.append(")");	
		
		return sb.toString();
	}
	
	public static ArrayList getFirstN(PreferenceManager prefs){
		ArrayList result = new ArrayList();
		
		String nconn = prefs.getString("connections", "firstN", null);
		if(nconn != null){
			// The names are stored comma-separated. Empty tokens are skipped, and a name
			// containing a comma would be split into two entries.
			StringTokenizer strtok = new StringTokenizer(nconn, ",");
			while(strtok.hasMoreTokens()){
				result.add(strtok.nextToken()); 
			}
		}
		
		return result;
	}
	
	private static void saveFirstN(PreferenceManager prefs, ArrayList firstNConn){
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<firstNConn.size(); i++){
			if(sb.length() > 0)
				sb.append(',');
			sb.append((String)firstNConn.get(i));
		}
		
		prefs.setString("connections", "firstN", sb.toString(), false);
	}
	
	private static String getDefaultFromPrefs(PreferenceManager prefs)
	{
		return prefs.getString("connections", "defaultConnectionName", null);
	}
	
	private static void saveDefaultToPrefs(PreferenceManager prefs, String name)
	{
	    prefs.setString("connections", "defaultConnectionName", name, false);
	}

	private static void removeDefaultFromPrefs(PreferenceManager prefs)
	{
	    prefs.remove("connections", "defaultConnectionName", false);
	}


	/**
	 * Reports an operation that completed successfully, with its duration.
	 */
	public void onSuccess(String target, String operation, Object opResult, long startTime, long endTime)
	{		
		// Milliseconds are converted to whole seconds, truncating, so 1999 ms is reported as 1
		// second.
		int duration = (int)((endTime - startTime) / 1000);
		
		StringBuffer msg = new StringBuffer();
		msg.append("Operation '").append(operation);
		msg.append("' on '").append(target).append("' completed successfully");
		msg.append(" (Duration ").append(duration).append(" seconds)");
		msg.append(".");
		
		MgmtConsole.getMgmtConsole().notifyMessage(2, msg.toString(), false);
	}
	
	
	/**
	 * Reports an operation that failed, with its duration.
	 */
	public void onFailure(String target, String operation, Exception ex, long startTime, long endTime)
	{
		int duration = (int)((endTime - startTime) / 1000);
		
		StringBuffer msg = new StringBuffer();
		msg.append("Operation '").append(operation);
		msg.append("' on '").append(target).append("' failed");
		msg.append(" (Duration ").append(duration).append(" seconds)");
		msg.append(".");
		
		MgmtConsole.getMgmtConsole().notifyMessage(2, msg.toString(), ex, false);
	}
	

	/**
	 * Reports the reconnect and makes the Agent Manager connection poll immediately.
	 * @param url
	 */
	public void onReconnect(String url)
	{
		String msg = "Reconnected to " + getDomainDescription();
		MgmtConsole.getMgmtConsole().notifyMessage(1, msg, false);
		
		// This relies on connect having created the Agent Manager connection. It makes the
		// connection refresh its state right after a failover.
		m_amConnection.pollImmediately();   
	}
	
	
	/**
	 * Reports the loss of the connection.
	 */
	public void onDisconnect()
	{
		String msg = "Disconnected from " + getDomainDescription();
		MgmtConsole.getMgmtConsole().notifyMessage(1, msg, false);
	}


	/**
	 * Reports a connection failure.
	 */
	public void onFailure(Exception cause)
	{
		String msg = "Connection failure to " + getDomainDescription();
		MgmtConsole.getMgmtConsole().notifyMessage(1, msg, cause, false);
	}
	
	/**
	 * Reports a failure to renew the notification listener's subscription.
	 */
	public void onNotificationListenerRenewalFailure(Exception cause){
		String msg = "Failed to renew notification listener's subscription - " + getDomainDescription();
		// Permission-denied failures are flagged differently in the last argument from other
		// renewal failures.
		MgmtConsole.getMgmtConsole().notifyMessage(3, msg, cause, cause instanceof ManagementPermissionDeniedException);
	}
	
	/** 
	 * Asks the user how to proceed after a failed request.
	 */
	public short onRequestFailure(String operation, String target, Exception reason, short retryValuesAllowed[])
	{
		// by default return 0
		short result = 0;
		
		JFailoverDialog dlg = new JFailoverDialog(MgmtConsole.getMgmtConsole(), operation, target, reason, retryValuesAllowed);
		
		dlg.setVisible(true);
		// The user's choice is used only when the dialog's close operation is DO_NOTHING_ON_CLOSE.
		// Otherwise 0 is returned.
		if (dlg.getDefaultCloseOperation() == WindowConstants.DO_NOTHING_ON_CLOSE){
			result = dlg.getResponseValue();
		}
		
		return result;
	}

    
    protected boolean isAllowedValue(short[] retryValuesAllowed, short response){
    	boolean allowed = false;
    	
    	// A linear scan, where an empty array yields false.
    	for(int i=0; i< retryValuesAllowed.length; i++){
    		if (retryValuesAllowed[i] == response){
    			allowed = true; 
    			break;
    		}
    	}    	
    	return allowed;    	
    } 

}
