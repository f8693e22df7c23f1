/*
 * Runtime plugin for a single component: it builds the component's menus and exposes its metrics
 * and notifications monitors. Monitor support depends on the metric and notification info cached
 * by AbstractRuntimePlugin, so menus and action enabling follow what the remote MBean reported.
 * The operations submenu sends start, stop, reload, clear error and reset metrics through runtime
 * actions, while the metrics and notifications entries open one monitor dialog tracked by the
 * workspace under TRACKID_TOOLS. Availability checks read state codes 3 and 0 from this plugin's
 * or its parent's attributes.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.notifications.model.NotificationsModel;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.runtime.IState;
import com.bradetec.mf.common.runtime.impl.ComponentState;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.management.MBeanNotificationInfo;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultTreeModel;

public class ComponentPlugin	extends AbstractRuntimePlugin
{
	// Component attributes
	public static final String ATTRIBUTE_CONFIGID = "ConfigID";   	// String config id
	public static final String ATTRIBUTE_RELEASE_VERSION = "ReleaseVersion";  // String release version
	public static final String ATTRIBUTE_STATE = "State"; // Integer

	public static final String ATTRIBUTE_STATE_STRING = "StateString"; // String
	public static final String ATTRIBUTE_LAST_ERROR = "LastError";  // String
	public static final String ATTRIBUTE_ERROR_LEVEL = "LastErrorLevel"; // Integer
	public static final String ATTRIBUTE_ERROR_STRING = "LastErrorLevelString"; // String

	// starts with upper case as the other infos
	public static final String ATTRIBUTE_UPTIME = "Uptime"; // String
	public static final String ATTRIBUTE_CLASS_NAME = "Classname";  // String
	public static final String ATTRIBUTE_CLASS_PATH = "Classpath";  // String
	public static final String ATTRIBUTE_TRACE_MASK = "TraceMask";  // String
	public static final String ATTRIBUTE_TRACE_VALUES = "TraceMaskValues";  // String

	/**
	 * Key under which the workspace tracks the monitor dialog, so later launches reuse the dialog
	 * while it is open.
	 */
	private static final String TRACKID_TOOLS = "MANAGED_TOOLS_DIALOG";

	/**
	 * Created once by getMonitorModel and reused until a failure resets it to null.
	 */
	private NotificationsModel m_notificationsModel;
	/**
	 * Replaced by a new MetricsModel on each getMonitorModel call for metrics.
	 */
	private MetricsModel m_metricsModel;

  public ComponentPlugin(IPluginContext pluginContext, String pluginPath, Map attributes)
  {
  	super(pluginContext, pluginPath, attributes);
  }
		
	public boolean expand()
	{
		return false;
	}
	
	public JPropSheetDialog getPropSheetDialog()
	{
		// A new dialog is built on each call.
		return new ComponentPropSheet(MgmtConsole.getMgmtConsole());
	}

	/**
	 * Metrics come before notifications; the array is empty when neither is supported.
	 */
	public String[] getAllSupportedMonitors()
	{
		ArrayList monitors = new ArrayList();

		if (isMonitorSupported("_Metrics"))
		{
			monitors.add("_Metrics");
		}

		if (isMonitorSupported("_Notifications"))
		{
			monitors.add("_Notifications");
		}

		return (String[])monitors.toArray(new String[monitors.size()]);
	}

	public boolean isMonitorSupported(String monitorID)
	{
		boolean isSupported = false;

		// A null or unknown monitor ID is reported as unsupported.
		if (monitorID != null)
		{
			if (monitorID.equals("_Metrics"))
			{
				isSupported = (getMetricInfo() != null);
			}
			else if (monitorID.equals("_Notifications"))
			{
				isSupported = (getNotificationInfo() != null);
			}
		}
		
		return isSupported;
	}

	public Object getMonitorModel(String monitorID)
	{
		DefaultTreeModel model = null;

		// Unsupported or null IDs return null without touching the stored models.
		if (isMonitorSupported(monitorID))
		{
			if (monitorID.equals("_Metrics"))
			{
				try
				{
					IRemoteMBeanServer mbs = getPluginContext().getRuntimeContext().getMBeanServer();
					IMetricInfo metrics[] = getMetricInfo();
					m_metricsModel = new MetricsModel(mbs, getRuntimeName(), metrics);
				}
				catch (Exception ex)
				{
					// Failure is reported and the field cleared, so the caller gets null and the
					// next call tries again.
					MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to get metrics info: " + ex.getMessage(), ex, false);
					m_metricsModel = null;
				}
				model = m_metricsModel;
			}
			else if (monitorID.equals("_Notifications"))
			{
				try
				{
					IRemoteMBeanServer mbs = getPluginContext().getRuntimeContext().getMBeanServer();
					MBeanNotificationInfo notifications[] = getNotificationInfo();
					
					// Unlike metrics, the notifications model is kept once built, so repeated
					// calls return the same instance.
					if (m_notificationsModel == null)
					{
						m_notificationsModel = new NotificationsModel(mbs, getRuntimeName(), notifications);
					}
				}
				catch (Exception ex)
				{
					MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to get notifications info: " + ex.getMessage(), ex, false);
					m_notificationsModel = null;
				}
				model = m_notificationsModel;
			}
		}

		return model;
	}
	
	protected boolean isComponentAvailable()
	{
		IState state = getAttributes().getState();
		// Only state codes 3 and 0 count as available; a missing state counts as unavailable.
		return state != null &&
		       (state.getState() == 3 ||
			    state.getState() == 0);
	}

	protected boolean isParentContainerAvailable()
	{
		IPlugin parentPlugin = (IPlugin)getParent();
		// With no parent plugin or no parent state the container is treated as unavailable.
		IState state = (parentPlugin != null) ? parentPlugin.getAttributes().getState() : null;
		return state != null &&
		       (state.getState() == 3 ||
			    state.getState() == 0);
	}

	protected JComponent getOperationsStartMenuItem()
	{
		return new JBasicMenuItem(new RuntimeStartAction(this, "ComponentPlugin.start"));
	}

	protected JComponent getOperationsStopMenuItem()
	{
		return new JBasicMenuItem(new RuntimeStopAction(this, "ComponentPlugin.stop", "Are you sure you want to stop this component?"));
	}

	protected JComponent[] getOperationsMenuItems()
	{
		ArrayList items = new ArrayList();

		items.add(getOperationsStartMenuItem());
		items.add(getOperationsStopMenuItem());

		// Reload is offered only when the attributes mark the component reloadable.
		if (getAttributes().isReloadable())
		{
			items.add(new JBasicMenuItem(new RuntimeAction(this, "ComponentPlugin.reload", "reload", "Are you sure you want to reload this component?", 4)));
		}

		items.add(new JBasicMenuItem(new ClearErrorAction(this, "ComponentPlugin.clearError", "clearError")));
		
		// Resetting metrics is offered only while the component is available and reports metric
		// info.
		if (isComponentAvailable() &&
		    isMonitorSupported("_Metrics"))
		{
			items.add(new JBasicMenuItem(new RuntimeAction(this, "ComponentPlugin.resetMetrics", "resetMetrics", "Are you sure you want to reset all metrics?")));
		}
		
		return (JComponent[])items.toArray(new JComponent[items.size()]);
	}

	public JComponent[] getPluginMenuItems()
	{
		JMenuItem operationsMenu = new JBasicMenu(new ComponentOperationsAction("runtime.operations"));
			
		JComponent items[] = getOperationsMenuItems();

		for (int i = 0; i < items.length; i++)
		{
			operationsMenu.add(items[i]);
		}

		// The operations submenu is placed ahead of the superclass's menu items.
		return Helper.combineMenu(new JComponent[]{operationsMenu}, super.getPluginMenuItems(), false);
	}

	public JComponent[] getSystemMenuItems()
	{
		JBasicMenuItem notificationsMenu = new JBasicMenuItem(new NotificationsAction(this));
		JBasicMenuItem metricsMenu       = new JBasicMenuItem(new MetricsAction(this));

		return Helper.combineMenu(new JComponent[]{ notificationsMenu, metricsMenu }, super.getPluginMenuItems(), false);
	}
	
	private void launchMonitorDialog(String initialMonitor)
	{
		try
		{
			// An open dialog stays registered with the workspace, so this returns it instead of
			// creating a second one.
			JMonitorDialog dlg = (JMonitorDialog)getPluginContext().getWorkspace().getTrackedDialog(TRACKID_TOOLS);
			
			if (dlg == null)
			{
				final WorkspaceWindow workspace = getPluginContext().getWorkspace();
				dlg = new JMonitorDialog(MgmtConsole.getMgmtConsole(), getPluginContext().getWorkspace());
				getPluginContext().getWorkspace().addTrackedDialog(TRACKID_TOOLS, dlg);
				// Removing the tracking entry on close lets the next launch create a fresh dialog.
				dlg.addWindowListener(new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						workspace.removeTrackedDialog(TRACKID_TOOLS);
					}
				});
				// A new dialog is shown and then given this plugin; an existing dialog is only
				// brought to the front.
				dlg.setVisible(true);
				dlg.pluginChange(this);
			}
			else
			{
				dlg.toFront();
			}
			// Both paths switch the dialog to the requested monitor.
			dlg.setVisibleMonitor(initialMonitor);
		}
		catch (Throwable ex)
		{
			// Any error, including a dialog of another type under the tracking key, is reported
			// instead of thrown.
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to launch manage tools", ex, true);
		}
	}
	
	// don't allow this action if the parent is not initialized
	private class NotificationsAction extends BasicPluginAction
	{
		public NotificationsAction(IPlugin plugin)
		{
			super(plugin, "ComponentPlugin.notifications");
		}
		public void actionPerformed(ActionEvent e)
		{
			JWaitCursor wait = new JWaitCursor(MgmtConsole.getMgmtConsole());

			try
			{
				launchMonitorDialog("_Notifications");
			}
			finally
			{
				// Released in finally so the wait cursor is cleared even if the launch throws.
				wait.release();
			}
		}
		public boolean isEnabled()
		{
			// The entry is enabled only when the parent container is in state 3 or 0 and
			// notification info is present.
			return (((ComponentPlugin)getPlugin()).isParentContainerAvailable() &&
			        ((ComponentPlugin)getPlugin()).isMonitorSupported("_Notifications"));
		}
	}

	// don't allow this action if the parent is not initialized
	private class MetricsAction extends BasicPluginAction
	{
		public MetricsAction(IPlugin plugin)
		{
			super(plugin, "ComponentPlugin.metrics");
		}
		public void actionPerformed(ActionEvent e)
		{
			JWaitCursor wait = new JWaitCursor(MgmtConsole.getMgmtConsole());

			try
			{
				launchMonitorDialog("_Metrics");
			}
			finally
			{
				wait.release();
			}
		}
		public boolean isEnabled()
		{
			// Same rule as NotificationsAction, but checks metric info.
			return (((ComponentPlugin)getPlugin()).isParentContainerAvailable() &&
			        ((ComponentPlugin)getPlugin()).isMonitorSupported("_Metrics"));
		}
	}

	private class ClearErrorAction extends RuntimeAction
	{
		public ClearErrorAction(IRuntimePlugin plugin, String resourceID, String operation)
		{
			super(plugin, resourceID, operation);
		}

		public void actionPerformed(ActionEvent e)
		{
			// The remote clearError runs first; the cached state's error text and level are then
			// reset locally and the pane refreshed, so the display updates without waiting for a
			// new state.
			super.actionPerformed(e);

			IState state = m_plugin.getAttributes().getState();
			if (state instanceof ComponentState)
			{
				((ComponentState)state).setLastErrorDescription("");
				((ComponentState)state).setLastErrorLevel(0);

				m_plugin.getPluginContentPane().refresh();
			}
		}
	}

	/**
	 * Only carries the resource ID for the operations submenu built in getPluginMenuItems.
	 */
	class ComponentOperationsAction extends BasicGuiAction
	{
		public ComponentOperationsAction(String resourceID)
		{
			super(resourceID);
		}
	}
}
