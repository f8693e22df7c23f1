/*
 * Keeps one watch window per watch scope, held in a static map, so repeated requests for the same
 * domain, container or component return the same frame. getWatchWindow derives the scope key from
 * the component's CanonicalName and creates and registers a window only on the first request. Each
 * window owns a MetricsWatchPanel, and most of its methods pass straight through to that panel.
 * maCleanup detaches the window from its domain parent, drops it from the map and cleans up the
 * panel, so a later request builds a new window.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.IWorkspaceWindow;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.runtime.metrics.model.AbstractMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.IMetricWatcher;
import com.bradetec.ma.gui.runtime.metrics.model.IValueUpdatedEvent;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.runtime.impl.CanonicalName;

import java.util.HashMap;

import javax.management.ObjectName;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

class MetricsWatchWindow extends JMAInternalFrame implements IMetricWatcher, IWorkspaceWindow 
{
	protected String m_scopeID = "";

	protected MetricsWatchPanel	m_panelMetrics = null;

	protected WorkspaceWindow m_domainParent = null;

	/**
	 * Raw map from a key string to its MetricsWatchWindow; the key is the scope number followed by
	 * the scope ID, for example "1" + "D.C" gives "1D.C".
	 */
	protected static final HashMap m_watchWindows = new HashMap();

	static MetricsWatchWindow getWatchWindow(short watchScope, ObjectName metricComponent) 
	{
		Object key = null;

		CanonicalName metricName = new CanonicalName(metricComponent.toString());

		// 0 = domain scope, 1 = container scope, anything else = component scope
		switch(watchScope) 
		{
			case 0:
				key = metricName.getDomainName();
				break;

			case 1:
				key = metricName.getDomainName() + "." + metricName.getContainerName();
				break;

			default:
				key = metricName.getCanonicalName();
				break;
		}

		// Adding a short to a String concatenates the text, so scopes that share an ID string
		// still get distinct keys: "0D" and "1D" differ.
		String watchScopeStr = watchScope + (String) key;

		MetricsWatchWindow watchWindow = (MetricsWatchWindow) m_watchWindows.get(watchScopeStr);

		// A window is built and registered only when none exists yet for this key.
		if(watchWindow == null) 
		{
			watchWindow = new MetricsWatchWindow(watchScope, (String) key);
			m_watchWindows.put(watchScopeStr, watchWindow);
		}

		return watchWindow;
	}

	/*
	 * @see com.bradetec.ma.gui.IWorkspaceWindow#setDomainParent(com.bradetec.ma.gui.WorkspaceWindow)
	 */
	public void setDomainParent(WorkspaceWindow domainFrame) 
	{
		m_domainParent = domainFrame;
	}

	protected MetricsWatchWindow(short watchScope, String watchScopeID) 
	{
		super("metrics.watcher");

		// The scope ID is appended to the base title so open watchers can be told apart.
		setTitle(getTitle() + " - " + watchScopeID);

		setFrameIcon(ResourceManager.getIcon(getClass(), "linechart"));

		m_scopeID = watchScopeID;

		getContentPane().add(m_panelMetrics = new MetricsWatchPanel(watchScope));
	}

	protected void maInitialize() 
	{
		m_panelMetrics.maInitialize();
	}

	protected void maCleanup() 
	{
		// Remove this window from the domain's dependants.
		if(m_domainParent != null) 
			m_domainParent.removeDependantFrame(this);

		if(m_panelMetrics != null) 
		{
			// This rebuilds the same key that getWatchWindow stored; it must run while
			// m_panelMetrics is still set because getWatchScope reads the scope from the panel.
			m_watchWindows.remove(getWatchScope() + m_scopeID);
			m_panelMetrics.maCleanup();
			// Clearing the panel makes a second maCleanup call skip the map removal and the panel
			// cleanup.
			m_panelMetrics = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.IWorkspaceWindow#canClose()
	 */
	public boolean canClose() 
	{
		boolean close = true;

		// Confirmation is asked only while the panel watches at least one metric; an empty watcher
		// closes without a prompt.
		if(m_panelMetrics.getMetricCount() > 0) 
		{
			// Watching metrics, so prompt user.
			int ret = JOptionPane.showConfirmDialog(this, "Are you sure you want to close watcher:\n" + m_scopeID, "Close Metrics Watcher", JOptionPane.YES_NO_OPTION);

			close = (ret == JOptionPane.YES_OPTION);
		}

		return close;
	}

	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.IWorkspaceWindow#getSelectedMenuItems(int)
	 */
	public JComponent[] getSelectedMenuItems(int menuID) 
	{
		return m_panelMetrics.getSelectedMenuItems(menuID);
	}

	public void addWatch(IMetricIdentity info, AbstractMetricsModel model) 
	{
		m_panelMetrics.addWatch(info, model);
	}

	public void valueUpdated(IValueUpdatedEvent event) 
	{
		m_panelMetrics.valueUpdated(event);
	}

	public int getPollFrequency() 
	{
		return m_panelMetrics.getPollFrequency();
	}

	public void setPollFrequency(int pollFrequency) 
	{
		m_panelMetrics.setPollFrequency(pollFrequency);
	}

	public short getWatchScope() 
	{
		return m_panelMetrics.getWatchScope();
	}
}
