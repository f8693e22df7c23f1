/*
 * Base for GUI plugins that stand for a live runtime reached over a remote MBean server.
 * setRuntimeID turns an identity into an ObjectName, renames the plugin for component identities,
 * and may fetch MBeanInfo and metric info once into the plugin attributes under MBEAN_INFO and
 * METRIC_INFO. getNotificationInfo and getMetricInfo read those cached entries back, and getModel
 * lazily builds a RuntimeBean from the same name and identity, so setRuntimeID must run before
 * them. invokeAction sends operations to that ObjectName, and failures are reported through the
 * console rather than thrown.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.GoToConfigurationAction;
import com.bradetec.ma.gui.action.PropSheetAction;
import com.bradetec.ma.gui.action.RefreshPluginAction;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.runtime.propsheets.RuntimeBean;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.runtime.IComponentIdentity;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IIdentity;
import com.bradetec.mf.common.runtime.IState;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mf.jmx.client.JMSConnectorClient;

import java.util.List;
import java.util.Map;

import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;
import javax.swing.JComponent;

public abstract class AbstractRuntimePlugin	extends AbstractGUIPlugin
										implements IRuntimePlugin
{
	// runtime model
	private ObjectName m_runtimeName;
	
	private IIdentity m_runtimeID;
	
	private RuntimeBean m_model = null;
	
	protected static double ESB_76_VERSION = 7.6;
	

  public AbstractRuntimePlugin(IPluginContext pluginContext, String pluginPath, Map attributes)
  {
  	super(pluginContext, pluginPath);
  	// copy the attributes map
  	setAttributes(new PluginAttributes());
    getAttributes().put(attributes);
  }

  public void dispose()
  {
  	// Only the model is dropped; a later getModel call builds a new RuntimeBean from the current
  	// runtime name and ID.
  	m_model = null;
  }

	// default plugin contributions
	protected JComponent[] getPropertiesMenuItems()
	{
		return new JComponent[]{ new JBasicMenuItem(new PropSheetAction(this)) };
	}
	
	protected JComponent[] getViewMenuItems()
	{
		return new JComponent[]{   new JBasicMenuItem(new RefreshPluginAction(this)),
		    					   new JBasicMenuItem(new GoToConfigurationAction(this)) };
	}

  public Object getModel()
  {
  	// Built on first use from the connection's MBean server; if setRuntimeID has not yet set the
  	// name and ID, the bean is built with null values and then kept.
  	if (m_model == null)
  	{
	  	m_model = new RuntimeBean(getPluginContext().getConnectionInfo().getMBeanServer(), m_runtimeName, m_runtimeID);
  	}

  	return m_model;
  }

  public IState getState(boolean update)
  {
  	// The update flag is ignored; the state always comes from the cached attributes.
  	return getState();
  }

	public IState getState()
	{
		return getAttributes().getState();
	}

	public void setState()
	{
	}

	public ObjectName getRuntimeName()
	{
		return m_runtimeName;
	}

	public IIdentity getRuntimeID()
	{
		return m_runtimeID;
	}

	public void setRuntimeID(IIdentity identity, IState state)
	{
		m_runtimeID = identity;
		
		// A null identity clears the ID but leaves the previous ObjectName and plugin name in
		// place.
		if (m_runtimeID == null)
		{
			return;
		}

		// create runtime path from identity
		String canonicalName = m_runtimeID.getCanonicalName();

		if (m_runtimeID instanceof IComponentIdentity)
		{
			setPluginName(((IComponentIdentity)m_runtimeID).getComponentName());
		}

		// without an explicit ID the agent is addressed
		if (canonicalName.indexOf(":ID=") == -1)
		{
			canonicalName += ":ID=AGENT";
		}

		try
		{
			m_runtimeName = new ObjectName(canonicalName);
		}
		catch (Exception ex)
		{
			// On a malformed name the error is reported and MBeanInfo loading is skipped, leaving
			// the earlier runtime name unchanged.
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create runtime name for " + getPluginName(), ex, false);
			return;
		}

		try
		{
			// MBeanInfo is fetched only for a known state whose code is neither 1 nor 0; any
			// failure in the remote fetch, including a wrong metric info type, is reported but not
			// thrown.
			if (state != null &&
			    state.getState() != 1 &&
				state.getState() != 0)
			{
				// dynamic runtimes keep their own info, others share the parent's
				updateMBeanInfo(getAttributes().isDynamicRuntime() ?
					getAttributes() : getAttributes().getParent(),
					getPluginContext().getConnectionInfo().getMBeanServer());
			}
		}
		catch (Exception ex)
		{
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to load MBeanInfo for " + getPluginName(), ex, false);
		}
	}
	
    private void updateMBeanInfo(PluginAttributes attrs, IRemoteMBeanServer mbs) throws Exception
    {
	    // ignore identities without a configuration
	    if (m_runtimeID.getConfigIdentity() == null)
	    {
	    	return;
	    }
	    
	    // do not update info that is already available
	    if (attrs.containsKey("MBEAN_INFO"))
	    {
	    	return;
	    }
	    	
	    // MBEAN_INFO is stored before the operations are scanned, so an exception while fetching
	    // metric info still leaves it cached.
	    MBeanInfo info = mbs.getMBeanInfo(m_runtimeName);
	    attrs.set("MBEAN_INFO", info);
	    
		if (info != null)
		{
			MBeanOperationInfo operations[] = info.getOperations();

			if (operations != null)
			{
				for (int i = 0; i < operations.length; i++)
				{
					// Only the first operation named getMetricsInfo is invoked, with no arguments.
					if (operations[i].getName().equals("getMetricsInfo"))
					{
					    Object remoteInfo = mbs.invoke(m_runtimeName, "getMetricsInfo", new Object[0], new String[0]);
					    attrs.set("METRIC_INFO", (IMetricInfo[])remoteInfo);
						break;
					}
				}
			}
		}
    }
    
	public MBeanNotificationInfo[] getNotificationInfo()
	{
		MBeanInfo mbeanInfo = (MBeanInfo)getAttributes().get("MBEAN_INFO");
		MBeanNotificationInfo[] notificationInfo = null;
		
		if (mbeanInfo != null)
		{
			notificationInfo = mbeanInfo.getNotifications();
		}
		
		// An empty array is turned into null so callers such as isMonitorSupported need only a
		// null test.
		if (notificationInfo != null && notificationInfo.length == 0)
		{
			notificationInfo = null;
		}
		
		return notificationInfo;
	}
	
	protected IMetricInfo[] getMetricInfo()
	{
		IMetricInfo[] metricInfo = (IMetricInfo[])getAttributes().get("METRIC_INFO");
		
		// Same empty-to-null rule as getNotificationInfo.
		if (metricInfo != null && metricInfo.length == 0) metricInfo = null;
		
		return metricInfo;
	}

	public Object invokeAction(String name, Object params[], String signature[])
	{
		// A multiplier of -1 leaves the timeout negative, which selects the invoke call without a
		// timeout.
		return invokeAction(name, params, signature, -1);
	}

	public Object invokeAction(String name, Object params[], String signature[], int multiplyTimeout)
	{
		Object result = null;
		
		try
		{
			long timeout = -1;
			DomainConnectionModel info = getPluginContext().getConnectionInfo();
			
			if (multiplyTimeout >= 0)
			{
				// The connection timeout is scaled by 1000 and the multiplier, e.g. a timeout of
				// 30 with multiplier 2 gives 60000; a multiplier of 0 gives 0, which still takes
				// the timed path.
				timeout = (info.getTimeout() * 1000 * multiplyTimeout);
			}
			result = invokeAction(info.getMBeanServer(), getRuntimeName(), name, params, signature, timeout, getClass().getClassLoader());
		}
		catch (Throwable ex)
		{
			// check if target exception
			Throwable runException = (ex instanceof RuntimeOperationsException) ?
				((RuntimeOperationsException)ex).getTargetException() : ex;			
			// The target exception of a RuntimeOperationsException is reported instead of the
			// wrapper; the method then returns null, so a null result may mean failure or an
			// operation with no value.
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to perform action " + name + "() on\r\n" + m_runtimeName.getCanonicalName(), runException,  true);
		}

		return result;
	}

	/**
	 * The server must be a JMSConnectorClient, since both branches cast to it; any remote failure
	 * propagates to the caller.
	 */
	public static Object invokeAction(IRemoteMBeanServer mbs, ObjectName name, String action, Object params[], String signature[], long timeout, ClassLoader loader) throws Throwable
	{
		Object result = null;

		// a negative timeout uses the default invoke
		if (timeout < 0)
		{
			result = ((JMSConnectorClient)mbs).invoke(name, action, params, signature, loader);
		}
		else
		{
			result = ((JMSConnectorClient)mbs).invoke(name, action, params, signature, timeout, loader);
		}
		return result;
	}

	public void goToConfiguration()
	{
		boolean isStateable = getAttributes().isStateable();
		String configPath = getPluginPath();
		
		// Stateable runtimes map their runtime ID to a config name through the agent manager;
		// others use the plugin path as it stands.
		if (isStateable)
		{
    		// this is the current runtime path
			String configID = getRuntimeID().getCanonicalName();
			
			// get the equivalent config path
			configPath = getPluginContext().getConnectionInfo().getAgentManagerConnection().runtimeIDToConfigName(configID);
            // remove the _Default suffix together with its separator
			int idx = configPath.indexOf("_Default");
			if (idx != -1)
			{
			    // For a name X/_Default, idx is 2 and substring(0, 1) leaves X.
			    configPath = configPath.substring(0, idx - 1);
			}
		}
		
		if (configPath != null)
		{
			getPluginContext().getWorkspace().goToConfiguration(configPath, true);
		}
	}

	/**
	 * Add items to the toolTip.
	 *
	 * Returns a list of formatted tool tip items.
	 */
	public List getToolTipList()
	{
		// State and, for containers, host lines are appended after the entries from the
		// superclass.
		List retList = super.getToolTipList();
		
		IState state = getAttributes().getState();

		if (state != null)
		{
			retList.add(formatToolTipText("State", state.getStateString()));

			// For containers, also add the host machine
			if (state instanceof IContainerState)
			{
				retList.add(formatToolTipText("Host", ((IContainerState)state).getContainerHost()));
			}
		}

		return retList;
	}

	protected JWorkspacePanel getWorkspacePanel()
	{
		return getPluginContext().getWorkspace().getWorkspacePanel("Manage");
	}
	/**
	 * A product version that is null or not a number is printed and yields false; e.g. version 7.6
	 * checked against 7.6 returns true.
	 */
	protected boolean checkVersion(double versionRequired) {
	boolean result=false;
    try {
        if (Double.parseDouble(getAttributes().getProductVersion())>=versionRequired)
        	result = true;
    }
    catch (Exception e) {

    	e.printStackTrace();
    }
     return result;
	}
}
